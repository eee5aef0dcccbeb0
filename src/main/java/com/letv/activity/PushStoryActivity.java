/*
 * Hosts a ViewPager with a single PushStoryListlFragment and turns the inherited top-right button
 * into a search entry. onCreate sets the layout and title, then calls initView, which builds the
 * fragment list, wires the adapter and selects page 0. The search click opens SearchStoryActivity
 * with the fixed "type" extra "cartoon" and an alpha slide transition. MyOnPageChangeListener
 * records the selected page in currIndex, and changePage swaps the two tab buttons' backgrounds
 * and text colours for index 0 or 1.
 */
package com.letv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.dorrobex.A6961908129125.R;
import com.letv.adapter.MyFragmentPagerAdapter;
import com.letv.fragment.PushStoryListlFragment;

import java.util.ArrayList;

import org.droidparts.annotation.inject.InjectView;

/**
 * 故事精选（介绍页）
 * 
 * @category PushStoryActivity extends BaseActivity
 */
public class PushStoryActivity extends BaseActivity implements View.OnClickListener{
	@InjectView(id = R.id.push_story_viewPager)
	private ViewPager push_story_viewPager;
	private Button push_story_findbtn;
	private Button push_story_selectedbtn;
	/**
	 * Index of the page last reported by MyOnPageChangeListener; it starts at 0 to match
	 * setCurrentItem(0).
	 */
	private int currIndex = 0;
	int sliderlen;
	private ScrollView sv;
	private ArrayList<Fragment> fragmentList;
	private ScrollView jxsv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_stroy_layout);
		setTitle("故事精选");
		initView();
	}

	private void initView() {
		
		// The adapter receives a one-element list, so the pager has exactly one page and 0 is its
		// only valid item index.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new PushStoryListlFragment());
		push_story_viewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));// fragment的适配器
		push_story_viewPager.setCurrentItem(0);
		mUprightButton.setBackgroundResource(R.drawable.ico_search);
		mUprightButton.setText("搜索");

		mUprightButton.setClickable(true);
		// Replaces any earlier listener on the shared top-right button for this screen.
		mUprightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toSearch = new Intent(PushStoryActivity.this, SearchStoryActivity.class);
				toSearch.putExtra("type", "cartoon");
				startActivity(toSearch);
				overridePendingTransition(R.anim.push_left_in_alpha, R.anim.push_left_out_alpha);
			}
		});
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			currIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Case 0 gives the left tab its selected background with white text and the right tab its
	 * plain background with black text. Case 1 is the mirror image, and any other index leaves
	 * both buttons unchanged.
	 */
	private void changePage(int i) {
		switch (i) {
		case 0:
			push_story_findbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.push_tab_left_btn_sel));
			push_story_selectedbtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.push_tab_right_btn));
			push_story_findbtn.setTextColor(getResources().getColor(R.color.white_color));
			push_story_selectedbtn.setTextColor(getResources().getColor(R.color.black_color));
			break;
		case 1:
			push_story_findbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.push_tab_left_btn));
			push_story_selectedbtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.push_tab_right_btn_sel));
			push_story_findbtn.setTextColor(getResources().getColor(R.color.black_color));
			push_story_selectedbtn.setTextColor(getResources().getColor(R.color.white_color));
			break;

		default:
			break;
		}
	}

	/**
	 * Required by View.OnClickListener; clicks routed here do nothing.
	 */
	@Override
	public void onClick(View v) {
	}

}
