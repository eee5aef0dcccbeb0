/*
 * Shows a paged grid of either books or stories, chosen by the integer "id" intent extra, and
 * loads more pages as the user scrolls to the end or pulls to refresh. initView picks the adapter
 * and starts the first fetch. getToMoreData builds a URL from id and mLastPage, downloads and
 * parses it on an AsyncTask thread, and posts each parsed row to mHandler as an ADD_ITEM message,
 * then posts one COMPLETE. mHandler runs on the main thread, so mArrayList, which the adapter
 * holds by reference, grows there, and the grid redraws only after the page's rows are in. The
 * scroll callbacks set and consume m_isLastRow to ask for the next page.
 */
package com.letv.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dorrobex.A6961908129125.R;
import com.letv.adapter.BookGridViewAdapter;
import com.letv.adapter.TellGridViewAdapter;
import com.letv.net.HttpClientHelper;
import com.letv.util.Config;
import com.letv.util.Tools;
import com.letv.view.layout.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TellToMoreActivity extends
        BaseActivity implements AbsListView.OnScrollListener{

    private static final String TAG=TellToMoreActivity.class.getSimpleName();
    /**
     * Message codes for mHandler: ADD_ITEM carries one parsed row in obj, and COMPLETE has no
     * payload and marks the end of a non-empty page.
     */
    private static final int ADD_ITEM = 2;
    private static final int COMPLETE = 3;
    private Context mContext;
    /**
     * Row list shared with whichever adapter initView creates; rows are added in handleMessage and
     * removed only by pull-to-refresh.
     */
    private ArrayList<HashMap<String, Object>> mArrayList;
    /**
     * Category selector from the intent: -1 means books, 0 means all stories, and any other value
     * means a story collection with that category_id.
     */
    private int id;
    private BookGridViewAdapter mBooktomoreAdapter;
    private TellGridViewAdapter mStorytomoreAdapter;
    /**
     * One-based number of the next page to request; it advances only after a page returns at least
     * one row.
     */
    private int mLastPage = 1;
    /**
     * Set by onScroll when the last grid item is visible, and read and cleared by
     * onScrollStateChanged.
     */
    private boolean m_isLastRow = false;
    @InjectView(id = R.id.telltomore_refresh_view)
    private PullToRefreshLayout mTellToMoreRefreshLayout;
    @InjectView(id = R.id.storyitem)
    private GridView storylist;

    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_ITEM:
                    // Adds the row on the main thread, where the grid also reads the list; the
                    // grid is not told to redraw until COMPLETE arrives.
                    HashMap<String,Object> hashMap = (HashMap<String, Object>) msg.obj;
                    mArrayList.add(hashMap);
                    break;
                case COMPLETE:
                    //适配器或数据等准备就绪后才去绑定
                    if(id!=-1){
                        if (mStorytomoreAdapter != null) {
                            mStorytomoreAdapter.notifyDataSetChanged();
                        }
                    }else{
                        if (mBooktomoreAdapter != null) {
                            mBooktomoreAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telltomorelist_layout);
        setTitle(getIntent().getStringExtra("tittle"));
        mContext = TellToMoreActivity.this;
        initView();

    }

    private void initView(){
        // get collection id
        id=Integer.parseInt(getIntent().getStringExtra("id"));
        // The list is created once here and kept; refresh clears it rather than replacing it, so
        // the adapter's reference stays valid.
        if(mArrayList==null){
            mArrayList=new ArrayList<HashMap<String,Object>>();
        }
        // id -1 gets the book layout; any other id, including 0, gets the story layout.
        if(id!=-1){
            mStorytomoreAdapter =new TellGridViewAdapter(TellToMoreActivity.this, mArrayList);
            storylist.setAdapter(mStorytomoreAdapter);
        }else{
            mBooktomoreAdapter =new BookGridViewAdapter(TellToMoreActivity.this, mArrayList);
            storylist.setAdapter(mBooktomoreAdapter);
        }
        storylist.setOnScrollListener(this);
        // The loading indicator shown here is dismissed in getToMoreData's onPostExecute, whether
        // or not the response parsed.
        showloading("");
        getToMoreData(false);
        mTellToMoreRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Posted to mHandler, so the reset runs on the main thread after any messages
                // already queued; rows from those messages are then cleared with the rest.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Paging restarts at page 1 and the grid is emptied before that page is
                        // fetched again with forceFromInternet true. refreshFinish is called as
                        // soon as the request starts, not when its rows arrive.
                        mLastPage = 1;
                        mArrayList.clear();
                        ((BaseAdapter) storylist.getAdapter()).notifyDataSetChanged();
                        getToMoreData(true);
                        pullToRefreshLayout.refreshFinish(0);
                    }
                });
            }
            // Loading more is driven by the scroll listener, so this callback does nothing.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending ADD_ITEM and COMPLETE messages and refresh runnables so they do not run
        // after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Requests the next page of list data.
     */
    private void getToMoreData(final boolean forceFromInternet){
        // forceFromInternet is passed on to HttpClientHelper.doGet; pull-to-refresh sets it true,
        // while the first load and scroll paging set it false.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                String url_tomore;
                // Example: id 7 on page 2 requests
                // api/collection?type=story&key=…&category_id=7&page=2&page_size=12. The book and
                // all-stories URLs send the device sno instead of a category.
                if(id==-1){
                    url_tomore=Config.HTTP_DOMAIN+ "api/book?key="+ Config.key+ "&sno="+Tools.getSNO(mContext)+ "&page="+mLastPage+"&page_size=12";
                }else if(id==0){
                    url_tomore=Config.HTTP_DOMAIN+ "api/story?key="+ Config.key+ "&sno="+Tools.getSNO(mContext)+ "&page="+mLastPage+"&page_size=12";
                }else{
                    url_tomore=Config.HTTP_DOMAIN+"api/collection?type=story"+ "&key="+ Config.key+"&category_id="+id+ "&page="+mLastPage+"&page_size=12";
                }
                String res_tomore= HttpClientHelper.doGet(url_tomore,forceFromInternet);
                try {
                    // The response wraps the list twice: the top-level data value is parsed again
                    // as an object whose own data field is the row array. A JSONException at this
                    // level drops the whole page and leaves mLastPage unchanged.
                    JSONObject object = new JSONObject(res_tomore);
                    object = new JSONObject(object.get("data").toString());
                    JSONArray array = object.getJSONArray("data");
                    if(mArrayList == null){
                        mArrayList = new ArrayList<HashMap<String,Object>>();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String,Object> hashMap = new HashMap<String,Object>();
                        try {
                            // A row missing any required key throws inside this inner try, so only
                            // that row is skipped and the rest of the page still goes out.
                            JSONObject jo = new JSONObject(array.opt(i).toString());
                            if(id!=-1){
                                //story
                                hashMap.put("id", jo.getInt("id"));
                                hashMap.put("reslen", jo.getInt("reslen"));
                                hashMap.put("name", jo.getString("name"));
                                hashMap.put("url", jo.getString("url"));
                                hashMap.put("sort", jo.getInt("sort"));
                                hashMap.put("lines", jo.getString("lines"));
                                hashMap.put("pic1",Config.url+jo.getString("pic1"));
                                hashMap.put("pic2", Config.url+jo.getString("pic2"));
                                hashMap.put("type", jo.getString("type"));
                            }else{
                                //book
                                hashMap.put("id", jo.getInt("id"));
                                hashMap.put("ctype", jo.getInt("ctype"));
                                hashMap.put("name", jo.getString("name"));
                                hashMap.put("sort", jo.getInt("sort"));
                                hashMap.put("pic1",Config.url+jo.getString("pic1"));
                                hashMap.put("pic2", Config.url+jo.getString("pic2"));
                                hashMap.put("agemin", jo.getInt("agemin"));
                                hashMap.put("agemax", jo.getInt("agemax"));
                                hashMap.put("sumcount", jo.getInt("sumcount"));
                                hashMap.put("sumzan", jo.getInt("sumzan"));
                                hashMap.put("sumhit", jo.getInt("sumhit"));
                                hashMap.put("ctime", jo.getLong("ctime"));
                                hashMap.put("content", jo.getString("content"));
                                hashMap.put("state", jo.getInt("state"));
                                hashMap.put("subscript", jo.getString("subscript"));
                            }
                            // Each row is handed to the main thread rather than added here, so the
                            // list is not changed from this background thread.
                            Message message = new Message();
                            message.what = ADD_ITEM;
                            message.obj = hashMap;
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty page sends no COMPLETE and keeps mLastPage, so the next scroll to
                    // the end asks for the same page again. Example: 12 rows on page 1 send 12
                    // ADD_ITEM messages and one COMPLETE, and set mLastPage to 2.
                    if(Tools.isNotEmpty(array)&&array.length()>0){
                        Message message = new Message();
                        message.what = COMPLETE;
                        mHandler.sendMessage(message);
                        //请求过一次数据后，重新设置页面
                        ++mLastPage;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after doInBackground returns, whether the page parsed or
                // failed.
                dismissLoading();
            };
        }.execute();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fetches only once scrolling has come to rest at the end, then clears the flag; onScroll
        // sets it again only on a later scroll event.
        if (m_isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            getToMoreData(false);
            m_isLastRow = false;
        }
    }
    /**
     * Example: with 12 items, a first visible index of 4 and 8 visible items give 4 + 8 = 12, so
     * the end is reached. An empty grid, where 0 + 0 == 0, is excluded by the totalItemCount
     * check.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 判断当前是否已经到了ListView最后一行
        m_isLastRow = (((firstVisibleItem + visibleItemCount) == totalItemCount)
                && (totalItemCount > 0));
    }
}
