/*
 * Binds ranking entries to grid cells that show a cover, the user's avatar and name, two counters
 * and a rank marker. getView reuses convertView through a ViewHolder and sets every field again on
 * each bind, with images loaded by ImageLoader. Ranks 1 to 3 get their own medal images. Any other
 * rank shows a generic background with the number written in a RotateTextView.
 */
package com.letv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.util.ImageLoader;
import com.letv.util.Tools;
import com.letv.view.RotateTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareGridViewAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Each map needs username, pnum, zan, avatar, cover and rank. The bind path calls toString on
	 * each of them, and rank must parse as an int.
	 */
	private final ArrayList<HashMap<String, Object>> mArrayList;
	private final ImageLoader mImageLoader;

	private class ViewHolder {
		ImageView itemImg;
		ImageView usrIcon;
		TextView usrName;
		ImageView zanImg;
		TextView pnum;
		TextView zannum;
		ImageView rankingSeqImg;
		RotateTextView rankingNumberRotateTextView;
	}

	public ShareGridViewAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.mContext = context;
		this.mArrayList = list;
		mImageLoader = new ImageLoader(mContext);

	}

	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	public Object getItem(int position) {

		return mArrayList == null ? null : mArrayList.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ranking_item_layout, null, false);
			holder.itemImg = (ImageView) convertView
					.findViewById(R.id.rankingItemImage);
			holder.usrIcon = (ImageView) convertView
					.findViewById(R.id.userIcon);
			holder.usrName = (TextView) convertView
					.findViewById(R.id.userCaption);
			holder.zanImg = (ImageView) convertView.findViewById(R.id.zanImage);
			holder.pnum = (TextView) convertView.findViewById(R.id.pnum);
			holder.zannum = (TextView) convertView.findViewById(R.id.zannum);
			holder.rankingSeqImg = (ImageView) convertView
					.findViewById(R.id.rank_seq_imageview);
			holder.rankingNumberRotateTextView = (RotateTextView) convertView
					.findViewById(R.id.ranking_number_rotatetextview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mArrayList != null) {
			final HashMap<String, Object> hashMap = mArrayList.get(position);
			// If the layout has no userCaption view, the cell is returned without being filled.
			if (holder.usrName != null) {
				holder.usrName.setText(hashMap.get("username").toString());
				holder.pnum.setText(hashMap.get("pnum").toString());
				holder.zannum.setText(hashMap.get("zan").toString());

				// An empty avatar, or one containing "nopic.png", uses the bundled default. Any
				// other value is passed to ImageLoader as the image address.
				if (Tools.isEmpty(hashMap.get("avatar").toString())||hashMap.get("avatar").toString().contains("nopic.png")) {
					holder.usrIcon.setImageResource(R.drawable.default_avatar);
				} else {
					mImageLoader.DisplayImage(
							hashMap.get("avatar").toString(), holder.usrIcon,
							false);
				}

				mImageLoader
						.DisplayImage(
								hashMap.get("cover").toString(),
								holder.itemImg, false);
				
				int rank = Integer.valueOf(hashMap.get("rank").toString());
				// Each branch sets both the image and the visibility of the rank number, because a
				// reused cell may have shown another rank. Rank 7 clears the image with resource
				// 0, sets the rest background and shows "7"; rank 2 then hides the number again.
				switch (rank) {
				case 1:
					holder.rankingSeqImg
							.setImageResource(R.drawable.share_ranking_first);
					holder.rankingSeqImg
							.setBackgroundResource(R.drawable.share_ranking_background);
					holder.rankingNumberRotateTextView.setVisibility(View.GONE);
					break;
				case 2:
					holder.rankingSeqImg
							.setImageResource(R.drawable.share_ranking_second);
					holder.rankingSeqImg
							.setBackgroundResource(R.drawable.share_ranking_background);
					holder.rankingNumberRotateTextView.setVisibility(View.GONE);
					break;
				case 3:
					holder.rankingSeqImg
							.setImageResource(R.drawable.share_ranking_third);
					holder.rankingSeqImg
							.setBackgroundResource(R.drawable.share_ranking_background);
					holder.rankingNumberRotateTextView.setVisibility(View.GONE);
					break;

				default:
					holder.rankingSeqImg
							.setBackgroundResource(R.drawable.share_ranking_rest);
					holder.rankingSeqImg.setImageResource(0);
					holder.rankingNumberRotateTextView.setVisibility(View.VISIBLE);
					holder.rankingNumberRotateTextView.setText(String.valueOf(rank));
					break;
				}

			}

		}

		return convertView;
	}

}
