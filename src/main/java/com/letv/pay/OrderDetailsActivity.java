/*
 * Shows a summary of a chosen membership package. onCreate reads the name, month count and total
 * price from the starting intent and writes them into the two text views of order_details_layout.
 * Nothing is stored or sent, and missing extras fall back to an empty name, 0 months and 0 money.
 */
package com.letv.pay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.BaseActivity;

import java.util.Locale;

import org.droidparts.annotation.inject.InjectView;

/**
 * Shows the order for the package chosen on MembershipPackagesIntroductionActivity (extras
 * "packageName", "monthCount", "totalMoney", "productId"). Nothing pays an order here.
 */
public class OrderDetailsActivity extends BaseActivity {

	/**
	 * DroidParts view injection fills both fields from the layout; onCreate writes to them, so
	 * injection must have run by then.
	 */
	@InjectView(id = R.id.package_textview)
	private TextView mPackageTextView;

	@InjectView(id = R.id.package_money_textview)
	private TextView mMoneyTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details_layout);
		setTitle("订单详情");
		Intent intent = getIntent();
		String packageName = intent.getStringExtra("packageName");
		int monthCount = intent.getIntExtra("monthCount", 0);
		float totalMoney = intent.getFloatExtra("totalMoney", 0);
		// A null name becomes an empty string, so a start without extras shows only the month
		// part, e.g. "（0个月）".
		mPackageTextView.setText((packageName != null ? packageName : "") + "（" + monthCount + "个月）");
		// Locale.US keeps a dot as the decimal separator whatever the phone's language, so 58.5
		// prints as "¥58.50".
		mMoneyTextView.setText(String.format(Locale.US, "¥%.2f", totalMoney));
	}
}
