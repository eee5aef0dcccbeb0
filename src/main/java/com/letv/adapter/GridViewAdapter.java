/*
 * Binds a list of story maps to grid cells, each showing a cover image, a title, an episode count
 * on a button and an optional corner badge. getView inflates a cell once per position and keeps it
 * in a SparseArray, so the same View comes back for that position on later calls and convertView
 * is not used. Tapping the cover fills an intent with the action string "com.letv.storydetails"
 * from the row's map, may bump a counter kept by LeCacheManager, starts the screen and plays a
 * slide transition. That last step needs the context to be an Activity.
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
import com.letv.util.ImageLoader;
import com.letv.util.LeCacheManager;
import com.letv.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class GridViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final ImageLoader mImageLoader;
	/**
	 * Each row map is read by key: type, updatecount, sumcount, name, pic1, id, content, sumhit,
	 * ctime, agemin and agemax. Only type is checked for presence while binding, and the click
	 * handler calls toString on type as well, so a missing key makes a bind or a tap throw.
	 */
	private final ArrayList<HashMap<String, Object>> mList;
	/**
	 * Holds the views built so far, keyed by position. An entry lives as long as the adapter and
	 * is reused with its holder each time that position is bound again.
	 */
	private final SparseArray<View> saArray = new SparseArray<View>();

	private class ViewHolder {
		Button button;
		ImageView storyimg;
		ImageView jiaobiao_img;
		TextView storytittle;
	}

	public GridViewAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.mContext = context;
		this.mList = list;
		mImageLoader = new ImageLoader(mContext);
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

	@SuppressLint({ "NewApi", "InflateParams" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View item = saArray.get(position);
		if (item == null) {
			holder = new ViewHolder();
			item = LayoutInflater.from(mContext).inflate(R.layout.story_item,
					null, false);
			holder.button = (Button) item.findViewById(R.id.bg);
			holder.storyimg = (ImageView) item.findViewById(R.id.img);
			holder.jiaobiao_img = (ImageView) item
					.findViewById(R.id.jiaobiao_img);
			holder.storytittle = (TextView) item.findViewById(R.id.tittle);
			item.setTag(holder);
			saArray.put(position, item);
		} else {
			holder = (ViewHolder) item.getTag();
		}
		if (mList != null) {
			final HashMap<String, Object> hashMap = mList.get(position);
			if (hashMap.containsKey("type")) {
				String type = hashMap.get("type").toString();
				// The badge is picked by substring. A type containing "normal" gets none;
				// otherwise "new" wins over "hot", so "hot,new" shows new_corner. With none of
				// these words, the badge keeps the background the layout gave it.
				if ((Tools.isNotEmpty(type)) && (!type.contains("normal"))) {
					if (type.contains("new")) {
						holder.jiaobiao_img
								.setBackgroundResource(R.drawable.new_corner);
					} else if (type.contains("hot")) {
						holder.jiaobiao_img
								.setBackgroundResource(R.drawable.hot_corner);
					}
				}
			}
			// If the layout has no title view, nothing below is bound and no click handler is set.
			if (holder.storytittle != null) {
				int updatecount = Integer.valueOf(hashMap.get("updatecount")
						.toString());
				// updatecount must parse as an int. A value of 0 shows the total, so sumcount 12
				// gives "共12集". A value of 3 gives "更新至3集" in a smaller 10sp font.
				if (updatecount == 0) {
					holder.button.setText("共" + hashMap.get("sumcount") + "集");
				} else {
					holder.button.setTextSize(10);
					holder.button.setText("更新至" + hashMap.get("updatecount")
							+ "集");
				}
				holder.storytittle.setText(hashMap.get("name").toString());

				Glide.with(mContext).load(hashMap.get("pic1").toString())
						.into(holder.storyimg);

				// The listener captures this row's map, so a tap opens the item the cell was bound
				// with. The listener is replaced on each bind of the cached view.
				holder.storyimg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						System.out.println("==========onclick===gridview==="
								+ position);
						Intent intent = new Intent("com.letv.storydetails");
						intent.putExtra("id", hashMap.get("id").toString());
						intent.putExtra("name", hashMap.get("name").toString());
						intent.putExtra("content", hashMap.get("content")
								.toString());
						intent.putExtra("sumcount", hashMap.get("sumcount")
								.toString());
						intent.putExtra("sumhit", hashMap.get("sumhit")
								.toString());
						intent.putExtra("ctime", hashMap.get("ctime")
								.toString());
						intent.putExtra("agemin", hashMap.get("agemin")
								.toString());
						intent.putExtra("agemax", hashMap.get("agemax")
								.toString());
						intent.putExtra("type", hashMap.get("type").toString());
						intent.putExtra("pic1", hashMap.get("pic1").toString());
						// count how often such a details page was opened, up to 5 times
						Object ctype = hashMap.get("ctype");
						// The counter is only touched for rows that carry a ctype value. An empty
						// or absent cache string counts as 0. A stored "4" becomes "5", while "5"
						// is left as is, so the count stops at 5. A non-numeric stored value makes
						// Integer.valueOf throw.
						if (ctype != null) {
							String openSuitForBabyDetailcountText = LeCacheManager
									.getInstance()
									.getCache(mContext,
											"opensuitforbabydetailcount");
							int openSuitForBabyDetailcount = 0;
							if (Tools.isNotEmpty(openSuitForBabyDetailcountText)) {
								openSuitForBabyDetailcount = Integer
										.valueOf(openSuitForBabyDetailcountText);
							}
							if (openSuitForBabyDetailcount < 5) {
								LeCacheManager.getInstance().saveCache(
										mContext,
										"opensuitforbabydetailcount",
										Integer.toString(openSuitForBabyDetailcount + 1));
								// After each increment, the key's time threshold is set to
								// Long.MAX_VALUE through LeCacheManager.
								LeCacheManager.getInstance()
										.setTimeThresHold(mContext,"opensuitforbabydetailcount",Long.MAX_VALUE);
							}

						}
						// The cast below needs mContext to be an Activity. Any other Context
						// throws ClassCastException after startActivity has already run.
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});

			}
		}
		return item;
	}

}
