/*
 * Shows my_recordings_layout below BaseActivity's title bar, titled from a string resource; the
 * screen has no other behaviour.
 */
package com.letv.activity;

import android.os.Bundle;

import com.dorrobex.A6961908129125.R;

/**
 * A titled screen; the app gives it no more.
 */
public class MyRecordingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_recordings_layout);
		setTitle(getString(R.string.title_activity_my_recordings));
	}
}
