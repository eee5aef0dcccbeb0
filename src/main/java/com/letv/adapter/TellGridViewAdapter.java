/*
 * Fills a grid of story cells. Each cell shows a running time on a button, the name, a cover
 * loaded with Glide and a corner badge. Tapping a cover starts an activity through an implicit
 * intent carrying the item's details, then overrides the transition animation. As in the list
 * adapters, cells are cached per index in saArray, and convertView is not reused.
 */
package com.letv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.bumptech.glide.Glide;
import com.letv.util.DateUtils;
import com.letv.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class TellGridViewAdapter extends BaseAdapter {
	private final ArrayList<HashMap<String, Object>> mList;
	private final Context mContext;

	/**
	 * Holds one inflated cell per index for the adapter's lifetime. Entries are added on first
	 * draw and never removed.
	 */
	private final SparseArray<View> saArray = new SparseArray<View>();
	
	public TellGridViewAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mList == null) ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convert = saArray.get(position);
		ViewHolder holder =null;
		if(convert == null){
			holder = new ViewHolder();
			convert = LayoutInflater.from(mContext).inflate(R.layout.story_item, null, false);
			holder.button = (Button) convert.findViewById(R.id.bg);
			holder.storyimg = (ImageView) convert.findViewById(R.id.img);
			holder.storytittle = (TextView) convert.findViewById(R.id.tittle);
			holder.jiaobiaoimg = (ImageView) convert.findViewById(R.id.jiaobiao_img);
			convert.setTag(holder);
			saArray.put(position, convert);
		}else{
			holder = (ViewHolder) convert.getTag();
		}
		if (mList != null) {
			final HashMap<String, Object> item = mList.get(position);
			
			if(item.containsKey("type")) {
				String type = item.get("type").toString();
				// A badge is set only for types containing "new" or "hot" and not "normal". Every
				// other type leaves the cell's badge background unchanged.
				if(Tools.isNotEmpty(type) && !type.contains("normal")) {
					if (type.contains("new")) {
						holder.jiaobiaoimg.setBackgroundResource(R.drawable.new_corner);
					} else if (type.contains("hot")) {
						holder.jiaobiaoimg.setBackgroundResource(R.drawable.hot_corner);
					}
				}
			}
			
			if(holder.storytittle != null){
				// "reslen" must parse as an int. DateUtils.getTime turns it into the text shown on
				// the button.
				holder.button.setText(DateUtils.getTime(Integer.parseInt(item.get("reslen").toString())));
				holder.storytittle.setText(item.get("name").toString());

				Glide.with(mContext).load(item.get("pic1").toString()).into(holder.storyimg);
				// The listener is replaced on each draw and captures this call's item map. The tap
				// reads "id", "name", "lines", "reslen", "url" and "pic2", so a missing key throws
				// at tap time, and a non-integer "id" throws NumberFormatException.
				holder.storyimg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent recode = new Intent("com.letv.storyrecode");
						recode.putExtra("id", Integer.valueOf(item.get("id").toString()));
						recode.putExtra("name", item.get("name").toString());
						recode.putExtra("lines", item.get("lines").toString());
						recode.putExtra("reslen", item.get("reslen").toString());
						recode.putExtra("url",item.get("url").toString());
						recode.putExtra("pic2",item.get("pic2").toString());
						// The cast below requires mContext to be an Activity.
						// overridePendingTransition must follow startActivity to replace the
						// default animation for this launch.
						mContext.startActivity(recode);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
		}
		return convert;
	}
	
	/**
	 * Caches the cell's child views. It is stored as the cell's tag.
	 */
	private class ViewHolder{
		Button button;
		ImageView storyimg;
		ImageView jiaobiaoimg;
		TextView storytittle;
	}
}
