/*
 * Shows a per-day story playlist that is stored as JSON in the "com.letv.playlist"
 * SharedPreferences, keyed by a "yyyy-MM-dd" date string. initView loads today's list, then wires
 * the week calendar so a tapped day reloads that day's list, a swipe menu that deletes a row and
 * writes the shortened list back under the same key, a row tap that records the selected episode
 * id, and the ripple button that pushes that episode to the device through a CustomAsyncTask.
 * mPlaylistItems, mSelectedDate and mSelectedId are shared by these handlers: the date names the
 * key that deletions overwrite, and the id is -1 whenever nothing is selected.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.db.PlaylistItem;
import com.letv.parse.JsonSerializer;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.DateUtils;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.MonthDayEvent;
import com.letv.view.OnMonthDayClickListener;
import com.letv.view.RippleView;
import com.letv.view.WeekCalendar;
import com.letv.view.swipemenu.SwipeMenu;
import com.letv.view.swipemenu.SwipeMenuCreator;
import com.letv.view.swipemenu.SwipeMenuItem;
import com.letv.view.swipemenu.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

public class MyPlaylistActivity extends BaseActivity{

    private static final String TITLE 	      = "宝宝故事单";
	private static final String TAG = MyPlaylistActivity.class.getSimpleName();
	
	@InjectView(id = R.id.imageView1)
	private ImageView defaultImageView;
	
	@InjectView(id = R.id.swipe_listview)
	private SwipeMenuListView mSwipeListView;

	@InjectView(id = R.id.weekCalendar)
	private WeekCalendar mWeekCalendar;
	
	@InjectView(id = R.id.pushToMachineRippleView)
	private RippleView mPushStoryRippleView;

	private PlaylistAdapter mAdapter;
	
	/**
	 * Parent id read from preferences in initView; sent as the uid argument of every push.
	 */
	private int mUserId = -1;
	
	/**
	 * Date key of the list on screen; deleteByPosition saves under this key, so it must match the
	 * list last loaded.
	 */
	private String mSelectedDate;
	
	/**
	 * EpisodeId of the tapped row, or -1 when nothing is selected; -1 makes the push button show a
	 * prompt instead of sending.
	 */
	private int mSelectedId = -1;
	
	private List<PlaylistItem> mPlaylistItems = new ArrayList<PlaylistItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_playlist_layout);
		setTitle(TITLE);
		initView();
	}

	//读取播放列表
	private List<PlaylistItem> getValueList(String selectedDate) {
		mSelectedDate = selectedDate;
		SharedPreferences prefs = getSharedPreferences("com.letv.playlist", MODE_PRIVATE);
		String result = prefs.getString(selectedDate, "");
		
		List<PlaylistItem> playlistItems = null;
		if (Tools.isNotEmpty(result)) {
			playlistItems = (List<PlaylistItem>)JsonSerializer.getInstance().deserialize(result, ArrayList.class, PlaylistItem.class);	
		}
		return playlistItems;
	}

	//推送到机器耳朵上
	private void playvideo(final int sid, final int uid) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity context, ResponseResult result) {
				if (result.isSuccess()) {
					DateUtils.showToast(MyPlaylistActivity.this, "推送成功");
				} else {
					DateUtils.showToast(MyPlaylistActivity.this, "设备不在线");
				}
			}

			@Override
			public ResponseResult doInbackground(Activity context) {
				return HttpUtils.operateDevice(Tools.getSNO(context), Config.key, "play", "cartoon", sid, uid, -1, -1);
			}
		}).execute();
	}

	private void initView() {

		mUserId = mLePreferences.getParentId();
		//点击事件
		mPushStoryRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(RippleView rippleView) {
				//推送选定到机器耳朵上
				if(mSelectedId != -1){
					playvideo(mSelectedId, mUserId);
				}else{
					DateUtils.showToast(MyPlaylistActivity.this, "请选择一个条目");
				}
			}
		});

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String todayDate  = formatter.format(new Date());
		// When today's list is empty, the adapter gets its own empty list and mPlaylistItems stays
		// null or empty, so the placeholder image remains visible.
		mPlaylistItems = getValueList(todayDate);
		//加载已有的故事单
		if(mPlaylistItems != null && mPlaylistItems.size() != 0){
			// The adapter holds the same list object as mPlaylistItems, so removals in
			// deleteByPosition change what the adapter shows.
			mAdapter = new PlaylistAdapter(this, mPlaylistItems);
			defaultImageView.setVisibility(View.GONE);
		}
		else{
			mAdapter = new PlaylistAdapter(this, new ArrayList<PlaylistItem>());
		}
				
    Calendar todayCal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    mSelectedDate = sdf.format(todayCal.getTime());
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mWeekCalendar.setmDisplayMetrics(dm);
		mWeekCalendar.setOnMonthDayClickListner(new OnMonthDayClickListener() {
			
			@Override
			public void onMonthDayClick(MonthDayEvent mde) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String strDate = sdf.format(mde.Cal.getTime());
				mPlaylistItems = getValueList(strDate);
				mSelectedId = -1;
				if(mPlaylistItems != null && mPlaylistItems.size() != 0){
					mAdapter.setData(mPlaylistItems);
					mSwipeListView.setVisibility(View.VISIBLE);
					defaultImageView.setVisibility(View.GONE);					
				}
				else{
					defaultImageView.setVisibility(View.VISIBLE);
					mSwipeListView.setVisibility(View.GONE);
				}
			}
		});

		// Single choice mode keeps at most one row checked, matching the single mSelectedId.
		mSwipeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSwipeListView.setAdapter(mAdapter);
		
		
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mSwipeListView.setMenuCreator(creator);

		// listener item click event
		mSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// delete
					deleteByPosition(position);
					mAdapter.notifyDataSetChanged();
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});

		// set SwipeListener
		mSwipeListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Stores the episode id rather than the position, so the push sends the episode
			// itself.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setPressed(true);
				PlaylistItem item = (PlaylistItem) parent.getItemAtPosition(position);
				mSelectedId = item.EpisodeId;
			}
		});
	}
	
	/**
	 * Converts density-independent pixels with the screen density; for example, 90 dp on a density
	 * 2.0 screen gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Clears the selection first if the deleted row was the selected one, so the push button
	 * cannot send an episode that is no longer in the list. It then rewrites the whole remaining
	 * list as JSON under mSelectedDate; apply() saves asynchronously.
	 */
	protected void deleteByPosition(int position) {
		if (mPlaylistItems.get(position).EpisodeId == mSelectedId) {
			mSelectedId = -1;
		}
		mPlaylistItems.remove(position);
		
		SharedPreferences prefs = getSharedPreferences("com.letv.playlist", Context.MODE_PRIVATE);
		String jsonString = JsonSerializer.getInstance().serialize(mPlaylistItems);
		prefs.edit().putString(mSelectedDate, jsonString).apply();
		
		mAdapter.setData(mPlaylistItems);
		// Once the last row is removed, the placeholder replaces the empty list.
		if(mPlaylistItems != null && mPlaylistItems.size() != 0){
			mAdapter.setData(mPlaylistItems);
			mSwipeListView.setVisibility(View.VISIBLE);
			defaultImageView.setVisibility(View.GONE);					
		}
		else{
			defaultImageView.setVisibility(View.VISIBLE);
			mSwipeListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Feeds PlaylistItem rows to the swipe list; setData swaps the list reference and refreshes
	 * the views.
	 */
	private class PlaylistAdapter extends BaseAdapter{

		private final Context context;
		private List<PlaylistItem> playlistItems;

		private PlaylistAdapter(Context c, List<PlaylistItem> data) {
			context 		= c;
			playlistItems 	= data;
		}

		public void setData(List<PlaylistItem> playlist) {
			playlistItems = playlist;
			notifyDataSetChanged();
		}

		/**
		 * Ignores a null list and positions outside 0..getCount()-1, so a stale index does
		 * nothing.
		 */
		public void removeByPosition(int position) {
			if (playlistItems != null && position >= 0 && position < getCount()) {
				playlistItems.remove(position);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Assumes a non-null list; the activity only passes the stored list or a new empty
			// one.
			return playlistItems.size();
		}

		@Override
		public PlaylistItem getItem(int position) {
			return playlistItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes whenever rows are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlaylistItem item = getItem(position);
			ViewHolder holder = null;
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listitem_playlist, parent, false);
				
				holder = new ViewHolder();
				holder.subtitleTv 		= (TextView) convertView.findViewById(R.id.episodeNameTextView);
				holder.orderTv 			= (TextView) convertView.findViewById(R.id.orderTextView);
				holder.timeRangeTv 		= (TextView) convertView.findViewById(R.id.rangeTimeTextView);
				holder.collectionNameTv = (TextView) convertView.findViewById(R.id.collectionNameTextView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.subtitleTv.setText(item.SubTitle);
			// Shows the order as an episode label; for example, Order 3 gives "第3集".
			holder.orderTv.setText("第"+item.Order+"集");
			holder.timeRangeTv.setText("(" + item.TimeRange + ")");
			holder.collectionNameTv.setText(item.CollectionTitle);
			return convertView;
		}
	}

	/**
	 * Caches the four text views of one row so getView skips the findViewById lookups on recycled
	 * rows.
	 */
	private class ViewHolder{
		TextView subtitleTv;
		TextView orderTv;
		TextView timeRangeTv;
		TextView collectionNameTv;
	}
	
}
