/*
 * Shows cartoons suited to the baby named in Config, in a grid view and a list view that share one
 * data list and are switched with the upright button. Pages are fetched through CustomAsyncTask,
 * deserialized into LeSuitForBabyList and turned into one map per entry in onRecieveData, after
 * which both adapters are redrawn. Either view reaching its last row and coming to rest requests
 * the next page. Pulling down resets to page one and reloads with forceFromInternet set, and
 * tapping a list row opens the details screen with that row's fields.
 */
package com.letv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.dorrobex.A6961908129125.R;
import com.letv.adapter.GridViewAdapter;
import com.letv.adapter.StoryTomoreListAdapter;
import com.letv.domain.LeSuitForBabyList;
import com.letv.parse.JsonSerializer;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.layout.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

/**
 * 适合baby的动画
 * 
 */
public class SuitForBabyToMoreActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private static final String TAG = SuitForBabyToMoreActivity.class.getSimpleName();
	@InjectView(id = R.id.suit_for_baby_item)
	private GridView suitBabyGridView;
	@InjectView(id = R.id.suit_baby_list_item)
	private ListView suitBabyListView;
	@InjectView(id = R.id.suittomore_refresh_view)
	private PullToRefreshLayout mRefreshLayout;// 刷新view

	private GridViewAdapter mSuitBabyGridViewAdapter;
	private StoryTomoreListAdapter mSuitBabyListViewAdapter;
	/**
	 * Shared by both adapters, so one append or clear shows in the grid and the list alike.
	 */
	private ArrayList<HashMap<String, Object>> mSuitBabyGridList;// 存放要显示的数据的
	/**
	 * Next page to request, starting at 1 and raised only after a non-empty page has been added.
	 */
	private int mLastPage = 1;
	private LeSuitForBabyList mLeSuitBaby;
	private boolean m_isLastRow = false;

	/**
	 * 0 pairs with the grid shown and 1 with the list; it also indexes viewMode.
	 */
	private int currentLayoutIndex = 0;

	private int[] viewMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suittomorelist_layout);
		setTitle("适合" + Config.babyname + "的动画");
		initView();

	}

	@SuppressLint("NewApi")
	private void initView() {
		// At index 0 the grid is shown and the button carries the list icon and text, so the
		// button always shows the mode a tap switches to.
		viewMode = new int[] {R.drawable.list_view, R.drawable.grid_view};

		suitBabyListView.setOnScrollListener(this);
		suitBabyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				Integer.parseInt(item.get("id").toString());
				System.out.println("====playid======" + item.toString());

				Intent details = new Intent("com.letv.storydetails");

				details.putExtra("id", item.get("id").toString());
				details.putExtra("name", item.get("name").toString());
				details.putExtra("content", item.get("content").toString());
				details.putExtra("sumcount", item.get("sumcount").toString());
				details.putExtra("sumhit", item.get("sumhit").toString());
				// getMoreData stores every key for each entry, so sumzan is read here without a
				// containsKey check.
				details.putExtra("sumzan", item.get("sumzan").toString());
				details.putExtra("ctime", item.get("ctime").toString());
				details.putExtra("agemin", item.get("agemin").toString());
				details.putExtra("agemax", item.get("agemax").toString());
				if (item.containsKey("pic1")) {
					details.putExtra("pic1", item.get("pic1").toString());
				}
				startActivity(details);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// Both views share this scroll listener, so m_isLastRow reflects whichever view scrolled
		// last.
		suitBabyGridView.setOnScrollListener(this);

		// The list and both adapters are created only once and then reused by every load and
		// refresh.
		if (mSuitBabyGridList == null) {
			mSuitBabyGridList = new ArrayList<HashMap<String, Object>>();
			mSuitBabyGridViewAdapter = new GridViewAdapter(this, mSuitBabyGridList);
			suitBabyGridView.setAdapter(mSuitBabyGridViewAdapter);
			mSuitBabyListViewAdapter = new StoryTomoreListAdapter(mSuitBabyGridList, this);
			suitBabyListView.setAdapter(mSuitBabyListViewAdapter);
		}

		getMoreData(false);
		// 下拉刷新
		mRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// Resetting the page and clearing before the reload lets page 1 replace
						// the old entries. refreshFinish is called at once, without waiting for
						// the reply.
						mLastPage = 1;
						mSuitBabyGridList.clear();
						mSuitBabyGridViewAdapter.notifyDataSetChanged();
						mSuitBabyListViewAdapter.notifyDataSetChanged();
						getMoreData(true);
						pullToRefreshLayout.refreshFinish(0);
					}
				});
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});

		mUprightButton.setBackgroundResource(viewMode[currentLayoutIndex]);
		mUprightButton.setText(currentLayoutIndex == 0 ? "列表" : "宫格");
		mUprightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cycles 0 → 1 → 0, toggling between grid and list.
				currentLayoutIndex++;
				if (currentLayoutIndex == 2) {
					currentLayoutIndex = 0;
				}
				switch (currentLayoutIndex) {
				case 0:
					suitBabyListView.setVisibility(View.GONE);
					suitBabyGridView.setVisibility(View.VISIBLE);
					break;
				case 1:
					suitBabyGridView.setVisibility(View.GONE);
					suitBabyListView.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				mUprightButton.setBackgroundResource(viewMode[currentLayoutIndex]);
				mUprightButton.setText(currentLayoutIndex == 0 ? "列表" : "宫格");
			}
		});

	}

	private void getMoreData(final boolean forceFromInternet) {
		// One loading indicator per request, dismissed first thing in onRecieveData.
		showloading("");
		// The page is fixed when the request starts; a reply for a page that another reply has
		// already added, or that a refresh has since reset, is dropped.
		final int page = mLastPage;
		CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity context) {
				// Asks for 12 entries per page.
				return HttpUtils.getFitCartoonCollection(Tools.getSNO(context), "YOUR_API_KEY", page, 12, forceFromInternet);
			}

			@Override
			public void onRecieveData(Activity context, ResponseResult r) {
				dismissLoading();
				// Example: two scroll-triggered requests both capture page 3. The first reply
				// appends and raises mLastPage to 4; the second finds 3 ≠ 4 and is dropped. A
				// failed or empty reply also leaves mLastPage as it was, so the next scroll
				// retries that page.
				if (Tools.isNotEmpty(r) && r.isSuccess() && page == mLastPage) {
					if (Tools.isNotEmpty(r.data)) {
						mLeSuitBaby = JsonSerializer.getInstance().deserialize(r.data, LeSuitForBabyList.class);
						// Returning here skips the mLastPage++ below, so an empty page is
						// requested again later.
						if (mLeSuitBaby == null || mLeSuitBaby.getData().isEmpty()) {
							return;
						}
						int listLength = mLeSuitBaby.getData().size();
						for (int i = 0; i < listLength; i++) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("author", "" + mLeSuitBaby.getData().get(i).getAuthor());// 作者
							hashMap.put("name", mLeSuitBaby.getData().get(i).getName());// 名称
							// Image paths are made absolute with Config.HTTP_DOMAIN.
							hashMap.put("pic1", Config.HTTP_DOMAIN + mLeSuitBaby.getData().get(i).getPic1());
							hashMap.put("pic2", Config.HTTP_DOMAIN + mLeSuitBaby.getData().get(i).getPic2());
							hashMap.put("id", mLeSuitBaby.getData().get(i).getId());
							hashMap.put("content", mLeSuitBaby.getData().get(i).getContent());
							hashMap.put("sumcount", mLeSuitBaby.getData().get(i).getSumcount());// 集数
							hashMap.put("sumhit", mLeSuitBaby.getData().get(i).getSumhit());
							hashMap.put("sumzan", mLeSuitBaby.getData().get(i).getSumzan()); // 点赞数
							hashMap.put("type", mLeSuitBaby.getData().get(i).getType());
							hashMap.put("ctime", mLeSuitBaby.getData().get(i).getCtime());
							hashMap.put("agemin", mLeSuitBaby.getData().get(i).getAgemin());
							hashMap.put("agemax", mLeSuitBaby.getData().get(i).getAgemax());
							hashMap.put("ctype", mLeSuitBaby.getData().get(i).getCtype());
							hashMap.put("updatecount", mLeSuitBaby.getData().get(i).getUpdatecount());

							mSuitBabyGridList.add(hashMap);
						}
						if (mLastPage >= 1) {
							mSuitBabyGridViewAdapter.notifyDataSetChanged();
							mSuitBabyListViewAdapter.notifyDataSetChanged();
						}

						// Advanced only after the whole page has been appended and both views
						// redrawn.
						mLastPage++;
					}
				}
			}

		});
		task.execute();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (m_isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Same trigger as the list screen: the last row was visible and scrolling has just
			// stopped, so one request per arrival at the end.
			getMoreData(false);
			m_isLastRow = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: 20 + 4 visible = 24 total means the last row is showing. An empty view never
		// counts as being at the end.
		m_isLastRow = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0);
	}

}
