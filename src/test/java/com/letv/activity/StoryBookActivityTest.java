/*
 * Drives the story-book screen against a stub server, with the socket service created and bound by
 * the test. start() launches the stub and sets the login flag and the device statics. It hands the
 * service's binder to the shadow application so that bindService receives this instance, starts
 * the service and waits for the device-version flag. It then opens the book through its implicit
 * action. Tests poll the page label and the stub's bookId and bookPage, which record what the
 * device was told. waitFor drains the main looper so callbacks posted from the socket thread run.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.net.LeSocketManagerService;
import com.letv.stub.StubServer;
import com.letv.stub.StubState;
import com.letv.util.Config;
import com.letv.view.PageSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StoryBookActivityTest {
	private StubState stub;
	private ServiceController<LeSocketManagerService> socket;
	private ActivityController<StoryBookActivity> controller;
	private StoryBookActivity activity;

	/** The socket service runs as HomeActivity starts it; a book is opened as BookGridViewAdapter opens it. */
	@Before
	public void start() throws Exception {
		stub = StubServer.start().state;
		SplashActivity.isLogin = true;
		Config.PHONE_NUM = "13800000000";
		Config.MAC_ID = "A0B1C2D3E4F5";
		socket = Robolectric.buildService(LeSocketManagerService.class).create();
		// Calling onBind directly and registering its binder for this component makes a
		// bindService from the activity connect to this same started instance.
		LeSocketManagerService.MyBinder binder = (LeSocketManagerService.MyBinder) socket.get().onBind(new Intent());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), LeSocketManagerService.class), binder);
		socket.startCommand(0, 1);
		// connected once the device's details have come back
		waitFor(() -> SplashActivity.isDeviceVersionMatch);

		Intent intent = new Intent("com.letv.storybook");
		intent.putExtra("name", "好饿的毛毛虫");
		intent.putExtra("id", Integer.valueOf("301"));
		// Fails early if the manifest routes no activity for the com.letv.storybook action, before
		// StoryBookActivity is built directly with that intent.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		controller = Robolectric.buildActivity(StoryBookActivity.class, intent).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		socket.destroy();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs up to 200 rounds of 20 ms, about four seconds, draining the main looper each round.
		// The final assert reports a timeout instead of letting the test go on with a false
		// condition.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	private String pageText() {
		return ((TextView) activity.findViewById(R.id.page_view)).getText().toString();
	}

	@Test
	public void openingTheBookAndTurningAPageFollowsTheDevice() throws Exception {
		waitFor(() -> pageText().equals("第1页 / 共12页"));
		PageSeekBar pages = (PageSeekBar) activity.findViewById(R.id.page_indicator);
		// Twelve pages give a zero-based range 0 to 11, so the bar's max is the page count minus
		// one.
		assertEquals(11, pages.getMax());
		assertEquals(301, stub.bookId);

		// Setting progress alone does not turn the page; the onStopTrackingTouch call below does.
		// Zero-based progress 2 then shows as page 3 and reaches the stub as bookPage 3.
		pages.setProgress(2);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(pages).getOnSeekBarChangeListener();
		listener.onStopTrackingTouch(pages);
		waitFor(() -> pageText().equals("第3页 / 共12页"));
		assertEquals(3, stub.bookPage);
	}

	/**
	 * The bar's ends are drawn where they would be at the parent's corner (it sits lower), and a bar
	 * given its page count before its first layout still ends on that count.
	 */
	@Test
	public void theBarsEndsShowTheFirstAndLastPageWhereverTheBarSits() throws Exception {
		waitFor(() -> pageText().equals("第1页 / 共12页"));
		PageSeekBar pages = (PageSeekBar) activity.findViewById(R.id.page_indicator);
		assertTrue(pages.getTop() > 0);
		List<String> drawn = drawn(pages);
		// Moving the bar to its parent's top-left corner must leave every drawn text position and
		// the end marker's bounds unchanged.
		pages.layout(0, 0, pages.getWidth(), pages.getHeight());
		assertEquals(drawn, drawn(pages));

		PageSeekBar early = new PageSeekBar(activity);
		early.setThumb(activity.getResources().getDrawable(R.drawable.custom_thumb_state_default));
		// The page count is set before any layout; the laid-out bar must still label its ends 1
		// and 12.
		early.setMax(11);
		early.layout(0, 0, pages.getWidth(), pages.getHeight());
		drawn = drawn(early);
		assertTrue(drawn.get(0), drawn.get(0).startsWith("1@"));
		assertTrue(drawn.get(1), drawn.get(1).startsWith("12@"));
	}

	/** Each text the bar draws with its place, then the end marker's bounds. */
	private static List<String> drawn(PageSeekBar pages) {
		List<String> drawn = new ArrayList<String>();
		// The anonymous Canvas records every drawText call with its coordinates; all other drawing
		// still goes to the bitmap.
		pages.draw(new Canvas(Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text + "@" + x + "," + y);
			}
		});
		drawn.add(pages.getTerminalThumb().getBounds().toShortString());
		return drawn;
	}

	@Test
	public void leavingTheScreenClosesTheBookOnTheDevice() throws Exception {
		waitFor(() -> stub.bookId == 301);
		// Taking the screen through pause, stop and destroy must make the device close the book,
		// which shows as bookId returning to 0.
		controller.pause().stop().destroy();
		waitFor(() -> stub.bookId == 0);
	}
}
