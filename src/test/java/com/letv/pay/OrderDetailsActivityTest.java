package com.letv.pay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

	/** Opened with the four extras MembershipPackagesIntroductionActivity sends for a chosen package. */
	@Test
	public void showsTheChosenPackage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
		intent.putExtra("packageName", "半年会员");
		intent.putExtra("monthCount", 6);
		intent.putExtra("totalMoney", 78.0f);
		intent.putExtra("productId", 2);
		OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		assertEquals("半年会员（6个月）", ((TextView) activity.findViewById(R.id.package_textview)).getText().toString());
		assertEquals("¥78.00", ((TextView) activity.findViewById(R.id.package_money_textview)).getText().toString());
		assertEquals("订单详情", ((TextView) activity.findViewById(R.id.nav_title)).getText().toString());
	}
}
