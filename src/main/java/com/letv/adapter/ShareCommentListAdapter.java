/*
 * Shows a list of comments, each with the author's name, avatar, date, text, a reply count and up
 * to three replies inline. When there are more than three replies, an expand image appends the
 * rest. getView reuses convertView through a ViewHolder and rebuilds the reply area from scratch
 * on every bind. Rows are not selectable, so taps arrive in two ways: a row's reply button passes
 * the comment id to a caller-set ShareAnswerListener, and the adapter's own onClick asks that
 * listener to prepare a new comment. With no listener set, both kinds of tap do nothing.
 */
package com.letv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.util.DateUtils;
import com.letv.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareCommentListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private final Context mContext;
	private final ArrayList<HashMap<String, Object>> mArrayList;
	private final ImageLoader mImageLoader;
	private ShareAnswerListener mShareAnswerListener;
	/**
	 * Every row's expand image shares this listener, and the image's tag holds the full replies
	 * array. On a tap the image hides itself and appends replies from index 3 on to its parent
	 * LinearLayout. With 5 replies, entries 3 and 4 are added after the three already shown. A
	 * reply that fails to parse is printed and skipped.
	 */
	private final View.OnClickListener expandListener = new View.OnClickListener() {

		public void onClick(View v) {

			JSONArray reviews = ((JSONArray) (v.getTag()));
			if (reviews.length() > 3) {
				LinearLayout commlayout = (LinearLayout) v.getParent();
				v.setVisibility(View.GONE);
				android.widget.LinearLayout.LayoutParams lp_text = new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.FILL_PARENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
						0.0F);
				lp_text.setMargins(5, 0, 0, 0);
				for (int i = 3; i < reviews.length(); i++) {
					JSONObject hotreview;
					try {
						hotreview = new JSONObject(reviews.opt(i).toString());
						TextView reviewsText = new TextView(mContext);
						reviewsText.setText((new StringBuilder(
								String.valueOf(hotreview.getString("nickname"))))
								.append(" 回复： ")
								.append(hotreview.getString("content"))
								.toString());
						reviewsText.setTextColor(Color.BLACK);
						reviewsText.setBackgroundResource(R.drawable.share_corners_bg);
						reviewsText.setLayoutParams(lp_text);
						reviewsText.setPadding(5, 0, 0, 0);
						commlayout.addView(reviewsText);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

		}
	};

	public ShareAnswerListener getShareAnswerListener() {
		return mShareAnswerListener;
	}

	public void setShareAnswerListener(ShareAnswerListener listener) {
		this.mShareAnswerListener = listener;
	}

	public ShareCommentListAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.mContext = context;
		this.mArrayList = list;
		mImageLoader = new ImageLoader(mContext);
	}

	/**
	 * Runs when the adapter itself is registered as a click listener, and only forwards to
	 * onPrepareEdit.
	 */
	public void onClick(View view) {
		if (this.mShareAnswerListener != null) {
			mShareAnswerListener.onPrepareEdit();
		}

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

	/**
	 * Every row reports itself disabled, so the list handles no item taps. The reply view inside a
	 * row still receives its own clicks.
	 */
	public boolean isEnabled(int position) {

		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.share_story_comment_layou, null, false);
			holder.shareUserImage = (ImageView) convertView
					.findViewById(R.id.shareUserImage);
			holder.commUserCaption = (TextView) convertView
					.findViewById(R.id.commUserCaption);
			holder.commentDate = (TextView) convertView
					.findViewById(R.id.commentDate);
			holder.shareComment = (TextView) convertView
					.findViewById(R.id.shareComment);
			holder.answerCount = (TextView) convertView
					.findViewById(R.id.answerCount);
			holder.shareAnswer = (TextView) convertView
					.findViewById(R.id.shareAnswer);
			// The reply button's color is set only at inflation and stays on the view when it is
			// reused.
			holder.shareAnswer.setTextColor(Color.rgb(253, 96, 63));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled convertView is bound again to the row at this position.
		if (mArrayList != null) {
			final HashMap<String, Object> hashMap = mArrayList.get(position);

			holder.commUserCaption.setText(hashMap.get("nickname")
					.toString());
			holder.shareComment.setText(hashMap.get("content").toString());
			// A fresh listener is set on each bind, so a reused view reports the id of the row it
			// now shows. The id must parse as an int.
			holder.shareAnswer.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					if (mShareAnswerListener != null) {
						mShareAnswerListener
								.onPrepareReplyEdit(Integer.parseInt(hashMap
										.get("id").toString()));
					}
				}
			});

			// replies must be a JSONArray present in the map. Its length drives the count badge,
			// the inline entries and the expand image.
			JSONArray replies = (JSONArray) hashMap.get("replies");
			if (replies.length() != 0) {
				holder.answerCount.setVisibility(View.VISIBLE);
				holder.answerCount.setText(String.valueOf(replies.length()));
			} else {
				holder.answerCount.setVisibility(View.GONE);
			}
			holder.commentDate.setText(DateUtils
					.getStringDateShort(hashMap.get("ctime").toString()));
			// A head of "null" or "nopic.png" falls back to the default avatar. Any other value is
			// appended to a fixed base address and loaded through ImageLoader.
			String head = hashMap.get("head").toString();
			if (!("null".equals(head))
					&& !("nopic.png".equals(head))) {
				head = "http://www.comment-host.example/lexiaobao/" + head;
				mImageLoader.DisplayImage(head, holder.shareUserImage,
						false);
			} else {
				holder.shareUserImage
						.setImageResource(R.drawable.default_avatar);
			}
			Log.v("ShareCommentList", "head : " + head);

			LinearLayout commlayout = (LinearLayout) convertView
					.findViewById(R.id.shareCommentDetail);
			// Replies and the expand button of the row this view showed before are dropped.
			commlayout.removeAllViews();
			commlayout.setVisibility(View.VISIBLE);
			Log.v("ShareCommentList", "array.length : " + replies.length());
			android.widget.LinearLayout.LayoutParams lp_text = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.FILL_PARENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
					0.0F);
			lp_text.setMargins(5, 1, 1, 1);
			// only the first three replies are shown, the rest on expand
			for (int i = 0; i < replies.length(); i++) {
				JSONObject hotreview;
				try {
					hotreview = new JSONObject(replies.opt(i).toString());
					TextView reviewsText = new TextView(mContext);
					reviewsText.setText((new StringBuilder(
							String.valueOf(hotreview.getString("nickname"))))
							.append(" 回复： ")
							.append(hotreview.getString("content"))
							.toString());
					reviewsText.setTextColor(Color.rgb(128, 128, 128));
					reviewsText.setLayoutParams(lp_text);
					reviewsText.setPadding(5, 10, 1, 10);
					commlayout.addView(reviewsText);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The loop stops after index 2, so at most three replies are added here. With 5
				// replies, entries 0 to 2 show now and 3 to 4 only after expand.
				if (i == 2)
					break;
			}
			// More than three replies adds the expand image, tagged with the array for
			// expandListener. One to three replies shows them with no image. None hides the whole
			// area, and the next bind makes it visible again.
			if (replies.length() > 3) {
				ImageView expand = new ImageView(mContext);
				expand.setImageResource(R.drawable.rank_btnexpand);
				expand.setLayoutParams(lp_text);
				expand.setScaleType(ImageView.ScaleType.CENTER_CROP);
				expand.setTag(replies);
				expand.setOnClickListener(expandListener);
				commlayout.addView(expand);
			} else if (replies.length() == 0) {
				commlayout.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	class ViewHolder {
		ImageView shareUserImage;
		TextView commUserCaption;
		TextView commentDate;
		TextView shareComment;
		TextView answerCount;
		TextView shareAnswer;

	}

	/**
	 * Callback for the host. onPrepareEdit comes from the adapter's own onClick, and
	 * onPrepareReplyEdit comes from a row's reply button with that comment's id.
	 */
	public interface ShareAnswerListener {

		public void onPrepareEdit();

		public void onPrepareReplyEdit(int id);

	}

}
