/*
 * Shows a full-window set of actions for one episode, using the id, name, subtitle, reslen and
 * order that the launching Intent supplies. Download and collect send network requests through
 * CustomAsyncTask and show the server's message as a toast. Add-to-list stores a JSON array of
 * PlaylistItem in SharedPreferences, under a key equal to today's date. Talk and list open other
 * activities with a slide-left animation. Each icon is tinted while pressed, and a touch that
 * reaches the activity itself closes it.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.db.PlaylistDatabaseHelper;
import com.letv.db.PlaylistItem;
import com.letv.parse.JsonSerializer;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.DateUtils;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddPlayListPopupWindow extends Activity  implements View.OnClickListener {
	

	ImageView download;
	ImageView addlist;
	ImageView talk;
	ImageView collect;
	TextView playlistview;
	private PlaylistDatabaseHelper database;
	
	/**
	 * These episode fields are filled once in onCreate from the Intent extras and read later by
	 * the click handlers.
	 */
	int id;
	String name;
	String subtitle;
	String reslen;
	int order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtolist);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		database = new PlaylistDatabaseHelper(this);
		
		Intent intent=getIntent();
		// A missing "id" extra becomes 0.
		id=intent.getIntExtra("id", 0);
		name=intent.getStringExtra("name");
		subtitle=intent.getStringExtra("subtitle");
		reslen=intent.getStringExtra("reslen");
		// "order" arrives as a string. If it is missing or not numeric, parseInt throws
		// NumberFormatException and onCreate fails.
		order=Integer.parseInt(intent.getStringExtra("order"));
		
		download=(ImageView) findViewById(R.id.download);
		download.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The color filter shows a pressed state on ACTION_DOWN and is removed on
				// ACTION_UP. Returning false leaves the event unconsumed, so the click listener
				// set below still fires.
				if(event.getAction() == MotionEvent.ACTION_DOWN){  
					download.setColorFilter(0x99c7c7c7,PorterDuff.Mode.MULTIPLY);  
		          }  
          	     else if(event.getAction() == MotionEvent.ACTION_UP){  
          		download.setColorFilter(null);  
		            } 
				return false;
			}
		});
		
		addlist=(ImageView) findViewById(R.id.addlist);
		addlist.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){  
					addlist.setColorFilter(0x99c7c7c7,PorterDuff.Mode.MULTIPLY);  
		          }  
         	     else if(event.getAction() == MotionEvent.ACTION_UP){  
         		    addlist.setColorFilter(null);  
		            } 
				return false;
			}
		});

		talk=(ImageView) findViewById(R.id.talk);
		talk.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){  
					talk.setColorFilter(0x99c7c7c7,PorterDuff.Mode.MULTIPLY);  
		          }  
         	     else if(event.getAction() == MotionEvent.ACTION_UP){  
         		    talk.setColorFilter(null);  
		            } 
				return false;
			}
		});
		
		collect=(ImageView) findViewById(R.id.collect);
		collect.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){  
					collect.setColorFilter(0x99c7c7c7,PorterDuff.Mode.MULTIPLY);  
		          }  
         	     else if(event.getAction() == MotionEvent.ACTION_UP){  
         		    collect.setColorFilter(null);  
		            } 
				return false;
			}
		});
		playlistview=(TextView) findViewById(R.id.list);
		
		download.setOnClickListener(this);
		addlist.setOnClickListener(this);
		talk.setOnClickListener(this);
		collect.setOnClickListener(this);
		playlistview.setOnClickListener(this);
	}
	
	/**
	 * This only receives touches that no child view consumed, such as taps outside the icons, and
	 * those taps close the popup.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		// The local id shadows the episode id field, which is why the calls below use this.id.
		int id = v.getId();
		switch (id) {
		case R.id.download:
			videoOP(this.id, 1);
			break;
		case R.id.addlist:
			addToPlayList();
			break;
		case R.id.talk:
			startActivity(new Intent(this, TalkToBabyActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.collect:
			videoOP(this.id, 3);
			break;
		case R.id.list:
			startActivity(new Intent(this, MyPlaylistActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Code 1 sends a "download"/"start" device operation, and code 3 adds a favorite. Any other
	 * code leaves the result null. The request runs in doInbackground, and the toast appears in
	 * onRecieveData.
	 */
	private void videoOP(final int id, final int code) {
		new CustomAsyncTask(this, new IAsyncTask() {
			
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				DateUtils.showToast(getApplicationContext(), result.data);
			}
			
			@Override
			public ResponseResult doInbackground(Activity activity) {
				ResponseResult responseResult = null;
				if(code == 1)
					responseResult = HttpUtils.operateDevice(Tools.getSNO(activity), Config.key, "download", "start", id, -1, -1, -1);
				else if (code == 3)
					responseResult = HttpUtils.addFavorite(Tools.getSNO(activity), id, Config.key);
				return responseResult;
			}
		}).execute();
	}
	/**
	 * The new item goes first and today's existing items follow, so the stored list is newest
	 * first. If today's list already holds the same EpisodeId, it shows a toast and writes
	 * nothing.
	 */
	private void addToPlayList() {		
		List<PlaylistItem> playlist = new ArrayList<PlaylistItem>();
		PlaylistItem playlistItem = new PlaylistItem();
		playlistItem.EpisodeId = id;
		playlistItem.AddedTime = getDate();
		playlistItem.SubTitle = subtitle;
		playlistItem.Order = order;
		playlistItem.TimeRange = reslen;
		playlistItem.CollectionTitle = name;
		SharedPreferences preferences = getSharedPreferences("com.letv.playlist", MODE_PRIVATE);
		// Each day has its own key, so the same episode can still be added again on a later date.
		// An absent key gives "" and skips the duplicate check.
		String playlistString = preferences.getString(getDate(), "");
		List<PlaylistItem> updatedPlaylist = new ArrayList<PlaylistItem>();
		updatedPlaylist.add(playlistItem);
		if (Tools.isNotEmpty(playlistString)) {
			playlist = (List<PlaylistItem>) JsonSerializer.getInstance().deserialize(playlistString, ArrayList.class, PlaylistItem.class);
			if(isExists(playlist, playlistItem)) {
				DateUtils.showToast(this, "已经加入过了!");
				return;
			} else {
				updatedPlaylist.addAll(playlist);
			}
		}
		// The whole list is serialized again and replaces the value under today's key. apply
		// writes asynchronously.
		String jsonString = JsonSerializer.getInstance().serialize(updatedPlaylist);
		preferences.edit().putString(getDate(), jsonString).apply();
		DateUtils.showToast(this, "添加成功");
	}
	
	/**
	 * A linear scan that matches on EpisodeId only. Other fields may differ.
	 */
	private boolean isExists(List<PlaylistItem> list, PlaylistItem item) {
		boolean isExists = false;
		for (PlaylistItem playlistItem : list) {
			if(playlistItem.EpisodeId == item.EpisodeId) {
				isExists = true;
				break;
			}
		}
		return isExists;
	}
	
	/**
	 * Formats the current local time as yyyy-MM-dd. The result serves as the SharedPreferences key
	 * for the playlist.
	 */
	private String getDate(){
        SimpleDateFormat formatter   =   new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
	}
}
