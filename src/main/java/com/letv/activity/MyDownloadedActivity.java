/*
 * Shows the device's downloads on two swipeable pages and lets the user select entries and cancel
 * them on the device. Page 0 holds a CompleteDownloadFragment built with true, and page 1 one
 * built with false. The tab buttons and page swipes keep each other in sync through setCurrentItem
 * and performClick. The edit button shows the bottom bar and switches the current page's fragment
 * into select mode. Delete asks for confirmation, then starts one async cancel request per
 * selected episode and removes each one from the list when its request succeeds.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.enums.SelectionMode;
import com.letv.fragment.OnFragmentVisibilityChangeListener;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

public class MyDownloadedActivity extends BaseActivity {

	@InjectView(id = R.id.completeDownloadedButton)
	private Button mCompleteDownloadBtn;
	@InjectView(id = R.id.uncompleteDownloadedButton)
	private Button mUnCompleteDownloadBtn;
	@InjectView(id = R.id.bottomButtons)
	private View mbuttonView;

	/**
	 * Inverted flag: true means the next press of the select-all button selects everything. Each
	 * press flips it first, so the first press sets it to false and selects all.
	 */
	private boolean selectAllButtonState = true;

	private DownloadPagerAdapter mDownloadAdatper;
	@InjectView(id = R.id.viewPager)
	public ViewPager viewPager;
	/**
	 * True while the bottom bar is shown and select mode is on; the select-all handler passes it
	 * back to the fragment.
	 */
	public boolean mVisible;
	/**
	 * Shared by every async callback of one delete batch, so only one toast appears per batch.
	 */
	private boolean mToastHasShowed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_downloaded_layout);
		setTitle("\u8bbe\u5907\u4e0b\u8f7d");
		initView();

	}

	private void initView() {
		// Starts with the edit bar hidden to match mVisible being false.
		mbuttonView.setVisibility(View.GONE);
		mVisible = false;
		mUprightButton.setBackgroundResource(R.drawable.pen);
		mUprightButton.setText("编辑");
		mUprightButton.setClickable(true);
		mUprightButton.setVisibility(View.VISIBLE);
		mUprightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mVisible = !mVisible;
				if (mVisible) {
					mbuttonView.setVisibility(View.VISIBLE);
				} else {
					mbuttonView.setVisibility(View.GONE);
				}
				// getRegisteredFragment finds a fragment only after instantiateItem has run for
				// that position and before destroyItem removes it.
				CompleteDownloadFragment cdFragment = (CompleteDownloadFragment) mDownloadAdatper
						.getRegisteredFragment(viewPager.getCurrentItem());
				cdFragment.activateSelectMode(mVisible);
			}

		});
		// The edit listener above reads mDownloadAdatper only when clicked, so creating the
		// adapter after it is fine.
		mDownloadAdatper = new DownloadPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mDownloadAdatper);
		// Initial tab styling marks page 0 as selected, matching the pager's starting item.
		mCompleteDownloadBtn.setBackgroundResource(R.drawable.push_tab_left_btn_sel);
		mCompleteDownloadBtn.setTextColor(getResources().getColor(R.color.white_color));
		mUnCompleteDownloadBtn.setBackgroundResource(R.drawable.push_tab_right_btn);
		mUnCompleteDownloadBtn.setTextColor(getResources().getColor(R.color.setting_top_background));
		mCompleteDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the page really changes, onPageSelected calls performClick back into this
				// handler. There, setCurrentItem targets the page already shown, so ViewPager
				// fires no further selection and the loop stops.
				viewPager.setCurrentItem(0);
				mCompleteDownloadBtn.setBackgroundResource(R.drawable.push_tab_left_btn_sel);
				mCompleteDownloadBtn.setTextColor(getResources().getColor(R.color.white_color));
				mUnCompleteDownloadBtn.setBackgroundResource(R.drawable.push_tab_right_btn);
				mUnCompleteDownloadBtn.setTextColor(getResources().getColor(R.color.setting_top_background));
			}
		});

		mUnCompleteDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
				// Moves focus from the first tab to the second before restyling both.
				mCompleteDownloadBtn.clearFocus();
				mUnCompleteDownloadBtn.requestFocus();
				mCompleteDownloadBtn.setBackgroundResource(R.drawable.push_tab_left_btn);
				mUnCompleteDownloadBtn.setBackgroundResource(R.drawable.push_tab_right_btn_sel);
				mCompleteDownloadBtn.setTextColor(getResources().getColor(R.color.setting_top_background));
				mUnCompleteDownloadBtn.setTextColor(getResources().getColor(R.color.white_color));
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// instantiateItem returns the fragment already added for this position, and
				// registers it, rather than making a new one. The cast requires that fragment to
				// implement the visibility listener.
				OnFragmentVisibilityChangeListener fragment = (OnFragmentVisibilityChangeListener) mDownloadAdatper
						.instantiateItem(viewPager, position);
				if (fragment != null) {
					fragment.fragmentBecameVisible();
				}

				// Reuses the tab click handlers so a swipe restyles the tabs just as a tap would.
				switch (position) {
				case 0:
					mCompleteDownloadBtn.performClick();
					break;
				case 1:
					mUnCompleteDownloadBtn.performClick();
					break;
				default:
					break;
				}
			}
		});

		// The select-all, cancel and delete buttons all live inside the bottom bar view.
		final Button selectButton = (Button) mbuttonView.findViewById(R.id.selectAllButton);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: starting from true, the first press gives false, shows the deselect
				// label and selects all. The second press gives true and deselects all.
				selectAllButtonState = !selectAllButtonState;
				CompleteDownloadFragment cdFragment = (CompleteDownloadFragment) mDownloadAdatper
						.getRegisteredFragment(viewPager.getCurrentItem());
				if (!selectAllButtonState) {
					selectButton.setText(getString(R.string.control_button_deselectall));
					// Re-enables select mode with the current mVisible before selecting, so the
					// fragment shows selection state.
					cdFragment.activateSelectMode(mVisible);
					cdFragment.setSelectionMode(SelectionMode.SELECT_ALL);
				} else {
					selectButton.setText(getString(R.string.control_button_selectall));
					cdFragment.setSelectionMode(SelectionMode.DESELECT_ALL);
				}
			}
		});
		Button cancelButton = (Button) mbuttonView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompleteDownloadFragment cdFragment = (CompleteDownloadFragment) mDownloadAdatper
						.getRegisteredFragment(viewPager.getCurrentItem());
				// Hides the bar and clears mVisible, so the next edit press turns select mode back
				// on.
				mbuttonView.setVisibility(View.GONE);
				mVisible = false;
				cdFragment.activateSelectMode(false);
				cdFragment.setSelectionMode(SelectionMode.NONE);
			}
		});

		Button deleteButton = (Button) mbuttonView.findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CompleteDownloadFragment currentFragment = (CompleteDownloadFragment) mDownloadAdatper
						.getRegisteredFragment(viewPager.getCurrentItem());
				// size counts every stored key, including ones whose value is false. The confirm
				// loop below skips those entries.
				if (currentFragment.getSelectedIds().size() != 0) {
					CustomDialog.Builder cdb = new CustomDialog.Builder(MyDownloadedActivity.this);
					cdb.setTitle("\u5220\u9664\u63d0\u793a");
					cdb.setMessage("\u786e\u5b9a\u5220\u9664\u5417\uff1f");
					cdb.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					cdb.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    List<CompleteDownloadFragment.DownloadedEpisode> selectedDownloads = new ArrayList<CompleteDownloadFragment.DownloadedEpisode>();
						    // Looks the fragment up again when the user confirms, using the page
						    // shown at that moment.
						    final CompleteDownloadFragment cdFragment = (CompleteDownloadFragment) mDownloadAdatper
							    .getRegisteredFragment(viewPager.getCurrentItem());
						    SparseBooleanArray checkedItems = cdFragment.getSelectedIds();
						    // Cleared before the batch starts so the first response of this delete
						    // can show its toast.
						    mToastHasShowed = false;
						    for (int i = 0, checkedItemsCount = checkedItems
							    .size(); i < checkedItemsCount; i++) {
							// The key is the adapter position of the checked row; a null item at
							// that position is skipped.
							int position = checkedItems.keyAt(i);
							if (checkedItems.valueAt(i)) {
							    CompleteDownloadFragment.DownloadedEpisode de = cdFragment.mCompletedDownloadAdapter.getItem(position);
							    if (de != null) {
								selectedDownloads.add(de);
							    }
							}
						    }

						    // Ask the device to cancel each selected download; remove it from the list on success
						    for (int i = 0; i < selectedDownloads.size(); i++) {
							// Kept final because the async callbacks below capture this episode
							// and its id.
							final CompleteDownloadFragment.DownloadedEpisode downloadedEpisode = selectedDownloads
							    .get(i);
							// EpisodeId is narrowed to int for the request.
							final int episodeId = (int) downloadedEpisode.EpisodeId;
							// One task per episode, so responses can arrive in any order and each
							// removes only its own episode.
							new CustomAsyncTask(MyDownloadedActivity.this,
							    new IAsyncTask() {

								@Override
								public void onRecieveData(
								    Activity activity,
								    ResponseResult result) {
								    // Only the first response of this delete to get here shows
								    // result.data; the flag is cleared when the next delete starts.
								    if (!mToastHasShowed) {
									mToastHasShowed = true;
									Toast.makeText(
									    getApplicationContext(),
									    result.data,
									    Toast.LENGTH_SHORT)
									    .show();
								    }
								    // On failure the episode stays in the list; the toast may
								    // still show the message text.
								    if (result.isSuccess()) {
									cdFragment.mCompletedDownloadAdapter
									    .remove(downloadedEpisode);
								    }
								}

								@Override
								public ResponseResult doInbackground(
								    Activity activity) {
								    // Sends the cancel for this single episode, identified by the
								    // device serial from Tools.getSNO and episodeId. The trailing
								    // -1 arguments are passed as they stand.
								    return HttpUtils
									.operateDevice(
									    Tools.getSNO(activity),
									    "YOUR_SERVICE_KEY",
									    "download",
									    "cancel",
									    episodeId,
									    -1,
									    -1,
									    -1);
								}
							    }).execute();
						    }
						    // The dialog closes at once, without waiting for any request to
						    // finish.
						    dialog.dismiss();
						}
					});
					cdb.create().show();

				} else {
					// Shown when the fragment reports no selection entries at all.
					showToast(MyDownloadedActivity.this, "\u672a\u9009\u4e2d\u4efb\u4f55\u6761\u76ee!");
				}
			}
		});
	}

	/**
	 * Pager adapter that also records each live fragment by position, so the click handlers can
	 * reach the current page's fragment.
	 */
	private class DownloadPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Maps pager position to its live fragment. It is filled in instantiateItem and emptied in
		 * destroyItem.
		 */
		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

		public DownloadPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			CompleteDownloadFragment fragment = null;
			switch (pos) {
			case 0:
				// The boolean passed to newInstance is the only thing that differs between the two
				// pages.
				fragment = CompleteDownloadFragment.newInstance(true);
				break;
			case 1:
				fragment = CompleteDownloadFragment.newInstance(false);
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at two pages, matching the two tab buttons and the two cases in getItem.
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Calls super first so the fragment is one the FragmentManager actually holds, then
			// records it.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Unregisters the fragment before the superclass detaches it, so lookups never return
			// a destroyed page.
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		/**
		 * Returns null for a position that is not currently instantiated.
		 */
		public Fragment getRegisteredFragment(int position) {
			return registeredFragments.get(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
