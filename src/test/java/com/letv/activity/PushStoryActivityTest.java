/*
 * Opens PushStoryActivity with an account whose birthday makes the child four. It waits for the
 * picks list to fill from the stub server's reply, then checks the first row's title and the
 * details intent that a tap on it starts.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.stub.StubServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushStoryActivityTest {

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs up to 200 passes of idling the main looper and sleeping 20 ms, about 4 s of real
		// time, then fails with "timed out".
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** Opened as the home screen opens it; the picks come from the server and a tap opens one. */
	@Test
	public void picksComeFromTheServerAndOpenTheirDetails() throws Exception {
		// a four-year-old: the picks are the cartoons that suit that age
		java.util.Calendar born = java.util.Calendar.getInstance();
		born.add(java.util.Calendar.YEAR, -4);
		// Going one day past the fourth birthday makes the age four whatever today's date is.
		// Locale.US keeps the written date in ASCII digits.
		born.add(java.util.Calendar.DAY_OF_MONTH, -1);
		StubServer.start().state.account.addProperty("birthday",
				new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(born.getTime()));
		PushStoryActivity activity = Robolectric.buildActivity(PushStoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PushStoryActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.jingxuanlist);
		// The list fills from a reply that arrives off the main thread, so the adapter is polled
		// rather than checked at once.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.single_story_emptyview).getVisibility());

		// A null convertView makes the adapter inflate a fresh row, independent of what the
		// ListView has laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小熊过河", ((TextView) row.findViewById(R.id.tittle)).getText().toString());

		shadowOf(list).performItemClick(0);
		// The tap starts an implicit intent by action, carrying the pick's id as the string "11"
		// and its name.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.letv.storydetails", details.getAction());
		assertEquals("11", details.getStringExtra("id"));
		assertEquals("小熊过河", details.getStringExtra("name"));
	}
}
