/*
 * Shows a paged grid of shared story rankings. initView shows a loading indicator and starts a
 * background fetch of page 1. Each successful, non-empty page is parsed into row maps and posted
 * to mHandler, tagged with its page number. On the UI thread, page 1 creates the adapter and
 * attaches the scroll and click listeners; later pages only refresh it. mLastPage is the shared
 * cursor: each fetch reads it, and each delivered page advances it. Stopping a scroll at the last
 * row requests the next page. Tapping a row opens the story detail screen, but only when the user
 * is logged in.
 */
package com.letv.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorrobex.A6961908129125.R;
import com.letv.adapter.ShareGridViewAdapter;
import com.letv.net.HttpClientHelper;
import com.letv.parse.JsonTool;
import com.letv.util.Config;
import com.letv.util.Tools;
import com.letv.view.RippleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享故事排行界面，分页展示网络上的分享
 */
public class ShareRankingActivity extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private GridView  mGridView;

    private ShareGridViewAdapter mGridViewAdapter = null;

    /**
     * Rows from every loaded page. Created on the first successful response and shared with the
     * adapter; mHandler appends each page on the UI thread, so the rows show after
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> mArrayList = null;

    /**
     * Page to request next. It starts at 1 and rises after each non-empty page, so after pages 1
     * and 2 have loaded it is 3.
     */
    private int mLastPage = 1;

    /**
     * Set by onScroll and consumed by onScrollStateChanged, which clears it once it has triggered
     * a fetch.
     */
    private boolean m_isLastRow = false;

    private Timer timer;
    
    /**
     * Copied from SplashActivity when the activity is created; later changes there are not seen.
     * It gates onItemClick.
     */
    public boolean isLogin;
    public String SNO;
    @InjectView(id = R.id.forwardForumRippleView)
    private RippleView mForwardForumRippleView;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The rows are added before branching, so page 1 is already in the list when the
            // adapter wraps it. mArrayList is non-null here because the background task creates it
            // before posting.
            mArrayList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
            // what carries the page number: 1 builds the adapter, and any higher page only
            // notifies it.
            if (msg.what == 1) {
                mGridViewAdapter = new ShareGridViewAdapter(ShareRankingActivity.this, mArrayList);
                mGridView.setAdapter(mGridViewAdapter);
                mGridView.setOnScrollListener(ShareRankingActivity.this);
                mGridView.setOnItemClickListener(ShareRankingActivity.this);
            } else if (msg.what > 1) {
                if (mGridViewAdapter != null) {
                    mGridViewAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_ranking_layout);
        setTitle("分享社区");
        initView();
        isLogin = SplashActivity.isLogin;
        SNO = Tools.getSNO(this);
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.gv_share_ranking);
        
        mForwardForumRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                startActivity(new Intent(ShareRankingActivity.this, LeXiaoBaoForumActivity.class));
                ShareRankingActivity.this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // 页面初始加载展示loading
        showloading("");
        // 60 * 60 * 1000 is 3,600,000 ms, one hour, passed to HttpClientHelper.doGet together with
        // forceFromInternet false.
        getSomeRankingData(false, 60 * 60 * 1000);
    }

    private void getSomeRankingData(final boolean forceFromInternet, final long threhold) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Reads mLastPage at request time, so the page fetched is the one after the last
                // page delivered.
                String url_ranking = Config.HTTP_DOMAIN + "api/rank?page=" + mLastPage + "&key=" + Config.key;// 获取故事排行榜
                String res_ranking = HttpClientHelper.doGet(url_ranking, forceFromInternet, threhold);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);

                JSONArray array = JsonTool.fromJson(res_ranking).getArray();

                // Rows are read only when the response status is 1; any other status just ends the
                // task.
                if (JsonTool.fromJson(res_ranking).getStatus() == 1) {

                    if (mArrayList == null) {
                        mArrayList = new ArrayList<HashMap<String, Object>>();
                    }
                    ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

                    // Each element is parsed again from its text. A missing or mistyped key throws
                    // JSONException, and that element is skipped, so rows can be shorter than
                    // array.length().
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        try {
                            JSONObject jo = new JSONObject(array.opt(i).toString());
                            hashMap.put("uid", jo.getInt("uid"));
                            hashMap.put("username", jo.getString("username"));
                            hashMap.put("avatar", jo.getString("avatar"));
                            hashMap.put("zan", jo.getInt("zan"));
                            hashMap.put("pnum", jo.getInt("pnum"));
                            hashMap.put("rank", jo.getInt("rank"));
                            hashMap.put("cover", jo.getString("cover"));
                            hashMap.put("dubid", jo.getInt("dubid"));
                            hashMap.put("story_id", jo.getInt("story_id"));
                            rows.add(hashMap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // An empty page posts nothing and leaves mLastPage unchanged, so the next
                    // scroll to the end asks for the same page again.
                    if (array.length() > 0) {
                        Message message = new Message();
                        message.what = mLastPage;
                        message.obj = rows;
                        mHandler.sendMessage(message);
                        mLastPage++;
                    } else {
                        return null;
                    }

                    return null;
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void param) {
                // Runs after every fetch, whether it succeeds, fails or returns an empty page, and
                // also after later pages.
                dismissLoading();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Drops pending page messages so the handler does not touch the grid after the
            // activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // True when the last item is on screen: first 8, visible 4 and total 12 gives 8 + 4 == 12.
        // The total > 0 check keeps an empty grid from counting.
        m_isLastRow = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // The fetch starts only when scrolling comes to rest, and clearing the flag means one stop
        // triggers one request.
        if (m_isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            getSomeRankingData(false, 60 * 60 * 1000);
            m_isLastRow = false;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        //获取对应的数据
        HashMap<String, Object> videoItem= (HashMap<String, Object>) parent.getItemAtPosition(position);

        String usrName = videoItem.get("username").toString();
        // The values were stored as Integer, so toString followed by parseInt returns the same
        // numbers.
        int idShare = Integer.parseInt(videoItem.get("dubid").toString());
        int idStory = Integer.parseInt(videoItem.get("story_id").toString());
        int uid = Integer.parseInt(videoItem.get("uid").toString());
        
        Intent intent = new Intent(ShareRankingActivity.this, ShareStoryInfoActivity.class);
        intent.putExtra("isLogin", isLogin);
        // When the user is not logged in, the intent is built but never started, so the tap has no
        // effect.
        if(isLogin){
            intent.putExtra("SNO", SNO);
            intent.putExtra("usrName", usrName);
            intent.putExtra("idShare", idShare);
            intent.putExtra("idStory", idStory);
            intent.putExtra("uid", uid);
            intent.putExtra("cover",videoItem.get("cover").toString());
            startActivity(intent);

            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
