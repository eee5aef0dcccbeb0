/*
 * Shows a paged list of downloaded episodes, either the finished ones or the unfinished ones,
 * depending on the boolean that newInstance puts in the arguments. getData fetches one page
 * through CustomAsyncTask and HttpUtils.getDownloadList. parseResponse turns the JSON reply into
 * DownloadedEpisode objects and appends them to mEpisodeList. CompletedDownloadAdapter draws that
 * same list object, so the fragment and the adapter share one list. Stopping a scroll at the last
 * row loads the next page, and fragmentBecameVisible clears the rows and starts again at page 1.
 * While the fragment is started, EventBus download events update or remove rows, and the hosting
 * activity drives a checkbox selection that is keyed by row position.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.bumptech.glide.Glide;
import com.letv.enums.SelectionMode;
import com.letv.event.OnDownloadStateChangeEvent;
import com.letv.fragment.BaseFragment;
import com.letv.fragment.OnFragmentVisibilityChangeListener;
import com.letv.task.BaseViewHolder;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.LeXiaoBaoLog;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.KenBurnsView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own ListView's scrolling to load more pages and to the visibility callback to
 * reload. The item click handler and the getData task cast the activity to MyDownloadedActivity.
 */
public class CompleteDownloadFragment extends BaseFragment implements AbsListView.OnScrollListener, OnFragmentVisibilityChangeListener {

    private static final String TAG = CompleteDownloadFragment.class.getSimpleName();

    private ListView mCompletedListView;

    public CompletedDownloadAdapter mCompletedDownloadAdapter;

    private TextView mResourceDescriptiponTextView;

    /**
     * Created once in onActivityCreated and handed to the adapter, which reads and changes this
     * same object.
     */
    private List<DownloadedEpisode> mEpisodeList;

    /**
     * Replaced in onCreateView by the "msg" argument. It chooses the click action, the filter
     * value sent to the server (1 or -1) and how each row is drawn.
     */
    private boolean mCompletedDownloaded = true;

    /**
     * Set by onScroll when the last adapter row is on screen, and consumed by
     * onScrollStateChanged.
     */
    private boolean mIsLastRow = false;

    /**
     * Next page number to request. It starts at 1, goes up by one after each reply that adds rows,
     * and goes back to 1 on reload.
     */
    private int mLastPage = 1;

    private final Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.complete_download_layout, container, false);

        mCompletedListView = (ListView)v.findViewById(R.id.listView1);
        mCompletedListView.setOnScrollListener(this);
        // A click either opens or restarts the episode, or toggles the row's checkbox, depending
        // on the activity's mVisible flag.
        mCompletedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DownloadedEpisode dItem = (DownloadedEpisode)parent.getItemAtPosition(position);

                final MyDownloadedActivity mda = (MyDownloadedActivity)getActivity();
                if (!mda.mVisible) {
                    if (mCompletedDownloaded) {

                        // The detail request needs the collection id as an int, so the parentid
                        // string stored by parseResponse is parsed here.
                        final int storyId = Integer.parseInt(dItem.CollectionId);
                        final Intent intent = new Intent(getActivity(), StoryDetailActivity.class);
                        intent.putExtra("name",dItem.Title);
                        intent.putExtra("id",dItem.CollectionId);
                        intent.putExtra("episodeId",dItem.EpisodeOrder);
                        // The intent is filled in two stages: name, id and episode order now, and
                        // the detail fields when the request returns. The detail screen therefore
                        // opens only after a successful reply.
                        new CustomAsyncTask(getActivity(), new IAsyncTask() {

                            @Override
                            public void onRecieveData(Activity activity, ResponseResult result) {
                                // Loading is dismissed first, so it also ends on a failed reply or
                                // a JSON error.
                                mda.dismissLoading();
                                JSONObject jsonObject;
                                try {
                                    if (result.isSuccess()) {
                                        jsonObject = new JSONObject(result.data);
                                        intent.putExtra("sumhit",jsonObject.getString("sumhit"));
                                        intent.putExtra("sumcount",jsonObject.getString("sumcount"));
                                        intent.putExtra("agemin",jsonObject.getString("agemin"));
                                        intent.putExtra("agemax",jsonObject.getString("agemax"));
                                        intent.putExtra("ctime",jsonObject.getString("ctime"));
                                        intent.putExtra("sort",jsonObject.getString("sort"));
                                        intent.putExtra("content",jsonObject.getString("content"));
                                        // Only one picture extra is added, each prefixed with
                                        // Config.url: pic1 when it is present, otherwise pic2.
                                        // With neither, no picture extra is set.
                                        if(!jsonObject.isNull("pic1")){
                                            intent.putExtra("pic1",Config.url+jsonObject.getString("pic1"));
                                        }else if(!jsonObject.isNull("pic2")){
                                            intent.putExtra("pic2",Config.url+jsonObject.getString("pic2"));
                                        }

                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public ResponseResult doInbackground(Activity activity) {
                                // doInbackground runs off the UI thread, so the loading view is
                                // shown through runOnUiThread.
                                activity.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        mda.showloading("");
                                    }
                                });
                                return HttpUtils.getCollectionDetail(
                                        Tools.getSNO(activity),
                                        storyId,
                                        "YOUR_API_TOKEN");
                            }
                        }).execute();
                    } else {
                        // For an unfinished download, a click asks the server to start downloading
                        // this episode, and the reply text is shown as a toast.
                        new CustomAsyncTask(getActivity(), new IAsyncTask() {

                            @Override
                            public void onRecieveData(Activity activity, ResponseResult result) {
                                // The fragment may be detached by the time the reply arrives, so
                                // the toast is shown only while an activity is attached.
                                if (result != null && getActivity() != null) {
                                    Toast.makeText(getActivity(), result.data, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public ResponseResult doInbackground(Activity activity) {
                                return HttpUtils.operateDevice(Tools.getSNO(activity),"YOUR_API_TOKEN", "download", "start",
                                    (int)dItem.EpisodeId, -1, -1, -1);
                            }
                        }).execute();
                    }
                } else {
                    // Changing the checkbox fires its listener set in getView, which records or
                    // drops this position in the adapter's selection.
                    DownloadedViewHolder dvh = (DownloadedViewHolder)view.getTag();
                    boolean currentState = dvh.SelectedBox.isChecked();
                    currentState = currentState ? false : true;
                    dvh.SelectedBox.setChecked(currentState);
                }

            }
        });
        // The indicator stays up until the first getData reply, whose handler dismisses it whether
        // or not the request succeeded.
        showloading("");

        mResourceDescriptiponTextView = (TextView)v.findViewById(R.id.resourceDescriptiponTextView);
        // Read from the bundle that newInstance sets. A bundle without the key gives false, which
        // selects the unfinished list.
        mCompletedDownloaded = getArguments().getBoolean("msg");
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so download events that
        // arrive while it is stopped never reach the rows.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnDownloadStateChangeEvent event) {
        // The event's resource id is compared with each row's EpisodeId. The adapter exists only
        // after onActivityCreated has run.
        mCompletedDownloadAdapter.updateEpisode(event.getResourceId(), event.getDownloadState().getValue());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and the adapter are built only the first time. Later calls only request data.
        if (mEpisodeList == null) {
            mEpisodeList = new ArrayList<DownloadedEpisode>();
            mCompletedDownloadAdapter =  new CompletedDownloadAdapter(getActivity(), R.layout.listitem_download, mEpisodeList);
            mCompletedListView.setAdapter(mCompletedDownloadAdapter);
        }
        // Every getData call in this class passes true for forceFromInternet.
        getData(true);
    }

    private void getData(final boolean forceFromInternet) {
        // The page is fixed when the request starts; a reply for a page that another reply has
        // already added, or that a reload has since reset, is dropped.
        final int page = mLastPage;
        new CustomAsyncTask(getActivity(), new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // Example: two scroll stops both request page 2. The first reply appends rows and
                // moves mLastPage to 3, so the second reply, still tagged 2, is ignored.
                // dismissLoading runs for every reply.
                if (result.isSuccess() && page == mLastPage) {
                    parseResponse(result.data);
                }
                dismissLoading();
            }
            @Override
            public ResponseResult doInbackground(Activity activity) {
                MyDownloadedActivity downloadedActivity = (MyDownloadedActivity)activity;
                // The completed flag is sent as 1 for finished downloads and -1 otherwise, with a
                // page size of 10.
                return HttpUtils.getDownloadList(Tools.getSNO(activity),
                    getCompletedFlag() ? 1 : -1, 10, page, "YOUR_API_TOKEN", forceFromInternet);
            }
        }).execute();
    }

    public boolean getCompletedFlag() {
        return mCompletedDownloaded;
    }

    /**
     * GONE hides the empty-state text and also frees the space it takes in the layout.
     */
    public void displayResourceDescription(boolean isVisible) {
        if (isVisible) {
            mResourceDescriptiponTextView.setVisibility(View.VISIBLE);
        } else {
            mResourceDescriptiponTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one page of rows. The reply needs total, current_page, last_page and data at the top
     * level. A missing or wrongly typed key throws JSONException, which is printed. Items added
     * before the failure stay in the list, but the refresh and the page increment are skipped.
     */
    public void parseResponse(String data) {
        LeXiaoBaoLog.e(TAG, data);
        final JSONObject jsonObject;
        DownloadedEpisode newItem;
        JSONObject episodeObject;
        JSONObject innerObject;
        try {
            jsonObject = new JSONObject(data);
            int totalCount = jsonObject.getInt("total");
            // These two values are read and not kept, but reading them still requires both keys to
            // be present.
            jsonObject.getInt("current_page");
            jsonObject.getInt("last_page");
            // The empty-state text shows only when the server reports zero items and earlier pages
            // loaded nothing, for example total 0 on page 1.
            if (totalCount == 0 && mEpisodeList.size() == 0) {
                displayResourceDescription(true);
            } else {
                displayResourceDescription(false);
            }

            JSONArray jsonarray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonarray.length(); i++) {
                newItem = new DownloadedEpisode();
                episodeObject = jsonarray.getJSONObject(i);
                // The status comes from the key "staus" on the outer entry. Every other field
                // comes from its nested episode object.
                newItem.DownloadStatus = episodeObject.getInt("staus");
                innerObject = episodeObject.getJSONObject("episode");
                newItem.TimeLength = innerObject.getLong("reslen");
                newItem.Thumbnail = innerObject.getString("cartoon_cover");
                newItem.Title = innerObject.getString("cartoon_name");
                newItem.EpisodeOrder = innerObject.getString("orderid");
                newItem.FileSize = innerObject.getLong("size");
                newItem.PlayedTimes = innerObject.getLong("hit");
                newItem.EpisodeId = innerObject.getLong("id");
                newItem.CollectionId = innerObject.getString("parentid");
                mEpisodeList.add(newItem);

            }
            // An empty data array leaves mLastPage unchanged, so reaching the end again asks for
            // the same page.
            if (jsonarray.length() > 0) {
                if (mLastPage >= 1) {
                    mCompletedDownloadAdapter.notifyDataSetChanged();
                }
                mLastPage++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag travels in the arguments bundle under "msg", which onCreateView reads back.
     */
    public static CompleteDownloadFragment newInstance(boolean isCompleted) {
        CompleteDownloadFragment f = new CompleteDownloadFragment();

        Bundle b = new Bundle();
        b.putBoolean("msg", isCompleted);

        f.setArguments(b);

        return f;
    }

    /**
     * This method and the three that follow forward to the adapter, so they need onActivityCreated
     * to have run first.
     */
    public void activateSelectMode(boolean active) {
        mCompletedDownloadAdapter.activateSelectMode(active);
    }

    public void setSelectionMode(SelectionMode mode) {
        mCompletedDownloadAdapter.setSelectionMode(mode);
    }

    /**
     * Returns the adapter's own array, not a copy. removeSelection later assigns a new array, so a
     * caller holding the old one keeps its entries.
     */
    public SparseBooleanArray getSelectedIds() {
        return mCompletedDownloadAdapter.getSelectedIds();
    }

    public void removeSelection() {
        mCompletedDownloadAdapter.removeSelection();
    }

    /**
     * Extends BaseViewHolder, which supplies the Thumbnail and Position fields that getView sets.
     */
    private class DownloadedViewHolder extends BaseViewHolder {
        public TextView TitleTextView;
        public TextView TimeLengthTextView;
        public TextView FileSizeTextView;
        public TextView PlaytedTimesTextView;
        public CheckBox SelectedBox;
        public ImageView DownloadStateIcon;
        public ImageView PlayTimesIcon;
    }

    /**
     * Wraps the fragment's episode list and keeps a selection by position in mSelectedItemsIds.
     * CheckBoxVisible and SelectMode control how each row's checkbox is drawn.
     */
    public class CompletedDownloadAdapter extends ArrayAdapter<DownloadedEpisode> {
        /**
         * The same object as the fragment's mEpisodeList, so rows appended by parseResponse appear
         * after notifyDataSetChanged.
         */
        public List<DownloadedEpisode> mDownloadedEpisodeList;

        public boolean CheckBoxVisible = false;

        public SelectionMode SelectMode = SelectionMode.NONE;


        /**
         * Maps row position to checked. Only checked positions are stored, so size() gives the
         * count of selected rows.
         */
        private SparseBooleanArray mSelectedItemsIds;

        public CompletedDownloadAdapter(Context context, int textViewResourceId, List<DownloadedEpisode> episodes) {
            super(context, textViewResourceId, episodes);
            this.mDownloadedEpisodeList = episodes;
            mSelectedItemsIds = new SparseBooleanArray();
        }

        @Override
        public void remove(DownloadedEpisode object) {
            this.mDownloadedEpisodeList.remove(object);
            // the rows after it move up, so the selection by position no longer holds
            mSelectedItemsIds.clear();
            notifyDataSetChanged();
        }

        /**
         * Finds the row whose EpisodeId equals rsid, stores the new status and redraws. Status 2
         * removes the row and clears the selection. Example: with rows for ids 7, 9 and 12 and an
         * event (9, 2), the middle row goes, row 12 moves to position 1, and any selection is
         * dropped.
         */
        public void updateEpisode(int rsid, int downloadStatus) {
            if (mDownloadedEpisodeList == null || mDownloadedEpisodeList.size() == 0) {
                return;
            }
            for(DownloadedEpisode de: mDownloadedEpisodeList){
                if(de.EpisodeId == rsid) {
                    // DownloadedEpisode does not override equals, so indexOf compares identity and
                    // finds this same object.
                    int pos = this.mDownloadedEpisodeList.indexOf(de);
                    de.DownloadStatus = downloadStatus;
                    this.mDownloadedEpisodeList.set(pos, de);
                    if (downloadStatus == 2) {
                        this.mDownloadedEpisodeList.remove(pos);
                        mSelectedItemsIds.clear();
                    }
                    notifyDataSetChanged();
                    // the list was modified, so iteration cannot continue
                    if (downloadStatus == 2) {
                        break;
                    }
                }
            }
        }

        public void removeSelection() {
            // A new array is assigned instead of clearing the old one, so arrays handed out
            // earlier by getSelectedIds keep their contents.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        public int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        public SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }

        public List<DownloadedEpisode> getRecordings() {
            return mDownloadedEpisodeList;
        }

        @Override
        public int getCount() {
            return mDownloadedEpisodeList.size();
        }

        @Override
        public DownloadedEpisode getItem(int position) {
            // A position at or past the end returns null instead of throwing.
            if (position >= getCount()){
                return null;
            }
            return mDownloadedEpisodeList.get(position);
        }

        /**
         * Unlike getItem, this method has no bounds check.
         */
        public DownloadedEpisode getRecord(int position) {
            return mDownloadedEpisodeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when a row is removed.
            return position;
        }

        // one cached row view per position
        private final SparseArray<View> saArray = new SparseArray<View>();
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int currentPosition = position;
            // convertView is not used. Each position keeps the row it inflated the first time, in
            // saArray, and reuses it afterwards.
            View view = saArray.get(position);
            DownloadedViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                view = inflater.inflate(R.layout.listitem_download, parent, false);

                holder = new DownloadedViewHolder();


                holder.TitleTextView = (TextView)view.findViewById(R.id.titleTextView);
                holder.Thumbnail = (KenBurnsView)view.findViewById(R.id.episodeThumbnailView);
                holder.FileSizeTextView = (TextView)view.findViewById(R.id.fileSizeTextView);
                holder.PlaytedTimesTextView = (TextView)view.findViewById(R.id.playedTimesTextView);
                holder.TimeLengthTextView = (TextView)view.findViewById(R.id.timeLengthTextView);
                holder.SelectedBox = (CheckBox)view.findViewById(R.id.chooseCheckBox);

                holder.PlayTimesIcon = (ImageView)view.findViewById(R.id.imageView2);
                holder.DownloadStateIcon = (ImageView)view.findViewById(R.id.stateImageView);

                // The listener captures the position of the first build. Because the view is
                // cached for that position, the listener always reports the same one.
                holder.SelectedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Selection is keyed by row position, not episode id, so removing
                            // an entry clears it.
                            mSelectedItemsIds.put(currentPosition, isChecked);
                        } else {
                            mSelectedItemsIds.delete(currentPosition);
                        }
                    }
                });

                holder.Position = currentPosition;
                view.setTag(holder);
                saArray.put(position, view);
            } else {
                holder = (DownloadedViewHolder) view.getTag();
            }

            // Any exception while binding text or the image is printed, and the checkbox code
            // below still runs.
            try {
                DownloadedEpisode episode = mDownloadedEpisodeList.get(currentPosition);
                holder.TitleTextView.setText(episode.Title + "  " + "\u7b2c" + episode.EpisodeOrder + "\u96c6");
                long totalSecs = episode.TimeLength;
                // Hours are dropped: 3725 seconds gives minutes (3725 % 3600) / 60 = 2 and seconds
                // 5, shown as 02:05.
                long minutes = (totalSecs % 3600)/60;
                long seconds = totalSecs % 60;
                String timeString = String.format("%02d:%02d", minutes, seconds);
                // Finished rows show the play length and a play icon in black. Unfinished rows
                // show a restart icon, the failed color and a status label chosen by
                // DownloadStatus, with a fallback label for codes outside 0 to 5.
                if (mCompletedDownloaded) {
                    holder.TimeLengthTextView.setText("播放时长: " + timeString);

                    holder.DownloadStateIcon.setImageResource(R.drawable.btn_play);
                    holder.TimeLengthTextView.setTextColor(getResources().getColor(R.color.black_color));
                } else {
                  holder.DownloadStateIcon.setImageResource(R.drawable.btn_restart);
                  holder.TimeLengthTextView.setTextColor(getResources().getColor(R.color.download_failed_color));
                  switch (episode.DownloadStatus) {
                          case 0:
                            holder.TimeLengthTextView.setText("准备下载");
                            break;
                          case 1:
                            holder.TimeLengthTextView.setText("下载中");
                            break;
                          case 2:
                            holder.TimeLengthTextView.setText("下载完成");
                            break;
                          case 3:
                            holder.TimeLengthTextView.setText("删除");
                            break;
                          case 4:
                            holder.TimeLengthTextView.setText("暂停");
                            break;
                          case 5:
                            holder.TimeLengthTextView.setText("下载失败|点击下载");
                            break;
                          default:
                            holder.TimeLengthTextView.setText("未知错误");
                          
                      }
                }
                final String shortForm
                   = Formatter.formatFileSize(getActivity(), episode.FileSize);
                holder.FileSizeTextView.setText(shortForm);
                // The play count and its icon appear only in the finished list and are hidden
                // otherwise, because a cached row is reused for the same position.
                if (mCompletedDownloaded) {
                    holder.PlaytedTimesTextView.setVisibility(View.VISIBLE);
                    holder.PlaytedTimesTextView.setText("播放次数: " + episode.PlayedTimes);
    
                    holder.PlayTimesIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.PlaytedTimesTextView.setVisibility(View.GONE);
                    holder.PlayTimesIcon.setVisibility(View.GONE);
                }
                
                final String requestString = URLEncoder.encode(episode.Thumbnail).replace("%3A", ":").replace("%2F", "/");
                // Glide loads the image scaled to 320 by 180 pixels into the holder's thumbnail
                // view.
                Glide.with(getActivity()).load(requestString).override(320, 180).into(holder.Thumbnail);
         } catch (Exception e) {
                e.printStackTrace();
         }
            // setChecked fires the listener above, so these calls also update mSelectedItemsIds.
            // SELECT_ALL and DESELECT_ALL override the row's selection only while checkboxes are
            // shown.
            holder.SelectedBox.setChecked(mSelectedItemsIds.get(currentPosition));
            if (CheckBoxVisible) {
                holder.SelectedBox.setVisibility(View.VISIBLE);
                if (SelectMode == SelectionMode.SELECT_ALL) {
                    holder.SelectedBox.setChecked(true);
                } else if (SelectMode == SelectionMode.DESELECT_ALL) {
                    holder.SelectedBox.setChecked(false);
                }
            } else
                holder.SelectedBox.setVisibility(View.GONE);

            return view;
        }

        /**
         * Shows or hides the checkboxes on the next redraw. The stored selection is kept.
         */
        public void activateSelectMode(boolean active) {
            CheckBoxVisible = active;
            notifyDataSetChanged();
        }

        public void setSelectionMode(SelectionMode mode) {
            SelectMode = mode;
            // Every row is selected or cleared here, also rows whose views are not bound yet.
            if (mode == SelectionMode.SELECT_ALL) {
                for (int i = 0; i < getCount(); i++) {
                    mSelectedItemsIds.put(i, true);
                }
            } else {
                // Any mode other than SELECT_ALL, including NONE, clears the selection.
                mSelectedItemsIds.clear();
            }
            notifyDataSetChanged();
        }

    }

    /**
     * A plain record that parseResponse fills. As a non-static inner class, each instance holds a
     * reference to the fragment.
     */
    public class DownloadedEpisode {
        public String Thumbnail;
        public long TimeLength;
        public String Title;
        public long FileSize;
        public long PlayedTimes;
        /**
         * Status code from the server. An event carrying 2 removes the row in updateEpisode.
         */
        public int DownloadStatus;
        public String EpisodeOrder;
        public long EpisodeId;
        public String CollectionId;

        public DownloadedEpisode() {

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 5 plus 5 visible equals a total of 10, so the last row is on
        // screen. The total > 0 check keeps an empty list from counting.
        mIsLastRow = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fetch starts only when the scroll stops at the end. Clearing the flag means the last
        // row must be reached again before the next fetch.
        if (mIsLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            getData(true);
            mIsLastRow = false;
        }
    }

    @Override
    public void fragmentBecameVisible() {
        // The list is cleared and paging restarts at 1 before reloading; without this the first
        // page would be appended to rows already shown. The adapter is told at once, and its
        // selection by position goes with the rows.
        mEpisodeList.clear();
        mCompletedDownloadAdapter.removeSelection();
        mLastPage = 1;
        getData(true);
    }
}
