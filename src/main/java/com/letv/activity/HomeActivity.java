package com.letv.activity;

import android.os.Bundle;

import com.dorrobex.A6961908129125.R;

/**
 * The home screen.
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		setTitle(getString(R.string.app_name));
	}
}
