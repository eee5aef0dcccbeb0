/*
 * Shows a list of story series. Each row shows an episode-count line, the name, a play count, a
 * corner badge chosen from "type" and a cover image loaded with Glide. Rows are cached per index
 * in saArray rather than taken from convertView, so each index is inflated once and its view is
 * refilled on every later call. Items are maps keyed by "updatecount", "sumcount", "name",
 * "sumhit", "pic1" and an optional "type".
 */
package com.letv.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.bumptech.glide.Glide;
import com.letv.util.ImageLoader;
import com.letv.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class StoryTomoreListAdapter extends BaseAdapter {
	private final ArrayList<HashMap<String, Object>> mList;
	private final Context mContext;
	private final ImageLoader mImageLoader;

	/**
	 * Maps each index to the row view inflated for it. Entries are only added, never removed, so
	 * after the list changes an index keeps its old view, which getView refills with the new item.
	 */
	private final SparseArray<View> saArray = new SparseArray<View>();

	public StoryTomoreListAdapter(ArrayList<HashMap<String, Object>> list,
			Context context) {
		mList = list;
		mContext = context;
		mImageLoader = new ImageLoader(context);
	}

	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return (mList == null) ? null : mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is ignored; the cached view for this index is used instead.
		View view = saArray.get(position);

		ViewHolder holder = null;
		if (null == view) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.story_tomore_listitem, null, false);
			holder.storynumber = (TextView) view.findViewById(R.id.storynumber);
			holder.storytittle = (TextView) view.findViewById(R.id.storytittle);
			holder.storyimage = (ImageView) view.findViewById(R.id.storyimage);
			holder.jiaobiao_img = (ImageView) view
					.findViewById(R.id.jiaobiao_img);
			holder.playnumber = (TextView) view.findViewById(R.id.playnumber);

			view.setTag(holder);
			saArray.put(position, view);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (mList != null) {
			HashMap<String, Object> item = mList.get(position);
			if (holder.storynumber != null) {
				// "updatecount" must be an integer string. A value of 0 shows the total from
				// "sumcount"; any other value shows an updated-to-episode label.
				int updatecount = Integer.valueOf(item.get("updatecount")
						.toString());
				if (updatecount == 0) {
					holder.storynumber.setText("集数："
							+ item.get("sumcount"));
				} else {
					holder.storynumber
							.setText("集数：更新至" + item.get("updatecount") + "集");
				}
				holder.storytittle.setText(item.get("name").toString());
				holder.playnumber.setText("播放次数："
						+ item.get("sumhit").toString());

				// The badge is chosen by substring checks in order: "normal" clears it, then
				// "new", then "hot". So a type containing both "normal" and "hot" gets no badge,
				// and a type matching none leaves the badge unchanged.
				if(item.containsKey("type")) {
					String type = item.get("type").toString();
					if(Tools.isNotEmpty(type)) {
						if (type.contains("normal")) {
							holder.jiaobiao_img.setBackgroundResource(0);
						} else if (type.contains("new")) {
							holder.jiaobiao_img
									.setBackgroundResource(R.drawable.new_corner);
						} else if (type.contains("hot")) {
							holder.jiaobiao_img
									.setBackgroundResource(R.drawable.hot_corner);
						}
					}

				}
				// Glide loads the "pic1" URL into the cover on every draw. A missing "pic1" throws
				// before the load starts.
				Glide.with(mContext).load(item.get("pic1").toString()).into(holder.storyimage);
			}
		}
		return view;
	}

	private class ViewHolder {
		TextView storynumber;
		TextView storytittle;
		ImageView storyimage;
		ImageView jiaobiao_img;
		TextView playnumber;
	}
}
