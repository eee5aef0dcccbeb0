/*
 * Runs the home screen. onCreate starts the device and player services, wires the entries to their
 * screens and gives both lists their adapters. It then starts two loads in parallel.
 * loadCategories fetches the cartoon categories and each one's collections on a background thread.
 * loadRadios fetches the radio programmes through CustomAsyncTask. Each load refills its list in
 * place on the main thread and notifies the adapter; the adapters hold these same list objects.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.adapter.BabyGridViewAdapter;
import com.letv.adapter.StoryClassListAdapter;
import com.letv.domain.LeRadio;
import com.letv.domain.LeRadioList;
import com.letv.net.HttpClientHelper;
import com.letv.net.LeSocketManagerService;
import com.letv.parse.JsonSerializer;
import com.letv.parse.JsonTool;
import com.letv.service.DeviceMonitorService2;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.RippleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen. It starts the link to the device (LeSocketManagerService) and the floating
 * player (DeviceMonitorService2, asked to check the device's details), and shows the cartoon
 * categories, each with its collections, and the baby radio grid, both from the server. Its
 * entries open telling a story, the story picks, the share ranking, the cartoons suited to the
 * baby, talking to the baby and the profile.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * With click = true, the injector makes this activity, an OnClickListener, the view's
	 * listener, so taps arrive in onClick.
	 */
	@InjectView(id = R.id.userAvatarImageView, click = true)
	private ImageView mUserAvatarImageView;
	@InjectView(id = R.id.talkToBabyImageView, click = true)
	private TextView mTalkToBabyView;
	@InjectView(id = R.id.suit_baby, click = true)
	private TextView mSuitBabyTextView;
	@InjectView(id = R.id.startTellRippleView)
	private RippleView mStartTellRippleView;
	@InjectView(id = R.id.pushStoryRippleView)
	private RippleView mPushStoryRippleView;
	@InjectView(id = R.id.shareRankingsStoryRippleView)
	private RippleView mShareRankingRippleView;
	@InjectView(id = R.id.storylist)
	private ListView mClassListView;
	@InjectView(id = R.id.home_radio_grid)
	private GridView mRadioGridView;

	/** One row per cartoon category: id, sort, name and gridlist (the category's collections). */
	private final ArrayList<HashMap<String, Object>> mClassList = new ArrayList<HashMap<String, Object>>();
	/**
	 * One map per radio programme, with the keys set in loadRadios. It is only cleared and
	 * refilled, never replaced, because the adapter holds this list.
	 */
	private final ArrayList<HashMap<String, Object>> mRadioList = new ArrayList<HashMap<String, Object>>();
	private StoryClassListAdapter mClassAdapter;
	private BabyGridViewAdapter mRadioAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		setTitle(getString(R.string.app_name));
		// Runs on every onCreate; startService on a service that is already running delivers the
		// intent again rather than creating a second instance.
		startServices();

		// Config.babyname comes from SplashActivity.loadAccount, which runs before this screen
		// opens.
		mSuitBabyTextView.setText("适合" + Config.babyname + "的动画");
		openOnRipple(mStartTellRippleView, TellStoryActivity.class);
		openOnRipple(mPushStoryRippleView, PushStoryActivity.class);
		openOnRipple(mShareRankingRippleView, ShareRankingActivity.class);

		mClassAdapter = new StoryClassListAdapter(mClassList, this);
		mClassListView.setAdapter(mClassAdapter);
		mRadioAdapter = new BabyGridViewAdapter(this, mRadioList);
		mRadioGridView.setAdapter(mRadioAdapter);

		loadCategories();
		loadRadios();
	}

	/**
	 * The socket service logs in to the relay; the floating player binds to it and, with check,
	 * reads the device's details (version) when a device is bound.
	 */
	private void startServices() {
		startService(new Intent(this, LeSocketManagerService.class));
		Intent monitor = new Intent(this, DeviceMonitorService2.class);
		monitor.putExtra("check", true);
		startService(monitor);
	}

	/**
	 * The screen opens when the ripple animation ends, not at the moment of the touch.
	 */
	private void openOnRipple(RippleView rippleView, final Class<? extends Activity> screen) {
		rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				open(screen);
			}
		});
	}

	private void open(Class<? extends Activity> screen) {
		startActivity(new Intent(this, screen));
		// Entering screens slide in from one side, and the child screens slide out to the other
		// when they finish.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		// Only the three views injected with click = true reach here; any other id is ignored.
		switch (v.getId()) {
		case R.id.userAvatarImageView:
			open(ProfileActivity.class);
			break;
		case R.id.talkToBabyImageView:
			open(TalkToBabyActivity.class);
			break;
		case R.id.suit_baby:
			open(SuitForBabyToMoreActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * The cartoon categories, then each category's collections; a category whose collections
	 * can't be read is left out.
	 */
	private void loadCategories() {
		// Rows are built in a local list and only moved into mClassList in onPostExecute, so the
		// adapter never sees a half-filled list.
		new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				String url = Config.HTTP_DOMAIN + "api/category?type=cartoon" + "&key=" + Config.key;
				// With no array in the reply, an empty list comes back and the screen's list is
				// cleared.
				JSONArray categories = JsonTool.fromJson(HttpClientHelper.doGet(url, false)).getArray();
				if (categories == null) {
					return rows;
				}
				for (int i = 0; i < categories.length(); i++) {
					try {
						JSONObject category = categories.getJSONObject(i);
						HashMap<String, Object> row = new HashMap<String, Object>();
						row.put("id", category.getInt("id"));
						row.put("sort", category.getInt("sort"));
						row.put("name", category.getString("name"));
						// One request per category, one after another on this thread: 5 categories
						// mean 6 GET requests in all.
						String collections = HttpClientHelper.doGet(Config.HTTP_DOMAIN + "api/collection?type=cartoon"
								+ "&key=" + Config.key + "&category_id=" + category.getInt("id"), false);
						// Expects the collections reply to be shaped as data.data. A missing key
						// or text that is not JSON throws JSONException, which drops just this
						// category.
						row.put("gridlist", new JSONObject(collections).getJSONObject("data").getJSONArray("data"));
						rows.add(row);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return rows;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> rows) {
				// The task is never cancelled, so a result that arrives after the screen closes is
				// thrown away here.
				if (isFinishing()) {
					return;
				}
				mClassList.clear();
				mClassList.addAll(rows);
				mClassAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * The baby radio programmes, as the floating player reads them.
	 */
	private void loadRadios() {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.getBabyRadioList(Tools.getSNO(activity), Config.key, -1, -1, false);
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// No result, a refusal or an empty body leaves the grid as it was.
				if (Tools.isEmpty(result) || !result.isSuccess() || Tools.isEmpty(result.data)) {
					return;
				}
				LeRadioList radios = JsonSerializer.getInstance().deserialize(result.data, LeRadioList.class);
				if (radios == null || radios.getData() == null) {
					return;
				}
				// The list is cleared only once parsing has succeeded, so a reply that cannot be
				// read keeps the earlier items.
				mRadioList.clear();
				for (LeRadio radio : radios.getData()) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					// The concatenation stores the author as a String, whatever getAuthor returns.
					hashMap.put("author", "" + radio.getAuthor());
					hashMap.put("name", radio.getName());
					// The server gives picture paths; prefixing HTTP_DOMAIN stores a full URL for
					// the adapter.
					hashMap.put("pic1", Config.HTTP_DOMAIN + radio.getPic1());
					hashMap.put("pic2", Config.HTTP_DOMAIN + radio.getPic2());
					hashMap.put("id", radio.getId());
					hashMap.put("content", radio.getContent());
					hashMap.put("sumcount", radio.getSumcount());
					hashMap.put("sumhit", radio.getSumhit());
					hashMap.put("sumzan", radio.getSumzan());
					hashMap.put("type", radio.getType());
					mRadioList.add(hashMap);
				}
				mRadioAdapter.notifyDataSetChanged();
			}
		}).execute();
	}
}
