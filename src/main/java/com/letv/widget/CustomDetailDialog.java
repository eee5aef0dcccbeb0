package com.letv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;

/**
 * The collection's details dialog: a title, the suited ages, the play count, the update time and
 * the introduction, closed with one button. Built with {@link Builder}.
 */
public class CustomDetailDialog extends Dialog {

	public CustomDetailDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context mContext;
		private String mTitle;
		private String mFitAges;
		private String mPlayTimes;
		private String mUpdateTime;
		private String mStoryAbs;
		private String mNegativeButtonText;
		private DialogInterface.OnClickListener mNegativeButtonClickListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setFitAges(String fitAges) {
			mFitAges = fitAges;
			return this;
		}

		public Builder setPlayTimes(String playTimes) {
			mPlayTimes = playTimes;
			return this;
		}

		public Builder setUpdateTime(String updateTime) {
			mUpdateTime = updateTime;
			return this;
		}

		public Builder setStoryAbs(String storyAbs) {
			mStoryAbs = storyAbs;
			return this;
		}

		/**
		 * The close button. An empty text keeps the layout's own label.
		 */
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			mNegativeButtonText = negativeButtonText;
			mNegativeButtonClickListener = listener;
			return this;
		}

		public CustomDetailDialog create() {
			final CustomDetailDialog dialog = new CustomDetailDialog(mContext, R.style.Dialog);
			View layout = LayoutInflater.from(mContext).inflate(R.layout.detail_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(mTitle);
			((TextView) layout.findViewById(R.id.tv_fitage)).setText(mFitAges);
			((TextView) layout.findViewById(R.id.tv_playtimes)).setText(mPlayTimes);
			((TextView) layout.findViewById(R.id.tv_updatetime)).setText(mUpdateTime);
			((TextView) layout.findViewById(R.id.tv_abstract)).setText(mStoryAbs);
			Button closeButton = (Button) layout.findViewById(R.id.negativeButton);
			if (mNegativeButtonText != null && mNegativeButtonText.length() > 0) {
				closeButton.setText(mNegativeButtonText);
			}
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mNegativeButtonClickListener != null) {
						mNegativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
