/*
 * Base fragment that gives subclasses a context, a StoreBox-backed LePreferences, DroidParts view
 * injection and a reusable loading dialog. onCreate fills mContext and mLePreferences, so both are
 * null before it runs. onCreateView calls the three-argument overload, which subclasses override
 * to inflate their layout, then injects the returned view into annotated fields and sets the
 * injected flag.
 */
package com.letv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.A6961908129125.R;
import com.letv.util.LePreferences;
import com.letv.widget.LoadingDialog;

import net.orange_box.storebox.StoreBox;

import org.droidparts.Injector;

public class BaseFragment extends Fragment implements View.OnClickListener {
	protected LePreferences mLePreferences;
	protected Context mContext;
	private String strContent;
	private boolean injected;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mLePreferences = StoreBox.create(mContext, LePreferences.class);
	}

	/**
	 * Removes the stored baby, parent and device entries one by one; it does nothing when onCreate
	 * has not yet created the preferences.
	 */
	public void clearLePreferences() {
		if (mLePreferences != null) {
			mLePreferences.removeBabyBirthday();
			mLePreferences.removeBabyGender();
			mLePreferences.removeBabyHeadImage();
			mLePreferences.removeBabyId();
			mLePreferences.removeBabyName();
			mLePreferences.removeDeviceVersion();
			mLePreferences.removeMac();
			mLePreferences.removeParentCallname();
			mLePreferences.removeParentHeadImage();
			mLePreferences.removeParentId();
			mLePreferences.removeParentNickname();
			mLePreferences.removeSNO();
			mLePreferences.removeTelephone();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = onCreateView(savedInstanceState, inflater, container);
		Injector.inject(view, this);
		injected = true;
		return view;
	}

	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater,
							 ViewGroup container) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public final boolean isInjected() {
		return injected;
	}


	@Override
	public void onClick(View v) {
	}

	/**
	 * Creates the dialog lazily and reuses it while it exists. The dialog is not shown once the
	 * activity is finishing, and any exception is swallowed, including the one raised when the
	 * fragment has no activity.
	 */
	public void showloading(String content) {
		strContent = content;
		try {
			if (loadingDialog == null) {
				loadingDialog = createDialg();
			}
			if (loadingDialog != null) {
				loadingDialog.setDialogContent(strContent);
				if (!getActivity().isFinishing()) {
					loadingDialog.show();

				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Dropping the reference makes the next showloading build a fresh dialog.
	 */
	public void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
		}
	}
	private LoadingDialog createDialg() {
		LoadingDialog dialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
