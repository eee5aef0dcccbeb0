/*
 * Exercises ShareRankingActivity with real requests to the stub server. shareDub uploads dubs and
 * like adds likes from distinct accounts; the grid is then compared with the server's first rank
 * page, its medal and number cells are checked, and a tap must start ShareStoryInfoActivity only
 * when logged in. login() saves an SNO and loads it through SplashActivity.loadAccount, the
 * account state the screen reads, and the second test replaces it with an empty SNO. shareDub is
 * also called from ShareStoryInfoActivityTest.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.net.HttpClientHelper;
import com.letv.stub.StubServer;
import com.letv.util.Config;
import com.letv.util.HttpUtils;
import com.letv.util.LePreferences;

import net.orange_box.storebox.StoreBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareRankingActivityTest {
	private static final String SNO = "ranking-test-sno";

	/** A logged-in account, as the splash screen takes it from the saved login. */
	@Before
	public void login() {
		StubServer.start();
		LePreferences preferences = StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class);
		preferences.setSNO(SNO);
		// Loads the saved SNO into the app's account state, as the splash screen does, before any
		// screen is built.
		SplashActivity.loadAccount(preferences);
	}

	/** Uploads a dub of the story as the recording screen does and returns the new share's id. */
	static int shareDub(int storyId) throws Exception {
		// The 512 zero bytes are only content for the upload. The server's JSON reply carries the
		// new share's id under "data".
		File voice = File.createTempFile("dub", ".mp3");
		FileOutputStream out = new FileOutputStream(voice);
		out.write(new byte[512]);
		out.close();
		// The upload always carries this class's SNO, whichever test calls it.
		String reply = HttpClientHelper.doPost(Config.HTTP_DOMAIN + "api/dub?rid=" + storyId + "&key=" + Config.key
				+ "&sno=" + SNO, "story", voice.getPath());
		return new JSONObject(reply).getInt("data");
	}

	/** Likes the share from that many other accounts. */
	private static void like(int shareId, int times) {
		// Each like comes from a different account, "fan-<share>-<i>", so every one counts; for
		// example, like(top, 9) gives the top share 9 likes.
		for (int i = 0; i < times; i++) {
			assertTrue(HttpUtils.evaluateDubStory("fan-" + shareId + "-" + i, shareId, true, Config.key).isSuccess());
		}
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Runs up to 100 passes of 50 ms real sleep and 200 ms of simulated main-looper time. It
		// never fails itself: the final idle runs either way, and callers assert afterwards.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShareRankingActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareRankingActivity.class);
		final ShareRankingActivity activity = Robolectric.buildActivity(ShareRankingActivity.class, intent).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gv_share_ranking);
		// Returns once the grid has at least one item, or when the wait runs out.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static int dubId(GridView grid, int position) {
		// Grid items are maps, and "dubid" holds the share id as an Integer.
		return (Integer) ((HashMap<String, Object>) grid.getItemAtPosition(position)).get("dubid");
	}

	@Test
	public void showsTheServersSharesInRankOrderAndOpensOne() throws Exception {
		int top = shareDub(201);
		int second = shareDub(202);
		int third = shareDub(201);
		int fourth = shareDub(202);
		// Likes of 9, 8, 7 and 6 fix the expected rank of the four shares, whichever story each
		// one dubbed.
		like(top, 9);
		like(second, 8);
		like(third, 7);
		like(fourth, 6);

		ShareRankingActivity activity = open();
		GridView grid = (GridView) activity.findViewById(R.id.gv_share_ranking);

		// The grid holds the server's first page, in the server's order.
		JSONArray page = new JSONObject(HttpClientHelper.doGet(Config.HTTP_DOMAIN + "api/rank?page=1&key=" + Config.key))
				.getJSONArray("data");
		assertEquals(page.length(), grid.getAdapter().getCount());
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < page.length(); i++) {
			assertEquals(page.getJSONObject(i).getInt("dubid"), dubId(grid, i));
			order.add(dubId(grid, i));
		}
		// Only the relative order of the four shares is asserted, not their positions.
		assertTrue(order.indexOf(top) < order.indexOf(second));
		assertTrue(order.indexOf(second) < order.indexOf(third));
		assertTrue(order.indexOf(third) < order.indexOf(fourth));

		// Ranks 1 to 3 wear a medal; from 4 on the rank is written.
		View first = grid.getAdapter().getView(0, null, grid);
		// Position 0 is rank 1, which wears a medal, so its number text is hidden. Position 3 is
		// rank 4 and shows "4", its position plus one.
		assertEquals(View.GONE, first.findViewById(R.id.ranking_number_rotatetextview).getVisibility());
		View fourthRow = grid.getAdapter().getView(3, null, grid);
		TextView number = (TextView) fourthRow.findViewById(R.id.ranking_number_rotatetextview);
		assertEquals(View.VISIBLE, number.getVisibility());
		assertEquals("4", number.getText().toString());
		View topRow = grid.getAdapter().getView(order.indexOf(top), null, grid);
		// zannum shows the share's like count, 9 for the top share.
		assertEquals("9", ((TextView) topRow.findViewById(R.id.zannum)).getText().toString());

		int position = order.indexOf(top);
		grid.performItemClick(topRow, position, position);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ShareStoryInfoActivity.class.getName(), next.getComponent().getClassName());
		// The intent must carry the login flag, the SNO, the share id, the story id 201 that top
		// was uploaded for, and the uploader's name from the page.
		assertTrue(next.getBooleanExtra("isLogin", false));
		assertEquals(SNO, next.getStringExtra("SNO"));
		assertEquals(top, next.getIntExtra("idShare", 0));
		assertEquals(201, next.getIntExtra("idStory", 0));
		assertEquals(page.getJSONObject(position).getString("username"), next.getStringExtra("usrName"));

		activity.findViewById(R.id.forwardForumRippleView).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The ShareStoryInfoActivity start was already taken above, so this call returns the forum
		// start.
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LeXiaoBaoForumActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withoutALoginATapOpensNothing() throws Exception {
		// One share is uploaded first, so open() finds a non-empty grid and getView(0) has a row.
		shareDub(201);
		LePreferences preferences = StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class);
		// With an empty SNO loaded into the account state, the tap below must start nothing.
		preferences.setSNO("");
		SplashActivity.loadAccount(preferences);
		ShareRankingActivity activity = open();
		GridView grid = (GridView) activity.findViewById(R.id.gv_share_ranking);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
