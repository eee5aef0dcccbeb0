/*
 * Opens the membership packages screen against the stub server with a logged-in account and waits
 * for the package rows it builds from the server's answer. It follows taps through the intents
 * they start: a buy button leads to OrderDetailsActivity, whose labels are checked, and the title
 * button leads to PurchaseRecordsActivity. That screen is driven through its lifecycle until its
 * list settles empty. waitFor couples the main-looper clock with real sleeps, because the answers
 * arrive on other threads.
 */
package com.letv.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.google.gson.JsonObject;
import com.letv.stub.StubServer;
import com.letv.stub.StubState;
import com.letv.util.Config;
import com.letv.util.LePreferences;

import net.orange_box.storebox.StoreBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MembershipPackagesIntroductionActivityTest {
	private MembershipPackagesIntroductionActivity activity;
	private ViewGroup packages;

	/** A logged-in account; the screen opens as the profile's membership row opens it. */
	@Before
	public void start() throws Exception {
		StubServer.start();
		LePreferences preferences = StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class);
		preferences.setSNO("w3d-sno");
		preferences.setMac("A0B1C2D3E4F5");
		// Static, so it is reset here; otherwise a value left by another test would carry into
		// this screen.
		Config.expiredAt = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MembershipPackagesIntroductionActivity.class);
		activity = Robolectric.buildActivity(MembershipPackagesIntroductionActivity.class, intent).setup().get();
		packages = (ViewGroup) activity.findViewById(R.id.packages_layout);
		waitFor(() -> packages.getChildCount() > 0);
	}

	/**
	 * Each of up to 100 rounds moves the main looper's clock on by 200 ms and sleeps 50 ms of real
	 * time for background work. The wait therefore gives up after about 20 s of looper time and 5
	 * s of wall time. The final idle runs whatever the last round posted before the verdict.
	 */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	private static String text(ViewGroup row, int index) {
		return ((TextView) row.getChildAt(index)).getText().toString();
	}

	/** Taps a view and lets its press animation end, which is when the screen moves on. */
	private Intent tapAndFollow(View view) throws Exception {
		view.performClick();
		// peekNextStartedActivity leaves the intent queued, so the loop can test it again and
		// again; getNextStartedActivity then takes it off the queue.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsTheServersPackagesAndBuyingOneOpensItsOrder() throws Exception {
		// Three packages: three rows with a separator between each two.
		assertEquals(5, packages.getChildCount());
		ViewGroup first = (ViewGroup) packages.getChildAt(0);
		assertEquals("一个月会员", text(first, 0));
		assertEquals("￥15.0", text(first, 1));
		ViewGroup second = (ViewGroup) packages.getChildAt(2);
		assertEquals("半年会员", text(second, 0));

		// The third child of a row is its buy control.
		Intent order = tapAndFollow(second.getChildAt(2));
		assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("半年会员", order.getStringExtra("packageName"));
		assertEquals(6, order.getIntExtra("monthCount", 0));
		// Compared within 0.001 because the extra is a float.
		assertEquals(78f, order.getFloatExtra("totalMoney", 0), 0.001f);
		assertEquals(2, order.getIntExtra("productId", 0));

		// The order details show it; nothing on them pays it.
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, order).setup().get();
		assertEquals("半年会员（6个月）", ((TextView) details.findViewById(R.id.package_textview)).getText().toString());
		// The details label uses a plain yen sign and two decimals, unlike the full-width sign on
		// the list row.
		assertEquals("¥78.00", ((TextView) details.findViewById(R.id.package_money_textview)).getText().toString());
	}

	@Test
	public void purchaseRecordsShowNothingPaid() throws Exception {
		// An order placed and never paid.
		JsonObject unpaid = new JsonObject();
		unpaid.addProperty("order_no", "W3D-1");
		unpaid.addProperty("status", "unpaid");
		unpaid.addProperty("product_period", 6);
		unpaid.addProperty("updated_at", "2016-05-01 10:00:00");
		StubState state = StubServer.start().state;
		synchronized (state) {
			state.orders.add(unpaid);
		}
		try {
			Intent records = tapAndFollow(activity.findViewById(R.id.title_btn));
			assertEquals(PurchaseRecordsActivity.class.getName(), records.getComponent().getClassName());

			// Only created here, so the observer below is on the adapter before start and resume
			// run.
			ActivityController<PurchaseRecordsActivity> controller = Robolectric.buildActivity(PurchaseRecordsActivity.class, records).create();
			ListView list = (ListView) controller.get().findViewById(R.id.purchase_record_listview);
			// The server's answer ends with the list being told it changed.
			final boolean[] answered = new boolean[1];
			list.getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					answered[0] = true;
				}
			});
			controller.start().postCreate(null).resume().visible();
			// Both conditions are needed: the change notice marks the server's answer, and the
			// empty view must be set before its text is read.
			waitFor(() -> answered[0] && list.getEmptyView() != null);
			assertEquals(0, list.getAdapter().getCount());
			assertEquals("暂无记录", ((TextView) list.getEmptyView()).getText().toString());
			assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		} finally {
			synchronized (state) {
				// Removed in finally so the unpaid order does not stay in the shared stub state
				// for later tests.
				state.orders.remove(unpaid);
			}
		}
	}
}
