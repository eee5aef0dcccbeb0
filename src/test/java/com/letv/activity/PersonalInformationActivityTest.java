/*
 * Tests the profile page's editors against a filled account. Each edit must show on the page,
 * reach the server's record and leave the other fields as they were. Setup fills the profile so
 * that login leads to Home, then opens the profile page. Teardown restores every account key from
 * a deep copy. edit and returnResult stand in for the start-for-result round trip, because
 * Robolectric runs each screen on its own.
 */
package com.letv.activity;

import static com.letv.activity.FirstUseTest.click;
import static com.letv.activity.FirstUseTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.letv.stub.StubServer;
import com.letv.util.LePreferences;

import net.orange_box.storebox.StoreBox;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 8: the profile's editors change the server's record and what the profile page shows. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInformationActivityTest {
	private JsonObject account;
	private JsonObject saved;
	private PersonalInformationActivity info;

	/** Logs in to an account whose profile is filled (so Home follows) and opens the profile page. */
	@Before
	public void start() throws Exception {
		account = StubServer.start().state.account;
		// A deep copy, taken before the profile is filled, so teardown restores the account as it
		// was.
		saved = account.deepCopy();
		account.addProperty("nickname", "大熊");
		account.addProperty("callname", "爸爸");
		account.addProperty("babyname", "小米");
		account.addProperty("sex", 1);
		account.addProperty("birthday", "2014-03-02");
		// Login leading to Home confirms the server now sees a filled profile.
		assertEquals(HomeActivity.class.getName(), FirstUseTest.login().getComponent().getClassName());
		info = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
	}

	@After
	public void restoreAccount() {
		// Iterates a copy's keys so that removing from account does not disturb the iteration.
		// Then only the saved keys return.
		for (String key : account.deepCopy().keySet()) {
			account.remove(key);
		}
		for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
			account.add(e.getKey(), e.getValue());
		}
	}

	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	/** Opens the editor the row starts for a result and returns it. */
	private <T extends Activity> T edit(int row, Class<T> editor) {
		info.findViewById(row).performClick();
		// open checks that the row started the expected editor, then builds it from that intent.
		return open(editor, shadowOf(info).getNextStartedActivity());
	}

	/** Hands the finished editor's result back to the profile page. */
	private void returnResult(Activity editor) {
		ShadowActivity shadow = shadowOf(editor);
		// The editor must have finished with RESULT_OK. Otherwise the page would ignore the
		// result.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The editor's own intent is the one the page started, so Robolectric can match it to the
		// page's request code.
		shadowOf(info).receiveResult(editor.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void babyNameAndAppellationEditsShowAndReachTheServer() throws Exception {
		assertEquals("小米", text(R.id.babyNickNameTextView));
		// Sex 1 is shown as 王子.
		assertEquals("王子", text(R.id.babyGenderTextView));
		assertEquals("爸爸", text(R.id.appellationTextView));

		AlterBabyNickNameActivity name = edit(R.id.babyNameLayout, AlterBabyNickNameActivity.class);
		((EditText) name.findViewById(R.id.newBabyNickNameEditText)).setText("小麦");
		// The title button saves the name. click waits until the editor finishes, and then the
		// result goes back to the page.
		returnResult(click(name, R.id.title_btn));
		assertEquals("小麦", text(R.id.babyNickNameTextView));
		assertEquals("小麦", account.get("babyname").getAsString());
		// The unchanged birthday shows that the name update left the other baby fields intact.
		assertEquals("2014-03-02", account.get("birthday").getAsString());

		AlterAppellationActivity appellation = edit(R.id.parentAppellationLayout, AlterAppellationActivity.class);
		// Choosing the option finishes the editor with its result, without a separate save.
		returnResult(click(appellation, R.id.mamaTextView));
		assertEquals("妈妈", text(R.id.appellationTextView));
		assertEquals("妈妈", account.get("callname").getAsString());
		// The nickname is unchanged after the callname update.
		assertEquals("大熊", account.get("nickname").getAsString());

		LePreferences preferences = StoreBox.create(info, LePreferences.class);
		// Both edits are also stored on the phone, not only on the server.
		assertEquals("小麦", preferences.getBabyName());
		assertEquals("妈妈", preferences.getParentCallname());
	}
}
