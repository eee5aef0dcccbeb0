/*
 * Shows the paid orders recorded for this device in a list, plus the membership expiry date or,
 * when there is none, a "no records" placeholder. onCreate sets up the header, runs initView,
 * which binds an adapter to mPurchaseRecordsList and starts getPurchaseRecords. That method
 * fetches the orders off the main thread, parses them into PurchaseRecord objects on the main
 * thread, and then tells the adapter to redraw. The renew button in the title bar and the per-row
 * renew buttons both play the shared pressed animation and, when it ends, open
 * MembershipPackagesIntroductionActivity with a slide transition.
 */
package com.letv.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.BaseActivity;
import com.letv.util.Config;
import com.letv.util.HttpUtils;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

public class PurchaseRecordsActivity extends BaseActivity {

	@InjectView(id = R.id.purchase_record_listview)
	private ListView mPurchasedRecordList;
	@InjectView(id = R.id.valid_date_textview)
	private TextView mExpiredTextView;
	@InjectView(id = R.id.calendar_imageview)
	private ImageView mCalendarImageView;

	/**
	 * The adapter and the fetch share the same list instance: getPurchaseRecords fills it in
	 * place, and the adapter reads it by position.
	 */
	private PurchaseRecordAdapter mPRAdapter;
	private List<PurchaseRecord> mPurchaseRecordsList;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_records_layout);
		setTitle("当前设备购买记录");
		mContext = this;

		// With an expiry date the text view shows it. Without one, the empty-list placeholder is
		// built instead, and it is only built after layout.
		if (Tools.isNotEmpty(Config.expiredAt)) {
			mExpiredTextView.setText("会员到期时间：" + Config.expiredAt);
		} else {
			// Waits for a layout pass so that mCalendarImageView.getHeight() is non-zero when
			// addEmptyView uses it for the top margin.
			mCalendarImageView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// the empty view only needs to be added once
							mCalendarImageView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							addEmptyView();
						}
					});
		}

		initView();

		mUprightButton.setText("续费");
		mUprightButton.setTextColor(Color.WHITE);
		mUprightButton
				.setBackgroundResource(R.drawable.purchase_record_icon_background);
		mUprightButton.setPadding(20, 0, 20, 0);

		mUprightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is attached right after the animation starts. Each click replaces
				// the listener on the shared animation, so only the latest click's navigation runs
				// when it ends.
				v.startAnimation(mPressedAnimation);
				mPressedAnimation
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								Intent toMembershipPackages = new Intent(
										PurchaseRecordsActivity.this,
										MembershipPackagesIntroductionActivity.class);
								startActivity(toMembershipPackages);
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});
			}
		});
	}

	/**
	 * Builds a centered "no records" TextView and inserts it into the list's parent. Because it is
	 * registered as the list's empty view, it only shows while the adapter holds zero records.
	 */
	private void addEmptyView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pushes the text below the calendar icon, for example a 60 px tall icon gives a top
		// margin of 100 px.
		params.setMargins(0, mCalendarImageView.getHeight() + 40, 0, 0);
		params.addRule(RelativeLayout.RIGHT_OF,
				mCalendarImageView.getId());
		TextView emptyTextView = new TextView(this);
		emptyTextView.setGravity(Gravity.CENTER);
		emptyTextView.setLayoutParams(params);
		emptyTextView.setTextSize(16);
		emptyTextView.setText("暂无记录");
		ViewGroup parentview = (ViewGroup) mPurchasedRecordList.getParent();
		// Index 1 places the view second among the parent's children, not at the end.
		parentview.addView(emptyTextView, 1);
		mPurchasedRecordList.setEmptyView(emptyTextView);
	}

	private void initView() {

		// A fresh list is created here and handed to the adapter, which keeps the same reference
		// for reading rows.
		mPurchaseRecordsList = new ArrayList<PurchaseRecord>();
		mPRAdapter = new PurchaseRecordAdapter(this,
				R.layout.purchase_record_item, mPurchaseRecordsList);
		mPurchasedRecordList.setAdapter(mPRAdapter);
		getPurchaseRecords();
	}

	/**
	 * Fetches this device's paid orders. The request runs on the io scheduler, and filtering,
	 * parsing and the adapter refresh run on the Android main thread, so the shared list is only
	 * mutated there.
	 */
	private void getPurchaseRecords() {
		// Clears the list first so that a repeat call does not duplicate rows. The adapter is only
		// notified at completion.
		mPurchaseRecordsList.clear();
		Async.start(new Func0<ResponseResult>() {

			@Override
			public ResponseResult call() {

				return HttpUtils.getOrder(Tools.getSNO(mContext),
						"SECRET_KEY_PLACEHOLDER", "paid");
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(new Func1<ResponseResult, Boolean>() {

					@Override
					public Boolean call(ResponseResult arg0) {

						// Drops null and unsuccessful responses, so nothing is parsed in that
						// case, but completion still fires and the list is redrawn empty.
						if (arg0 != null && Tools.isNotEmpty(arg0)
								&& arg0.isSuccess()) {
							return true;
						}
						return false;
					}
				}).map(new Func1<ResponseResult, String>() {

					@Override
					public String call(ResponseResult arg0) {

						return arg0.data;
					}
				}).doOnCompleted(new Action0() {

					@Override
					public void call() {
						// Runs after the subscribe action has already added every parsed record,
						// so the list is redrawn once with the full batch.
						mPRAdapter.notifyDataSetChanged();

					}
				}).subscribe(new Action1<String>() {

					@Override
					public void call(String arg0) {

						try {
							// The data field must be a JSON array of order objects. A
							// JSONException or ParseException on any element ends the loop, and
							// the records added before it stay in the list.
							JSONArray jsonarray = new JSONArray(arg0);
							int size = jsonarray.length();
							for (int i = 0; i < size; i++) {
								JSONObject jobject = jsonarray.getJSONObject(i);
								PurchaseRecord pr = new PurchaseRecord();
								pr.monthCount = jobject
										.getInt("product_period");
								pr.orderNo = jobject.getString("order_no");
								// The title is the fixed label followed by the month count, for
								// example a product_period of 12 gives "... 12个月".
								pr.title = "乐小宝会员 " + pr.monthCount + "个月";

								String dateString = jobject
										.getString("updated_at");
								// Parses updated_at in the device's default time zone, and the
								// resulting epoch milliseconds become the purchase time.
								SimpleDateFormat f = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");

								Date d = f.parse(dateString);
								pr.purchaseTimestampMills = d.getTime();
								mPurchaseRecordsList.add(pr);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Renders rows from purchaseRecordsList, the same list the activity fills, looked up by the
	 * position the ListView passes in.
	 */
	public class PurchaseRecordAdapter extends ArrayAdapter<PurchaseRecord> {

		public List<PurchaseRecord> purchaseRecordsList;

		public PurchaseRecordAdapter(Context context, int resource,
				List<PurchaseRecord> objects) {
			super(context, resource, objects);
			purchaseRecordsList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new rows. Recycled rows get their holder
			// back from the tag instead of calling findViewById again.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.purchase_record_item,
						parent, false);

				holder = new ViewHolder();
				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.title_textview);
				holder.timeLengthTextView = (TextView) convertView
						.findViewById(R.id.timelength_textview);
				holder.purchaseTextView = (TextView) convertView
						.findViewById(R.id.purchase_time_textview);
				holder.orderNoTextView = (TextView) convertView
						.findViewById(R.id.order_no_textview);
				holder.reNewButton = (Button) convertView
						.findViewById(R.id.renew_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PurchaseRecord purchaseRecord = purchaseRecordsList
					.get(position);
			int recordType = purchaseRecord.recordType;

			holder.titleTextView.setText(purchaseRecord.title);
			holder.orderNoTextView.setText("订单号:" + purchaseRecord.orderNo);
			holder.timeLengthTextView.setText("会员时长:"
					+ purchaseRecord.monthCount + "个月");

			// get date format
			Date purchaseDate = new Date(purchaseRecord.purchaseTimestampMills);
			// The expiry date comes from expiredTimestampMills, which stays 0 unless
			// calculateExpiredTimestamp has been called on the record.
			Date expireDate = new Date(purchaseRecord.expiredTimestampMills);

			// Two formats are built: a date-only one for the purchase and expiry dates, and a
			// date-time one for the renewal expiry string.
			Format formatter = new SimpleDateFormat("yyyy-MM-dd");
			Format moreDetailformatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String purchaseDateString = formatter.format(purchaseDate);
			String expiredDateString = formatter.format(expireDate);
			String reNewExpiredDateString = moreDetailformatter
					.format(expireDate);
			holder.purchaseTextView.setText("购买时间:" + purchaseDateString);

			// The renew button appears when the record is within ten days of expiry or already
			// expired. Its click handler navigates the same way as the title-bar button.
			if (purchaseRecord.isTenDaysBeforeExpired()
					|| purchaseRecord.isExpired()) {
				holder.reNewButton.setVisibility(View.VISIBLE);
				holder.reNewButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						v.startAnimation(mPressedAnimation);
						mPressedAnimation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										Intent t = new Intent(
												PurchaseRecordsActivity.this,
												MembershipPackagesIntroductionActivity.class);
										startActivity(t);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);

									}
								});

					}
				});

			} else {
				// Hiding the button explicitly is needed because a recycled row may still show it
				// from a previous record.
				holder.reNewButton.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's child views in the row's tag, so that getView can refill a recycled row.
	 */
	private class ViewHolder {
		TextView titleTextView;
		TextView purchaseTextView;
		Button reNewButton;
		TextView orderNoTextView;
		TextView timeLengthTextView;
		ImageView membershipIcon;
	}

	/**
	 * One order row. The expiry is derived from the purchase time by calculateExpiredTimestamp,
	 * and both checks compare these two timestamps.
	 */
	public class PurchaseRecord {
		long monthCount;
		long purchaseTimestampMills;
		long expiredTimestampMills;
		String orderNo;
		String title;
		int recordType;

		/**
		 * Adds whole calendar days in the device's default calendar. For example, a purchase on 2
		 * Jan at 10:00 with days = 30 gives an expiry on 1 Feb at 10:00.
		 */
		public void calculateExpiredTimestamp(int days) {
			Date date = new Date(purchaseTimestampMills);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, days);
			expiredTimestampMills = cal.getTimeInMillis();
		}

		/**
		 * Integer division by 86400000 ms per day truncates the difference. For example, 10.5 days
		 * (907200000 ms) becomes 10 and returns true, while 11 days returns false.
		 */
		public boolean isTenDaysBeforeExpired() {
			return (expiredTimestampMills - purchaseTimestampMills) / 86400000 <= 10 ? true
					: false;
		}

		/**
		 * True when the expiry is at or before the purchase time, including when both timestamps
		 * are 0.
		 */
		public boolean isExpired() {
			return expiredTimestampMills - purchaseTimestampMills <= 0 ? true
					: false;
		}
	}
}
