/*
 * Builds the headset advice dialog. The builder stores two button labels and their listeners, and
 * create() inflates R.layout.custom_headset_layout and hands each button to
 * CustomDialog.Builder.bindButton. The buttons therefore follow the same rules as in CustomDialog:
 * hidden without text, and dismissing the dialog when they have no listener.
 */
package com.letv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorrobex.A6961908129125.R;

/**
 * The recording screen's advice to plug in a headset. The text is the layout's own; the two
 * buttons take the caller's labels and listeners. Built with {@link Builder}.
 */
public class CustomHeadsetDialog extends Dialog {

	public CustomHeadsetDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context mContext;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		private DialogInterface.OnClickListener mPositiveButtonClickListener;
		private DialogInterface.OnClickListener mNegativeButtonClickListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			mPositiveButtonText = positiveButtonText;
			mPositiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			mNegativeButtonText = negativeButtonText;
			mNegativeButtonClickListener = listener;
			return this;
		}

		public CustomHeadsetDialog create() {
			final CustomHeadsetDialog dialog = new CustomHeadsetDialog(mContext, R.style.Dialog);
			// No text in the layout is changed here. Only the two buttons are looked up by id;
			// this layout must contain both, because bindButton uses the button without a null
			// check.
			View layout = LayoutInflater.from(mContext).inflate(R.layout.custom_headset_layout, null);
			CustomDialog.Builder.bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), mPositiveButtonText,
					mPositiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			CustomDialog.Builder.bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), mNegativeButtonText,
					mNegativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
