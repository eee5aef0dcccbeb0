/*
 * Builds the app's prompt dialogs from a fluent builder: the setters only store texts and
 * listeners, and create() inflates R.layout.dialog, fills or hides each view, wires both buttons
 * through bindButton and sets the layout as the dialog's content. The builder keeps the input
 * field of the last dialog it created, and getEditText reads that field, so it is only meaningful
 * after create() and refers only to that latest dialog.
 */
package com.letv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;

/**
 * The app's prompt dialog: a title, a message (or, when no message is set, an input field) and up
 * to two buttons. Built with {@link Builder}.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Collects the dialog's texts and button listeners; {@link #create()} lays them out. A button
	 * whose text was never set is hidden. A button without a listener just dismisses the dialog.
	 */
	public static class Builder {
		private final Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		private DialogInterface.OnClickListener mPositiveButtonClickListener;
		private DialogInterface.OnClickListener mNegativeButtonClickListener;
		/**
		 * Set by each create(). A second create() points it at the new dialog's field, so
		 * getEditText no longer reads the first dialog.
		 */
		private EditText mEditText;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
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

		/**
		 * The text typed into the input field of a dialog built without a message; "" before
		 * create() or when the dialog has a message.
		 */
		public String getEditText() {
			if (mEditText == null || mEditText.getVisibility() != View.VISIBLE) {
				return "";
			}
			return mEditText.getText().toString();
		}

		public CustomDialog create() {
			// Every dialog uses the R.style.Dialog theme. The setters are read only here, so a
			// setter called after create() does not change a dialog already built.
			final CustomDialog dialog = new CustomDialog(mContext, R.style.Dialog);
			View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog, null);
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			if (mTitle != null) {
				titleView.setText(mTitle);
			} else {
				titleView.setVisibility(View.GONE);
			}
			TextView messageView = (TextView) layout.findViewById(R.id.message);
			mEditText = (EditText) layout.findViewById(R.id.input);
			// The message and the input field exclude each other. Any non-null message, even an
			// empty one, hides the input; only a null message shows it.
			if (mMessage != null) {
				messageView.setText(mMessage);
				mEditText.setVisibility(View.GONE);
			} else {
				messageView.setVisibility(View.GONE);
				mEditText.setVisibility(View.VISIBLE);
			}
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), mPositiveButtonText,
					mPositiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), mNegativeButtonText,
					mNegativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Shows the button with its text and hands its click to the listener as which, or only
		 * dismisses the dialog when there is no listener; a button with no text is hidden.
		 */
		static void bindButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only a null text hides the button. An empty string still shows it, blank.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is set, the click does not dismiss the dialog; the listener
					// must close it if it should close.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
