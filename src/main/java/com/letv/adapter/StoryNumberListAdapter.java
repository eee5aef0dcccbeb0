/*
 * Backs a list of story episodes in which each row shows a title with running time, a subtitle, a
 * zero-padded sequence number and badges, and can open a menu panel or flip a tip view into sight.
 * Rows come from maps keyed by "name", "order", "reslen", "subtitle", "type", "chargeable" and
 * "id", plus an optional "state". Three indexes drive the drawing, each -1 for none:
 * selectedPosition is the row whose panel is open, selectedRotatePosition is the row whose tip
 * flips in, and highLightPosition is the playing row. After one of them changes,
 * notifyDataSetChanged makes getView restyle every visible row. Menu taps, and the last row
 * finishing its expand, go to a single OnMenuClickListener, which may be null.
 */
package com.letv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.SplashActivity;
import com.letv.animation.Rotate3dAnimation;
import com.letv.pay.MembershipPackagesIntroductionActivity;
import com.letv.util.Tools;
import com.letv.view.ExpandableLayout;
import com.letv.widget.AutoResizeTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class StoryNumberListAdapter extends BaseAdapter {

	/**
	 * Kept as the reference passed in. When it is null the count is 0 and getView fills nothing.
	 */
	private final ArrayList<HashMap<String, Object>> mList;
	private OnMenuClickListener mOnMenuClickListener;
	private final Context mContext;

	/**
	 * Set when a row's panel expands, and reset to -1 only after a collapse animation finishes.
	 */
	public int selectedPosition = -1;
	/**
	 * Cleared to -1 whenever a row's panel is expanded, so that row's tip hides on the next
	 * redraw.
	 */
	public int selectedRotatePosition = -1;
	/**
	 * Stays 1 only until the constructor replaces it with Tools.getPixelRatio.
	 */
	float RATIO = 1 ;
	/**
	 * Pixel height the menu panel is given before it expands or collapses.
	 */
	int expandHeight;
	
	private int highLightPosition = -1;

	public StoryNumberListAdapter(ArrayList<HashMap<String, Object>> list,Context context) {
		mList = list;
		mContext = context;
		RATIO = Tools.getPixelRatio(context);
		// Scales a base of 150 by the ratio and rounds. For example, a ratio of 1.5 gives 225, and
		// 0.75 gives 112.5, which rounds to 113.
		expandHeight = Math.round(150 * RATIO);
	}

	public int getExpandHeight() {
		return expandHeight;
	}

	public int getSelectedRotatePosition() {
		return selectedRotatePosition;
	}

	/**
	 * The full redraw lets the chosen row flip its tip in while every other row hides its tip.
	 */
	public void setSelectedRotatePosition(int selectedRotatePosition) {
		this.selectedRotatePosition = selectedRotatePosition;
		notifyDataSetChanged();
	}

	public int getHighLightPosition()
	{
		return highLightPosition;
	}
	
	/**
	 * Any index that matches no row, such as -1, leaves every row unhighlighted.
	 */
	public void setHighLightPosition(int position)
	{
		this.highLightPosition = position;
		notifyDataSetChanged();
	}
	
	public OnMenuClickListener getOnMenuClickListener() {
		return mOnMenuClickListener;
	}

	public void setOnMenuClickListener(OnMenuClickListener l) {
		mOnMenuClickListener = l;
	}

	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	/**
	 * Throws for an index outside the list, since it calls mList.get directly.
	 */
	public Object getItem(int position) {
		return (mList == null) ? null : mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the holder stored in a recycled view's tag. Every property that depends on state is
	 * then set again on both branches, so nothing left over from the view's previous row survives.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.story_number_listitem, null, false);
			holder.storynumber = (AutoResizeTextView) convertView
					.findViewById(R.id.storynumber);
			holder.storytittle = (AutoResizeTextView) convertView
					.findViewById(R.id.storytittle);
			holder.singleNewImageView = (ImageView) convertView
					.findViewById(R.id.single_new_imageview);
			holder.addlist = (LinearLayout) convertView
					.findViewById(R.id.addlist);
			holder.moreLayout = (ExpandableLayout) convertView
					.findViewById(R.id.list_item_more_layout);
			holder.tv_seqno = (TextView) convertView.findViewById(R.id.tv_seqno);
			holder.tv_addtolist = (TextView) convertView
					.findViewById(R.id.tv_addtolist);
			holder.tv_storylist = (TextView) convertView
					.findViewById(R.id.tv_storylist);
			holder.tv_download = (TextView) convertView
					.findViewById(R.id.tv_download);
			holder.tv_favorite = (TextView) convertView
					.findViewById(R.id.tv_favorite);
			holder.apply_btn = (Button) convertView.findViewById(R.id.apply_btn);
			holder.tv_talk = (TextView) convertView.findViewById(R.id.tv_talk);
			holder.img_diamond = (ImageView) convertView.findViewById(R.id.img_diamond);
			holder.img_playing_icon = (ImageView) convertView.findViewById(R.id.img_playing_icon);
			holder.frame_view = (FrameLayout) convertView.findViewById(R.id.frame_view);
			holder.vip_tip_layout = convertView.findViewById(R.id.vip_tip_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ExpandableLayout expandView = holder.moreLayout;
		// Only the row drawn at the last index gets this expand-finish listener, so
		// OnLastItemExpanded can fire once its panel has fully opened.
		if (position == getCount() - 1) {
			expandView.setOnExpandFinishListener(new ExpandableLayout.OnExpandFinishListener() {
				@Override
				public void onExpandFinish() {
					if (mOnMenuClickListener != null) {
						mOnMenuClickListener.OnLastItemExpanded();
					}
				}
			});
		}
		if (mList != null) {
			if (holder.storynumber != null) {
				HashMap<String, Object> item = mList.get(position);
				
				// Every key read here except "state" must be present, or toString throws
				// NullPointerException. A non-numeric "reslen", "chargeable" or "id" throws
				// NumberFormatException.
				final String name = item.get("name").toString();
				final String order = item.get("order").toString();
				// "reslen" is treated as whole seconds and turned into m:ss by getTime, so 125
				// becomes "2:05".
				final String reslen = getTime(Integer.parseInt(item.get(
						"reslen").toString()));
				final String subtitle = item.get("subtitle").toString();
				String type = item.get("type").toString();

				// A reused row may come grayed out, so both start as the layout has them.
				holder.tv_addtolist.setTextColor(mContext.getResources().getColor(R.color.black_color));
				holder.tv_addtolist.setEnabled(true);
				holder.tv_addtolist.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				holder.tv_download.setTextColor(mContext.getResources().getColor(R.color.black_color));
				holder.tv_download.setEnabled(true);
				holder.tv_download.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				// "state" is optional. When it is absent, both actions stay enabled. Any value
				// other than 1 disables and grays add-to-list and download and gives them gray top
				// icons, and disabled views do not deliver the clicks set below.
				Object stateStringObj = item.get("state");
				if (stateStringObj != null)
				{
					int state = Integer.valueOf(stateStringObj.toString());
					if (state != 1) {
						holder.tv_addtolist.setTextColor(mContext.getResources()
								.getColor(R.color.gray_font_color));
						holder.tv_addtolist.setEnabled(false);
						holder.tv_addtolist
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										mContext.getResources()
												.getDrawable(
														R.drawable.list_icon_addlist_gray),
										null, null);
						holder.tv_download.setTextColor(mContext.getResources()
								.getColor(R.color.gray_font_color));
						holder.tv_download.setEnabled(false);
						holder.tv_download
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										mContext.getResources()
												.getDrawable(
														R.drawable.list_icon_download_gray),
										null, null);
					}
				}
				
				// The diamond shows only for a chargeable episode (a value above 0) while
				// SplashActivity.isDeviceActivated is false. The row tap handler repeats the same
				// test to choose between the tip flip and the panel.
				final double chargeable = Double.parseDouble(item.get("chargeable").toString());
				if(chargeable > 0 && !SplashActivity.isDeviceActivated)
				{
					holder.img_diamond.setVisibility(View.VISIBLE);
				}
				else{
					holder.img_diamond.setVisibility(View.GONE);
				}
				
				final int id = Integer.parseInt(item.get("id").toString());
				if (type.equals("new"))
				{
					holder.singleNewImageView.setVisibility(View.VISIBLE);
				}else{
					holder.singleNewImageView.setVisibility(View.GONE);
				}

				// Pads one-digit numbers only: position 0 shows "01", position 9 shows "10", and
				// position 99 shows "100".
				if (position+1<10) {
					holder.tv_seqno.setText("0"+(position+1));
				}else {
					holder.tv_seqno.setText(""+(position+1));
				}
				// The playing row swaps frame_view for the playing icon and takes a fixed text
				// color. The other branch restores black and the frame so a recycled view loses
				// the highlight.
				if(highLightPosition == position)
				{
					holder.storynumber.setTextColor(-11417914);
					holder.img_playing_icon.setVisibility(View.VISIBLE);
					holder.frame_view.setVisibility(View.INVISIBLE);
				}else{
					holder.img_playing_icon.setVisibility(View.GONE);
					holder.frame_view.setVisibility(View.VISIBLE);
					holder.storynumber.setTextColor(mContext.getResources().getColor(R.color.black_color));
				}
				
				final View vip_tip_layout = holder.vip_tip_layout;
				holder.storynumber.setText(name + " 第" + order + "集 (" + reslen + ")");
				// With an empty subtitle, the second line falls back to an episode label built
				// from "order".
				if (Tools.isEmpty(subtitle)) {
					holder.storytittle.setText("第" + order + "集");
				} else {
					holder.storytittle.setText(subtitle);
				}

				// Only a selected row whose tip is not yet visible flips it in, rotating from -90
				// to 0 degrees at the tip's current size. Every other case stops any running
				// animation and hides the tip, including the selected row when its tip is already
				// showing.
				if(selectedRotatePosition == position && vip_tip_layout.getVisibility() != View.VISIBLE)
				{
					Rotate3dAnimation rotate3dAnimation = Tools.get3DRotationAnim(vip_tip_layout.getWidth(), vip_tip_layout.getHeight(), -90f, 0f, false);
					rotate3dAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					vip_tip_layout.startAnimation(rotate3dAnimation);
					vip_tip_layout.setVisibility(View.VISIBLE);
				}else{
					vip_tip_layout.clearAnimation();
					if(vip_tip_layout.getVisibility() == View.VISIBLE)
					{
						vip_tip_layout.setVisibility(View.GONE);
					}
				}
				// The listener is replaced on every draw. A tap opens the membership packages
				// screen through mContext.
				holder.apply_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent toMembership = new Intent(mContext, MembershipPackagesIntroductionActivity.class);
						mContext.startActivity(toMembership);
					}
				});

				// For a locked chargeable episode, a tap selects this row for the tip flip and
				// skips the panel. Otherwise it toggles this row's panel.
				holder.addlist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(chargeable > 0 && !SplashActivity.isDeviceActivated)
						{
							//背面翻转
							setSelectedRotatePosition(position);
						}else {
							if (expandView.getVisibility() == View.VISIBLE) {
								// The height is set before both collapse and expand so that either
								// animation uses the current expandHeight.
								expandView.setLayoutHeight(expandHeight);
								expandView
										.setOnCollapseFinishListener(new ExpandableLayout.OnCollapseFinishListener() {
											@Override
											public void onCollapseFinish() {
												// Runs only once the collapse finishes, so until
												// then this row still counts as selected on redraws.
												selectedPosition = -1;
											}
										});
								expandView.collapse();
							} else {
								expandView.setLayoutHeight(expandHeight);
								expandView.expand();
								// Makes this the only row with an open panel: the redraw below
								// sets every other row's panel to GONE, and clearing the rotate
								// index hides any tip.
								selectedPosition = position;
								selectedRotatePosition = -1;
							}

							notifyDataSetChanged();
						}

					}
				});
				// Each menu action sends the same row fields to the listener: id, name, subtitle,
				// the formatted reslen and order. Taps are ignored when no listener is set.
				holder.tv_addtolist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuClickListener != null) {
							mOnMenuClickListener.OnClickAddToList(id, name,
									subtitle, reslen, order);
						}
					}
				});
				holder.tv_storylist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuClickListener != null) {
							mOnMenuClickListener.OnClickStoryList(id, name,
									subtitle, reslen, order);
						}
					}
				});
				holder.tv_download.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuClickListener != null) {
							mOnMenuClickListener.OnClickDownload(id, name,
									subtitle, reslen, order);
						}
					}
				});
				holder.tv_favorite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuClickListener != null) {
							mOnMenuClickListener.OnClickFavorite(id, name,
									subtitle, reslen, order);
						}
					}
				});
				holder.tv_talk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnMenuClickListener != null) {
							mOnMenuClickListener.OnClickTalk(id, name,
									subtitle, reslen, order);
						}
					}
				});
				// Panel visibility follows selectedPosition on each draw, overriding whatever a
				// recycled view showed.
				if (selectedPosition == position) {
					holder.moreLayout.setVisibility(View.VISIBLE);
				} else {
					holder.moreLayout.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the child view lookups once per inflated row. It is stored as the row's tag.
	 */
	private class ViewHolder {
		ExpandableLayout moreLayout;
		AutoResizeTextView storynumber;
		AutoResizeTextView storytittle;
		ImageView singleNewImageView;
		LinearLayout addlist;
		TextView tv_seqno,tv_addtolist, tv_storylist, tv_download, tv_favorite, tv_talk;
		private Button apply_btn;
		View vip_tip_layout;
		ImageView img_diamond, img_playing_icon;
		FrameLayout frame_view;
	}

	/**
	 * Receives the row menu actions, and is told when the last row's panel finishes expanding.
	 */
	public interface OnMenuClickListener {
		void OnClickAddToList(int id, String name, String subtitle,
				String reslen, String order);

		void OnClickStoryList(int id, String name, String subtitle,
				String reslen, String order);

		void OnClickDownload(int id, String name, String subtitle,
				String reslen, String order);

		void OnClickFavorite(int id, String name, String subtitle,
				String reslen, String order);

		void OnClickTalk(int id, String name, String subtitle, String reslen,
				String order);

		void OnLastItemExpanded();
	}

	/**
	 * Splits seconds into minutes and zero-padded seconds, with no hour part. For example, 65
	 * gives "1:05", 600 gives "10:00" and 3725 gives "62:05".
	 */
	public String getTime(int reslen) {
		int min = reslen / 60;
		int s = reslen % 60;
		String ss;
		if (s < 10) {
			ss = "0" + s;
		} else {
			ss = String.valueOf(s);
		}

		return min + ":" + ss;
	}
}
