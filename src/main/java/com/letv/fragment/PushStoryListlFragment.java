/*
 * Fetches one page of picks, copies each JSON object into a map in mArrayList, and shows them
 * through PicksAdapter. The same list backs both the adapter and the click handler, so a row
 * position indexes the map whose fields go into the details intent. getPicks runs on start and
 * again on every tap of the notice. Each answer replaces the list as a whole, and the notice
 * appears whenever the list ends up empty.
 */
package com.letv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.IAsyncTask;
import com.letv.util.ImageLoader;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The story picks of PushStoryActivity: the cartoon collections the server picks for the baby, one
 * row each. Tapping a row opens the collection's details ("com.letv.storydetails"), where it is
 * pushed to the device. An empty or failed answer shows the notice, which reloads when tapped.
 */
public class PushStoryListlFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Only page 1 is ever asked for, so at most this many picks appear; no further pages load.
	 */
	private static final int PAGE_SIZE = 12;

	@InjectView(id = R.id.jingxuanlist)
	private ListView mListView;

	@InjectView(id = R.id.single_story_emptyview)
	private TextView mNoticeTextView;

	/**
	 * One map per pick, holding every key of its JSON object; pic1 holds a full address, not the
	 * server's relative path.
	 */
	private final ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
	private PicksAdapter mAdapter;

	@Override
	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.push_story_find_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new PicksAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mNoticeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPicks();
			}
		});
		getPicks();
	}

	private void getPicks() {
		new CustomAsyncTask(getActivity(), new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity activity) {
				// Asks for page 1 of PAGE_SIZE picks, using the session number from Tools.getSNO
				// and Config.key.
				return HttpUtils.getFitCartoonCollection(Tools.getSNO(activity), Config.key, 1, PAGE_SIZE, true);
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// The fragment may have been detached before the answer came.
				if (getActivity() == null) {
					return;
				}
				// The list is cleared before parsing, so a failed or empty answer leaves no stale
				// rows and the notice shows.
				mArrayList.clear();
				if (result != null && result.isSuccess()) {
					try {
						JSONArray array = new JSONObject(result.data).getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							Iterator<String> keys = jo.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								hashMap.put(key, jo.get(key));
							}
							// Cover addresses are kept whole, as the other lists keep them.
							if (jo.has("pic1")) {
								// The relative path is prefixed with Config.url, e.g. "a.jpg"
								// becomes Config.url + "a.jpg".
								hashMap.put("pic1", Config.url + jo.getString("pic1"));
							}
							mArrayList.add(hashMap);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mAdapter.notifyDataSetChanged();
				// An empty list, from a failure or from zero picks, shows the notice so a tap can
				// retry.
				mNoticeTextView.setVisibility(mArrayList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, Object> hashMap = mArrayList.get(position);
		// The same extras the category grids send.
		Intent intent = new Intent("com.letv.storydetails");
		// String.valueOf turns a missing key into the text "null", so the details screen always
		// receives every extra.
		intent.putExtra("id", String.valueOf(hashMap.get("id")));
		intent.putExtra("name", String.valueOf(hashMap.get("name")));
		intent.putExtra("content", String.valueOf(hashMap.get("content")));
		intent.putExtra("sumcount", String.valueOf(hashMap.get("sumcount")));
		intent.putExtra("sumhit", String.valueOf(hashMap.get("sumhit")));
		intent.putExtra("ctime", String.valueOf(hashMap.get("ctime")));
		intent.putExtra("agemin", String.valueOf(hashMap.get("agemin")));
		intent.putExtra("agemax", String.valueOf(hashMap.get("agemax")));
		intent.putExtra("type", String.valueOf(hashMap.get("type")));
		intent.putExtra("pic1", String.valueOf(hashMap.get("pic1")));
		startActivity(intent);
		// The slide-in animation is set after startActivity so it applies to this transition.
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private class PicksAdapter extends BaseAdapter {
		/**
		 * Created together with the adapter in onActivityCreated, when getActivity is not null.
		 */
		private final ImageLoader mImageLoader = new ImageLoader(getActivity());

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.push_story_choose_layout, parent, false);
			}
			HashMap<String, Object> hashMap = mArrayList.get(position);
			((TextView) convertView.findViewById(R.id.tittle)).setText(String.valueOf(hashMap.get("name")));
			((TextView) convertView.findViewById(R.id.tv_abstract)).setText(String.valueOf(hashMap.get("content")));
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			Object pic = hashMap.get("pic1");
			// Picks without pic1 skip loading their image.
			if (pic != null) {
				mImageLoader.DisplayImage(pic.toString(), img, false);
			}
			return convertView;
		}
	}
}
