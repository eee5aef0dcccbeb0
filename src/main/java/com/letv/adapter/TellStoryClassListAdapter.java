/*
 * Builds one list row per category map, showing the map's "name" and a "更多>>" link. The link
 * starts the "com.letv.telltomore" intent with the row's id and title. A nested GridView is filled
 * from the map's "gridlist" JSONArray: entries are parsed into maps, ordered with
 * DateUtils.descSort on "sort", capped, and handed to TellGridViewAdapter. When
 * TellStoryActivity.BOOK_STORY_SWITCH is true, row 0 instead uses a different key set and
 * BookGridViewAdapter. The fields mGridList and list are reassigned while binding rows, so they
 * only hold the last bound row's data. The Context must be an Activity, since the click handler
 * casts it to set the transition.
 */
package com.letv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.TellStoryActivity;
import com.letv.util.Config;
import com.letv.util.DateUtils;
import com.letv.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TellStoryClassListAdapter extends BaseAdapter {

	/**
	 * The caller's list, held by reference; each map must carry "name", "id" and a JSONArray under
	 * "gridlist" for getView to bind it.
	 */
	private final ArrayList<HashMap<String, Object>> mList;
	private final Context mContext;

	/**
	 * Capped copy of the last bound row's items, overwritten by every bind that has items.
	 */
	private ArrayList<HashMap<String, Object>> list;

	/**
	 * Parsed and sorted items of the row most recently bound; shared across rows, so it never
	 * describes any other row.
	 */
	private ArrayList<HashMap<String, Object>> mGridList;

	public TellStoryClassListAdapter(ArrayList<HashMap<String, Object>> list, Context context) {
		mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of a crash.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Position is not range-checked here; an out-of-range index throws from ArrayList.get.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflate only when no recycled row is offered; otherwise the holder saved in the tag
		// avoids repeating findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tell_story_listitem, null, false);
			holder.classtittle = (TextView) convertView.findViewById(R.id.classtittle);
			holder.tomore = (TextView) convertView.findViewById(R.id.tomore);
			holder.gridView = (GridView) convertView.findViewById(R.id.storyitem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != convertView && null != holder.classtittle) {
			// "name" and "id" are read via toString, so a missing key throws NullPointerException.
			final String tittle = mList.get(position).get("name").toString();
			holder.classtittle.setText(tittle);

			// The cast requires "gridlist" to hold a JSONArray.
			JSONArray ja = (JSONArray) mList.get(position).get("gridlist");
			final String id = mList.get(position).get("id").toString();

			mGridList = new ArrayList<HashMap<String, Object>>();
			// A null or empty array goes to the else branch, which clears what a recycled row
			// still showed.
			if (Tools.isNotEmpty(ja)) {
				// With the switch false every row is story items capped at six; with it true only
				// row 0 uses book items capped at three.
				if (TellStoryActivity.BOOK_STORY_SWITCH == false) {

					for (int i = 0; i < ja.length(); i++) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						JSONObject jo = null;
						try {
							// A missing or mistyped key throws JSONException, which is printed and
							// the whole entry skipped, so the grid can show fewer items than the
							// array holds.
							jo = new JSONObject(ja.opt(i).toString());
							hashMap.put("id", jo.getInt("id"));
							hashMap.put("reslen", jo.getInt("reslen"));
							hashMap.put("name", jo.getString("name"));
							hashMap.put("url", jo.getString("url"));
							hashMap.put("sort", jo.getInt("sort"));
							hashMap.put("lines", jo.getString("lines"));
							// Picture paths arrive relative and are prefixed with Config.url.
							hashMap.put("pic1", Config.url + jo.getString("pic1"));
							hashMap.put("pic2", Config.url + jo.getString("pic2"));
							hashMap.put("type", jo.getString("type"));
							mGridList.add(hashMap);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Ordering happens before the cap, so the cap keeps the first six of the
					// sorted order, not of the JSON order.
					DateUtils.descSort(mGridList, "sort");

					holder.tomore.setText("更多>>");
					// The listener captures this position's final id and tittle, so a recycled
					// view opens the category it currently shows.
					holder.tomore.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent telltomore = new Intent("com.letv.telltomore");
							telltomore.putExtra("id", id);
							telltomore.putExtra("tittle", tittle);
							mContext.startActivity(telltomore);
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
					List<HashMap<String, Object>> datas = null;
					// For example, 8 parsed items keep indices 0 to 5. subList is only a view, so
					// its entries are copied into a new list detached from mGridList.
					if (mGridList.size() > 6) {
						datas = mGridList.subList(0, 6);
						list = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < datas.size(); i++) {
							list.add(datas.get(i));
						}
					} else {
						list = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < mGridList.size(); i++) {
							list.add(mGridList.get(i));
						}
					}
					// A fresh adapter on each bind replaces whatever grid a recycled row carried.
					TellGridViewAdapter gridViewAdapter = new TellGridViewAdapter(mContext, list);
					holder.gridView.setAdapter(gridViewAdapter);
					gridViewAdapter.notifyDataSetChanged();

				} else {
					// Row 0 in book mode parses a different schema, with "ctime" read as a long
					// and counts such as "sumzan" as ints.
					if (position == 0) {
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							JSONObject jo = null;
							try {
								jo = new JSONObject(ja.opt(i).toString());
								hashMap.put("id", jo.getInt("id"));
								hashMap.put("ctype", jo.getInt("ctype"));
								hashMap.put("name", jo.getString("name"));
								hashMap.put("sort", jo.getInt("sort"));
								hashMap.put("pic1", Config.url + jo.getString("pic1"));
								hashMap.put("pic2", Config.url + jo.getString("pic2"));
								hashMap.put("agemin", jo.getInt("agemin"));
								hashMap.put("agemax", jo.getInt("agemax"));
								hashMap.put("sumcount", jo.getInt("sumcount"));
								hashMap.put("sumzan", jo.getInt("sumzan"));
								hashMap.put("sumhit", jo.getInt("sumhit"));
								hashMap.put("ctime", jo.getLong("ctime"));
								hashMap.put("content", jo.getString("content"));
								hashMap.put("state", jo.getInt("state"));
								hashMap.put("subscript", jo.getString("subscript"));
								mGridList.add(hashMap);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						DateUtils.descSort(mGridList, "sort");

						holder.tomore.setText("更多>>");
						holder.tomore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent telltomore = new Intent("com.letv.telltomore");
								telltomore.putExtra("id", id);
								telltomore.putExtra("tittle", tittle);
								mContext.startActivity(telltomore);
								((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});
						List<HashMap<String, Object>> datas = null;
						// Book items cap at three, e.g. 5 parsed items keep indices 0 to 2.
						if (mGridList.size() > 3) {
							datas = mGridList.subList(0, 3);
							list = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < datas.size(); i++) {
								list.add(datas.get(i));
							}
						} else {
							list = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < mGridList.size(); i++) {
								list.add(mGridList.get(i));
							}
						}
						BookGridViewAdapter gridViewAdapter = new BookGridViewAdapter(mContext, list);
						holder.gridView.setAdapter(gridViewAdapter);
						gridViewAdapter.notifyDataSetChanged();
					} else {
						// Rows after the first in book mode fall back to the story schema and the
						// six-item cap.
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							JSONObject jo = null;
							try {
								jo = new JSONObject(ja.opt(i).toString());
								hashMap.put("id", jo.getInt("id"));
								hashMap.put("reslen", jo.getInt("reslen"));
								hashMap.put("name", jo.getString("name"));
								hashMap.put("url", jo.getString("url"));
								hashMap.put("sort", jo.getInt("sort"));
								hashMap.put("lines", jo.getString("lines"));
								hashMap.put("pic1", Config.url + jo.getString("pic1"));
								hashMap.put("pic2", Config.url + jo.getString("pic2"));
								hashMap.put("type", jo.getString("type"));
								mGridList.add(hashMap);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						DateUtils.descSort(mGridList, "sort");

						holder.tomore.setText("更多>>");
						holder.tomore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent telltomore = new Intent("com.letv.telltomore");
								telltomore.putExtra("id", id);
								telltomore.putExtra("tittle", tittle);
								mContext.startActivity(telltomore);
								((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						});
						List<HashMap<String, Object>> datas = null;
						if (mGridList.size() > 6) {
							datas = mGridList.subList(0, 6);
							list = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < datas.size(); i++) {
								list.add(datas.get(i));
							}
						} else {
							list = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < mGridList.size(); i++) {
								list.add(mGridList.get(i));
							}
						}
						TellGridViewAdapter gridViewAdapter = new TellGridViewAdapter(mContext, list);
						holder.gridView.setAdapter(gridViewAdapter);
						gridViewAdapter.notifyDataSetChanged();
					}
				}

			} else {
				// A row without items shows neither the grid nor the more link of a reused row.
				holder.tomore.setText("");
				holder.tomore.setOnClickListener(null);
				holder.gridView.setAdapter(null);
			}
		}
		return convertView;
	}

	/**
	 * Caches a row's three child views; stored in the row's tag so recycled rows skip lookups.
	 */
	class ViewHolder {
		TextView classtittle;
		GridView gridView;
		TextView tomore;
	}
}
