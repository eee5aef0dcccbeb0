/*
 * Gives the app's screens a title bar above their own layout, shared account storage, toasts and
 * one loading dialog. onCreate sets up the context, the LePreferences store and the pressed
 * animation, so subclasses must call super.onCreate first. setContentView inflates the title bar,
 * adds the screen's layout beneath it and then injects the @InjectView fields.
 * setContentViewWithoutInject does the same without injection. showloading and dismissLoading
 * share one dialog field.
 */
package com.letv.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.util.LePreferences;
import com.letv.widget.LoadingDialog;

import net.orange_box.storebox.StoreBox;

import org.droidparts.Injector;

/**
 * Base of the app's screens: a title bar (mTitleText and the right-hand mUprightButton) above the
 * screen's own layout, the StoreBox preferences, toasts and the loading dialog.
 */
public class BaseActivity extends FragmentActivity {
	protected Context mContext;
	/**
	 * Set in onCreate; it is null in any subclass code that runs before super.onCreate.
	 */
	protected LePreferences mLePreferences;
	protected Animation mPressedAnimation;
	protected TextView mTitleText;
	protected Button mUprightButton;
	private View mTitleView;
	private LoadingDialog loadingDialog;

	/**
	 * Lets a screen hear that the user cancelled its loading dialog.
	 */
	public interface CancelLoadingDialogListener {
		void onCancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// StoreBox builds the LePreferences implementation that the screens use to read and write
		// the account's saved data.
		mLePreferences = StoreBox.create(this, LePreferences.class);
		mPressedAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_pressed);
	}

	/**
	 * Shows the layout under the title bar, then sets the @InjectView fields from it.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The views must exist before injection, because Injector looks them up in the content
		// view. Injecting first would leave the fields null.
		setContentViewWithoutInject(layoutResID);
		Injector.inject(this);
	}

	public void setContentViewWithoutInject(int layoutResID) {
		// The title layout's root must be a LinearLayout because of the cast. The screen's layout
		// is added to it as a child.
		LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tittle_layout, null);
		// Attached after the title bar, so the screen's layout sits below it.
		LayoutInflater.from(this).inflate(layoutResID, root, true);
		super.setContentView(root);
		mTitleView = root.findViewById(R.id.title_layout);
		mTitleText = (TextView) root.findViewById(R.id.nav_title);
		mUprightButton = (Button) root.findViewById(R.id.title_btn);
	}

	/**
	 * Before setContentView, mTitleText is null and only the window's own title changes.
	 */
	public void setTitle(String title) {
		if (mTitleText != null) {
			mTitleText.setText(title);
		}
		super.setTitle(title);
	}

	public void hideTitleView() {
		if (mTitleView != null) {
			mTitleView.setVisibility(View.GONE);
		}
	}

	public void showToast(final Context context, final String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public void showToastLong(final Context context, final String text) {
		toast(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * Posting to the main looper lets background threads ask for a toast. Even on the main thread,
	 * the toast shows only after the current message has finished.
	 */
	private void toast(final Context context, final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	/**
	 * One dialog is reused; only its text changes between calls. It is not shown while the
	 * activity is finishing, and any exception from building or showing it is swallowed.
	 */
	public void showloading(String content) {
		try {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this, R.style.LoadingDialog);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.setDialogContent(content);
			if (!isFinishing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
		}
	}

	public void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				// Clearing the field makes the next showloading build a new dialog.
				loadingDialog = null;
			}
		} catch (Exception e) {
		}
	}
}
