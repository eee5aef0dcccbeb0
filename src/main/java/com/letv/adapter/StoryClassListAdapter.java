/*
 * Lists story categories, each row holding a title, a "更多>>" link and a nested GridView. On every
 * bind, getView reads the row's gridlist JSON array and turns up to six story objects into maps,
 * with Config.url put in front of pic1. It then passes that list to DateUtils.descSort with the
 * "sort" key and sets a new GridViewAdapter on the row's grid. The "more" link starts a screen
 * through the action string "com.letv.storytomore", carrying the category id and title.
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
import com.letv.util.Config;
import com.letv.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryClassListAdapter extends BaseAdapter {
	private final Context mContext;
	private ArrayList<HashMap<String, Object>> mGridList;
	/**
	 * Row maps need name, id and gridlist. setData swaps the list without calling
	 * notifyDataSetChanged, so the caller has to do that.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private ArrayList<HashMap<String, Object>> list;

	class ViewHolder {
		TextView tomore;
		GridView gridView;
		TextView new_logo;
		TextView classtittle;
	}

	public StoryClassListAdapter(ArrayList<HashMap<String, Object>> list,
			Context context) {

		this.mList = list;
		this.mContext = context;
	}

	public void setData(ArrayList<HashMap<String, Object>> list) {
		this.mList = list;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.story_listitem, null, false);
			holder.classtittle = (TextView) convertView.findViewById(R.id.classtittle);
			holder.new_logo = (TextView) convertView.findViewById(R.id.new_logo);
			holder.tomore = (TextView) convertView.findViewById(R.id.tomore);
			holder.gridView = (GridView) convertView.findViewById(R.id.storyitem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (convertView != null) {
			if (holder.classtittle != null) {
				final String tittle = mList.get(position).get("name").toString();
				holder.classtittle.setText(tittle);
				holder.new_logo.setVisibility(View.GONE);
				JSONArray gridList = (JSONArray) mList.get(position).get(
						"gridlist");
				final String id = mList.get(position).get("id").toString();
				holder.tomore.setText("更多>>");
				holder.tomore.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						Intent intent = new Intent("com.letv.storytomore");
						intent.putExtra("category_id", id);
						intent.putExtra("tittle", tittle);
						// Casting mContext to Activity for the transition means the adapter must
						// be built with an Activity context.
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});

			}
			if (holder.gridView != null) {
				JSONArray stories = (JSONArray) mList.get(position).get(
						"gridlist");
				// A new list is built on every bind. Each GridViewAdapter keeps its own list, even
				// though this field is overwritten by the next row.
				mGridList = new ArrayList<HashMap<String, Object>>();
				// at most six stories per category
				int size = 0;
				if (stories != null) {
					// Caps the count at six: 9 stories give a size of 6, 4 give 4, and a null
					// array gives 0.
					size = Math.min(stories.length(),6);
				}
				if (stories != null && stories.length() > 0) {

					for (int i = 0; i < size; i++) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						try {
							// A story that lacks a key read here, or has a non-int value under an
							// int key, throws JSONException. It is printed and left out, so the
							// grid may hold fewer than size items.
							if (stories.opt(i) != null) {
								JSONObject jo = new JSONObject(stories.opt(i)
										.toString());
								hashMap.put("id", jo.getInt("id"));
								hashMap.put("sumcount", jo.getInt("sumcount"));
								hashMap.put("name", jo.getString("name"));
								hashMap.put("content", jo.getString("content"));
								hashMap.put("ctime", jo.getInt("ctime"));
								hashMap.put("sumhit", jo.getInt("sumhit"));
								hashMap.put("agemin", jo.getInt("agemin"));
								hashMap.put("agemax", jo.getInt("agemax"));
								hashMap.put("sort", jo.getInt("sort"));
								hashMap.put("updatecount",
										jo.getInt("updatecount"));
								hashMap.put("type", jo.getString("type"));
								hashMap.put("pic1", Config.url
										+ jo.getString("pic1"));
								mGridList.add(hashMap);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				}

				DateUtils.descSort(mGridList, "sort");
				GridViewAdapter gridViewAdapter = new GridViewAdapter(mContext,
						mGridList);
				holder.gridView.setAdapter(gridViewAdapter);
				gridViewAdapter.notifyDataSetChanged();
			}
		}

		return convertView;
	}

}
