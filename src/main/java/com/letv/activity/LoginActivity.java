package com.letv.activity;

import android.os.Bundle;

import com.dorrobex.A6961908129125.R;

/**
 * Logging in to the app's server.
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		setTitle("登录");
	}
}
