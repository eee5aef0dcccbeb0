/*
 * Lists the episodes of one collection with pull-to-refresh and broadcasts the chosen episode's
 * id. onAttach keeps the activity, BaseFragment injects the list views after onCreateView, and
 * onActivityCreated reads the collection name and id from the intent, wires the adapter and an
 * empty-state footer, then calls getStoryList. That method fetches the episode JSON off the main
 * thread, fills mArrayList, and on completion highlights a starting episode and broadcasts
 * com.letv.playstatu. Item clicks send the same action. The adapter's menu callbacks save to a
 * per-day playlist, request downloads or favorites, or open other screens.
 */
package com.letv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.LeXiaoBaoApplication;
import com.letv.activity.MyPlaylistActivity;
import com.letv.activity.SplashActivity;
import com.letv.activity.TalkToBabyActivity;
import com.letv.adapter.StoryNumberListAdapter;
import com.letv.db.PlaylistItem;
import com.letv.net.HttpClientHelper;
import com.letv.parse.JsonSerializer;
import com.letv.parse.JsonTool;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.DateUtils;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.LeXiaoBaoLog;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.layout.PullToRefreshLayout;
import com.letv.view.layout.PullableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

public class StoryListlFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, StoryNumberListAdapter.OnMenuClickListener {
    private static final String TAG = StoryListlFragment.class.getSimpleName();
    protected Animation mPressedAnimation;
    @InjectView(id = R.id.storylist)
    private PullableListView storylist;
    @InjectView(id = R.id.storylist_pulltorefreshlayout)
    private PullToRefreshLayout storylistPullLayout;
    /**
     * One map per episode with keys id, url, name, order, subtitle, reslen, type, chargeable and,
     * when the server sends it, state. Here name is the collection name and order is the 1-based
     * position in the server array.
     */
    private ArrayList<HashMap<String, Object>> mArrayList;
    private StoryNumberListAdapter mNumberAdapter;
    private Activity mActivity;
    private TextView mNoticeTextView;
    private String collectionName;
    /**
     * Read from the intent's id extra, defaulting to 0. It is the collection_id sent to the
     * server, and it is compared with the application's current collection to choose the starting
     * highlight.
     */
    private int collectionId;
    /**
     * Footer that holds the notice text. It is added with null data, so clicking it gives a null
     * item in onItemClick.
     */
    private View emptyView;

    /**
     * 点击某个id
     */
    public void clickSubId(int subid) {
        // getIdBySubId yields a list position. A view for that position is built with getView only
        // so performItemClick can pass it on, which runs onItemClick and its broadcast for that
        // episode.
        int activePosition = getIdBySubId(subid);
        storylist.performItemClick(storylist.getAdapter().getView(
                activePosition, null, null), activePosition, storylist
                .getAdapter().getItemId(activePosition));
    }

    /**
     * 高亮显示第几集
     */
    public void highlightPos(int pos) {
        // Moves the list to pos and marks the same position as highlighted in the adapter.
        storylist.setSelection(pos);
        mNumberAdapter.setHighLightPosition(pos);
    }

    /**
     * 获得第index集的id
     */
    private int getSubIdById(int index) {
        // 下标从0开始
        int subId = 0;
        // An empty or unloaded list yields 0. Example: with ids 11, 12 and 13, index 5 reads index
        // 0 and returns 11, while index 1 returns 12.
        if (mArrayList != null && mArrayList.size() != 0) {
            if (index == -1 || index >= mArrayList.size()) {
                index = 0;
            }
            // Index -1, or an index past the end of the list, is treated as the first episode.
            subId = Integer.parseInt(mArrayList.get(index).get("id")
                    .toString());
        }

        return subId;
    }

    private int getIdBySubId(int subid) {
        // Linear search for the position whose id equals subid. Example: with ids 11, 12 and 13,
        // subid 12 gives 1. No match leaves i at the list size, 3 here, and an empty or null list
        // gives 0.
        int i = 0;
        if (mArrayList != null && mArrayList.size() != 0) {

            int n = mArrayList.size();
            for (i = 0; i < n; i++) {
                int tmpId = Integer.parseInt(mArrayList.get(i).get("id")
                        .toString());
                if (tmpId == subid) {
                    break;
                }

            }
        }
        return i;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater,
                             ViewGroup container) {
        // Inflates from mContext, which BaseFragment.onCreate sets. BaseFragment.onCreateView then
        // injects storylist and storylistPullLayout from this view, so both exist before
        // onActivityCreated uses them.
        return LayoutInflater.from(mContext).inflate(
                R.layout.storylistfragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPressedAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_pressed);
        mArrayList = new ArrayList<HashMap<String, Object>>();
        Intent intent = mActivity.getIntent();
        collectionName = intent.getStringExtra("name");
        collectionId = intent.getIntExtra("id", 0);

        storylistPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh reloads with forceFromInternet true and passes the layout so
                // that completion can call refreshFinish on it.
                getStoryList(collectionId, collectionName, pullToRefreshLayout, true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        // Replaces the list created above before the adapter is built, so the adapter receives
        // this instance; getStoryList later clears and refills it in place.
        mArrayList = new ArrayList<HashMap<String, Object>>();

        mNumberAdapter = new StoryNumberListAdapter(mArrayList,
                mActivity);
        mNumberAdapter.setOnMenuClickListener(this);
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_listview_layout, null);
        mNoticeTextView = (TextView) emptyView.findViewById(R.id.single_story_emptyview);
        mNoticeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mPressedAnimation);
                // The listener is set on the shared animation at each click, replacing the
                // previous one. When the press animation ends, the list reloads with
                // forceFromInternet true.
                mPressedAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getStoryList(collectionId, collectionName, null, true);
                    }
                });
            }
        });
        // Added before setAdapter and with selectable true, so the notice row is part of the list
        // and can be clicked.
        storylist.addFooterView(emptyView, null, true);
        storylist.setAdapter(mNumberAdapter);
        storylist.setOnItemClickListener(this);
        // The initial load passes false for forceFromInternet and no refresh layout.
        getStoryList(collectionId, collectionName, null, false);
    }

    /**
     * Clears the list at once, so old episodes vanish while loading. The GET runs on an io thread
     * and results arrive on the main thread. Empty text shows the notice and emits nothing; other
     * text is parsed into a JSONArray, and a null array is dropped. The subscriber fills
     * mArrayList, then doOnCompleted refreshes the adapter, picks the highlight and broadcasts.
     * That completion step also runs after an empty response, with an empty list.
     */
    private void getStoryList(final int id, final String name, final PullToRefreshLayout prl, final boolean forceFromInternet) {
        // 每次进来需要清空数据
        mArrayList.clear();
        mNumberAdapter.notifyDataSetChanged();
        Async.start(new Func0<String>() {
            @Override
            public String call() {
                // Example with id 7: HTTP_DOMAIN followed by api/episode?type=cartoon, the key
                // parameter from Config.key, and collection_id=7.
                String url_episode = Config.HTTP_DOMAIN
                        + "api/episode?type=cartoon" + "&key=" + Config.key
                        + "&collection_id=" + id;
                return HttpClientHelper.doGet(url_episode, forceFromInternet);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//回调到主线程
                .filter(new Func1<String, Boolean>() {//过滤无网络消息
                    @Override
                    public Boolean call(String text) {
                        // Runs on the main thread because of observeOn, so the notice view can be
                        // changed here.
                        if (Tools.isEmpty(text))
                            mNoticeTextView.setVisibility(View.VISIBLE);
                        else
                            mNoticeTextView.setVisibility(View.GONE);
                        return Tools.isNotEmpty(text);
                    }
                })
                .map(new Func1<String, JSONArray>() {
                    @Override
                    public JSONArray call(String json) {
                        return JsonTool.fromJson(json).getArray();
                    }
                }).filter(new Func1<JSONArray, Boolean>() {
                    @Override
                    public Boolean call(JSONArray array) {
                        return array != null;
                    }
                }).doOnCompleted(new Action0() {
                    @Override
                    public void call() {

                        // Runs when the single-item source completes, after the subscriber below
                        // has added every episode, so notifyDataSetChanged sees the full list.
                        mNumberAdapter.setSelectedRotatePosition(-1);
                        mNumberAdapter.notifyDataSetChanged();
                        // The intent's episodeId extra is 1-based, so subtracting 1 gives a list
                        // position, and a missing extra becomes -1. Example: episodeId 3 gives
                        // position 2.
                        int episodeId = mActivity.getIntent().getIntExtra("episodeId", 0) - 1;
                        //从进入的id传进来后，如果现在的id和机器人播放的id不一样，就不能高亮显示
                        if (episodeId == -1 && LeXiaoBaoApplication.getInstance().getCollectionId() == collectionId) {
                            // Used only when no episode was passed and the application's current
                            // collection matches this one. Its 1-based order id becomes the
                            // position, so order 4 gives 3.
                            episodeId = LeXiaoBaoApplication.getInstance().getOrderId() - 1;
                        }

                        storylist.setSelection(episodeId);
                        mNumberAdapter.setHighLightPosition(episodeId);
                        // If -1 is still in place, getSubIdById falls back to the first episode's
                        // id; an empty list gives 0.
                        int subId = getSubIdById(episodeId);
                        Intent intent = new Intent();
                        //隐式传值
                        intent.setAction("com.letv.playstatu");
                        //广播该集id
                        intent.putExtra("id", subId);
                        // defaultItem and notplayed mark this as the automatic initial choice; the
                        // click broadcast in onItemClick sends only id.
                        intent.putExtra("defaultItem", true);
                        intent.putExtra("notplayed", true);
                        mActivity.sendBroadcast(intent);
                        // prl is null for the initial load and for the footer retry.
                        if (prl != null)
                            prl.refreshFinish(0);
                    }
                })
                .subscribe(new Action1<JSONArray>() {
                    @Override
                    public void call(JSONArray array) {
                        LeXiaoBaoLog.e(TAG, array.toString());
                        // A JSONException skips only that element, and order still uses i + 1, so
                        // a failed second element leaves orders 1 and 3. A missing required key
                        // such as url or chargeable raises that exception.
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            try {
                                JSONObject jo = new JSONObject(array.opt(i).toString());
                                hashMap.put("id", jo.getInt("id"));
                                hashMap.put("url", jo.getString("url"));
                                // Every map gets the collection name, not a per-episode title.
                                hashMap.put("name", name);
                                hashMap.put("order", i + 1);
                                hashMap.put("subtitle", jo.getString("subtitle"));
                                hashMap.put("reslen", jo.getInt("reslen"));
                                hashMap.put("type", jo.getString("type"));
                                hashMap.put("chargeable", jo.getDouble("chargeable"));
                                if (jo.has("state")) {
                                    hashMap.put("state", jo.getInt("state"));
                                }
                                mArrayList.add(hashMap);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The footer's null data makes item null here.
        HashMap<String, Object> item = (HashMap<String, Object>) parent
                .getItemAtPosition(position);
        if (Tools.isNotEmpty(item)) {
            // A chargeable item is broadcast only when the device is activated. Otherwise its
            // position goes to setSelectedRotatePosition and nothing is broadcast.
            if ((Double.parseDouble(item.get("chargeable").toString()) > 0)
                    && !SplashActivity.isDeviceActivated) {
                // 收费内容且设备未激活
                mNumberAdapter.setSelectedRotatePosition(position);
            } else {
                mNumberAdapter.setSelectedRotatePosition(-1);
                mNumberAdapter.setHighLightPosition(position);
                int sid = Integer.parseInt(item.get("id").toString());
                // 每当点击了某一集，就广播该集id
                Intent intent = new Intent();
                intent.setAction("com.letv.playstatu");
                intent.putExtra("id", sid);
                mActivity.sendBroadcast(intent);
            }

        }
    }

    private String getDate() {
        // Today's date as yyyy-MM-dd in the default locale; it is the SharedPreferences key for
        // that day's playlist.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    /**
     * Matches on EpisodeId alone and stops at the first hit.
     */
    private boolean isExists(List<PlaylistItem> list, PlaylistItem other) {
        boolean exists = false;
        for (PlaylistItem p : list) {
            if (p.EpisodeId == other.EpisodeId) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * order must parse as an int, or Integer.parseInt throws. The day's list is stored as JSON
     * under today's date, with the new item first and then the stored ones, so stored A plus new B
     * gives B, A. If the stored list already holds the same EpisodeId, a toast shows and nothing
     * is written.
     */
    private void addToPlayList(int id, String name, String subtitle,
                               String timerange, String order) {
        PlaylistItem item = new PlaylistItem();
        item.EpisodeId = id;
        item.AddedTime = getDate();
        item.SubTitle = subtitle;
        item.Order = Integer.parseInt(order);
        item.TimeRange = timerange;
        item.CollectionTitle = name;

        SharedPreferences prefs = getActivity().getSharedPreferences("com.letv.playlist", Context.MODE_PRIVATE);
        String result = prefs.getString(getDate(), "");
        List<PlaylistItem> playlist = new ArrayList<PlaylistItem>();
        playlist.add(item);//最新添加的在前面
        if (Tools.isNotEmpty(result)) {
            List<PlaylistItem> storedList = (List<PlaylistItem>) JsonSerializer.getInstance().deserialize(result, ArrayList.class, PlaylistItem.class);
            if (isExists(storedList, item)) {
                DateUtils.showToast(getActivity(), "已经加入过了!");
                return;
            }
            playlist.addAll(storedList);
        }
        String jsonString = JsonSerializer.getInstance().serialize(playlist);
        prefs.edit().putString(getDate(), jsonString).apply();
        DateUtils.showToast(getActivity(), "添加成功");
    }

    /**
     * Code 1 asks the device to start downloading the episode and code 3 adds it to favorites. Any
     * other code returns null, so no toast appears.
     */
    private void videoOP(final int id, final int code) {
        new CustomAsyncTask(getActivity(), new IAsyncTask() {
            @Override
            public void onRecieveData(Activity caller, ResponseResult rr) {
                // The result toast appears only while the fragment is still attached.
                if (rr != null && getActivity() != null) {
                    DateUtils.showToast(getActivity().getApplicationContext(), rr.data);
                }
            }

            @Override
            public ResponseResult doInbackground(Activity caller) {
                ResponseResult rr = null;
                switch (code) {
                    case 1:
                        // 下载
                        rr = HttpUtils.operateDevice(
                                Tools.getSNO(caller), Config.key,
                                "download", "start", id, -1, -1, -1);
                        break;
                    case 3:
                        // 收藏
                        rr = HttpUtils.addFavorite(
                                Tools.getSNO(caller),
                                id, Config.key);
                        break;

                }
                return rr;
            }
        }).execute();
    }

    @Override
    public void OnClickAddToList(int id, String name, String subtitle,
                                 String timerange, String order) {
        addToPlayList(id, name, subtitle, timerange, order);
    }

    @Override
    public void OnClickStoryList(int id, String name, String subtitle,
                                 String timerange, String order) {
        // The menu arguments are ignored; this opens the playlist screen with a slide-in
        // transition.
        startActivity(new Intent(getActivity(), MyPlaylistActivity.class));
        getActivity().overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @Override
    public void OnClickDownload(int id, String name, String subtitle,
                                String timerange, String order) {
        videoOP(id, 1);
    }

    @Override
    public void OnClickFavorite(int id, String name, String subtitle,
                                String timerange, String order) {
        videoOP(id, 3);
    }

    @Override
    public void OnClickTalk(int id, String name, String subtitle,
                            String timerange, String order) {
        // The arguments are unused; this opens the talk screen with the same transition.
        startActivity(new Intent(getActivity(), TalkToBabyActivity.class));
        getActivity().overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @Override
    public void OnLastItemExpanded() {
        // Scrolls down by the adapter's expanded height over 100 ms so the expanded last row comes
        // into view.
        storylist.smoothScrollBy(mNumberAdapter.getExpandHeight(), 100);
    }
}
