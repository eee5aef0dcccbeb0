/*
 * Shows a paged list of cartoon collections for the category id passed in the launching intent,
 * appending each page to a list shared with the adapter. Each page is fetched and parsed on an
 * AsyncTask thread into one map per entry, and the maps are handed to mHandler as ADD_ITEM
 * messages. A non-empty page is followed by a COMPLETE message that redraws the list. Reaching the
 * last row and letting the list come to rest requests the next page, and pulling down resets to
 * page one and reloads with forceFromInternet set.
 */
package com.letv.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrobex.A6961908129125.R;
import com.letv.adapter.StoryTomoreListAdapter;
import com.letv.net.HttpClientHelper;
import com.letv.util.Config;
import com.letv.util.Tools;
import com.letv.view.layout.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryToMoreActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	
	private static final String TAG = StoryToMoreActivity.class.getSimpleName();
	@InjectView(id = R.id.storytomorelist)
	private ListView storylist;
	private StoryTomoreListAdapter mStorytomoreAdapter;
	/**
	 * Backing list shared with the adapter; entries are appended only by ADD_ITEM messages and
	 * removed only by pull-to-refresh.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList;
	/**
	 * Next page to request, starting at 1. It is raised only after a page returns at least one
	 * entry, so an empty page leaves it unchanged and the same page is asked for again on the next
	 * scroll to the end.
	 */
	private int mLastPage = 1;
	@InjectView(id = R.id.storytomore_refresh_view)
	private PullToRefreshLayout mStoryToMoreRefreshLayout;// 刷新view

	int id;

	/**
	 * Set by onScroll while the last row is visible and consumed by onScrollStateChanged, which
	 * loads once when scrolling stops.
	 */
	private boolean m_isLastRow = false;

	private static final int ADD_ITEM = 2;
	private static final int COMPLETE = 3;

	/**
	 * The handler is created with the activity on the main thread, so its messages are handled
	 * there. Messages sent from the worker arrive in send order, so a page's COMPLETE redraw
	 * always comes after every ADD_ITEM of that page.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {

			case ADD_ITEM:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
						mArrayList.add(item);
					}
				});
				break;
			case COMPLETE:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mStorytomoreAdapter.notifyDataSetChanged();

					}
				});
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storytomorelist_layout);
		// The title is read from the "tittle" extra, spelled as the launcher sends it.
		setTitle(getIntent().getStringExtra("tittle"));
		initView();

	}

	private void initView() {

		storylist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The category id arrives as a string extra and is parsed once here; every page request
		// reads it. A missing or non-numeric extra makes parseInt throw.
		id = Integer.parseInt(getIntent().getStringExtra("category_id"));
		showloading("");
        mArrayList = new ArrayList<HashMap<String, Object>>();
		mStorytomoreAdapter = new StoryTomoreListAdapter(mArrayList, this);
		storylist.setAdapter(mStorytomoreAdapter);
		storylist.setOnScrollListener(this);
		storylist.setOnItemClickListener(this);
		// The first load passes false for forceFromInternet; only pull-to-refresh passes true.
		getToMoreData(false);
		
		mStoryToMoreRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						// Order matters: the page is reset and the list cleared and redrawn before
						// the reload, so page 1 replaces the old entries instead of following
						// them. refreshFinish is called at once, without waiting for the reload.
						mLastPage = 1;
						mArrayList.clear();
						mStorytomoreAdapter.notifyDataSetChanged();
						getToMoreData(true);
						pullToRefreshLayout.refreshFinish(0);
					}
				});
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			// Drops queued ADD_ITEM and COMPLETE messages so none reaches the list after the
			// activity is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}

		super.onDestroy();
	}

	private void getToMoreData(final boolean forceFromInternet) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Example: with category id 5 and mLastPage 2 the query ends in
				// "&category_id=5&page=2".
				String url_tomore = Config.HTTP_DOMAIN + "api/collection?type=cartoon" + "&key=" + Config.key + "&category_id=" + id + "&page=" + mLastPage;
				String res_tomore = HttpClientHelper.doGet(url_tomore, forceFromInternet);
				JSONObject response;
				try {
					response = new JSONObject(res_tomore);
					// The reply's "data" holds an object whose own "data" array lists the entries.
					// A non-JSON body or a missing key throws JSONException, caught below, so
					// nothing is added and the page is not advanced.
					JSONObject data = new JSONObject(response.get("data").toString());
					JSONArray array = data.getJSONArray("data");
					if(mArrayList == null){
						mArrayList = new ArrayList<HashMap<String, Object>>();
					}
					
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						// Per-entry try, so one malformed entry is skipped while the rest of the
						// page still loads.
						try {
							JSONObject jo = new JSONObject(array.opt(i).toString());
							hashMap.put("id", jo.getInt("id"));// 关联id
							hashMap.put("sumcount", jo.getInt("sumcount"));// 集数
							// sumhit and sumzan are stored only when present and not null; the
							// optInt call below then writes sumhit again, giving 0 for a missing
							// or null value.
							if (!jo.isNull("sumhit")) {
								hashMap.put("sumhit", jo.getInt("sumhit"));// 点击次数
							}
							if (!jo.isNull("sumzan")) {
								hashMap.put("sumzan", jo.getInt("sumzan"));// 点赞数
							}
							hashMap.put("name", jo.getString("name"));// 名称
							hashMap.put("sumhit", jo.optInt("sumhit"));// 播放次数
							// Image paths are made absolute by prefixing Config.url.
							hashMap.put("pic1", "" + Config.url + jo.getString("pic1"));// 图片地址
							hashMap.put("sort", jo.getInt("sort"));
							hashMap.put("content", jo.getString("content"));
							hashMap.put("ctime", jo.getInt("ctime"));
							hashMap.put("agemin", jo.getInt("agemin"));
							// agemax is kept as the raw JSON value rather than read as an int.
							hashMap.put("agemax", jo.get("agemax"));
							hashMap.put("updatecount", jo.getInt("updatecount"));
							if (!jo.isNull("type")) {
								hashMap.put("type", jo.getString("type"));
							}
							Message message = new Message();
							message.what = ADD_ITEM;
							message.obj = hashMap;
							mHandler.sendMessage(message);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// mLastPage is raised on the worker thread after the page's messages are
					// queued.
					if (Tools.isNotEmpty(array) && array.length() > 0) {
						Message message = new Message();
						message.what = COMPLETE;
						mHandler.sendMessage(message);
						mLastPage++;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
				// Runs on the main thread after doInBackground returns, including when parsing
				// failed, so the loading indicator is always dismissed.
				dismissLoading();
			}

		}.execute();

	}

	@Override
	public void onItemClick(AdapterView<?> data, View view, int position, long itemId) {

		HashMap<String, Object> item = (HashMap<String, Object>) data.getItemAtPosition(position);
		Integer.parseInt(item.get("id").toString());
		System.out.println("====playid======" + item.toString());

		// Every value is passed to the details screen as a string. sumzan and pic1 are added only
		// when the map holds them.
		Intent details = new Intent("com.letv.storydetails");

		details.putExtra("id", item.get("id").toString());
		details.putExtra("name", item.get("name").toString());
		details.putExtra("content", item.get("content").toString());
		details.putExtra("sumcount", item.get("sumcount").toString());
		details.putExtra("sumhit", item.get("sumhit").toString());
		if (item.containsKey("sumzan")) {
			details.putExtra("sumzan", item.get("sumzan").toString());
		}
		details.putExtra("ctime", item.get("ctime").toString());
		details.putExtra("agemin", item.get("agemin").toString());
		details.putExtra("agemax", item.get("agemax").toString());
		if (item.containsKey("pic1")) {
			details.putExtra("pic1", item.get("pic1").toString());
		}
		startActivity(details);
		// Slide-in animation for the details screen.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the last row was visible and the list has come to rest, so a single
		// fling to the end triggers one request.
		if (m_isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			getToMoreData(false);
			m_isLastRow = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 8 plus 4 visible equals a total of 12, so the last row is
		// showing. The totalItemCount > 0 check keeps an empty list from counting as scrolled to
		// the end.
		m_isLastRow = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0);
	}

}
