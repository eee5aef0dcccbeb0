/*
 * Shows a list of story groups, each row a map with id, sort, name and a gridlist JSONArray of
 * that group's stories, fetched from the network on background threads and handed to mHandler so
 * the list changes on the main thread. On first open, retrieveData makes blocking Retrofit calls
 * for the suitable group, the category list and one story list per category, posting each row with
 * postDataSetChange. Pull-to-refresh and taps on the empty view go through loadData to getData,
 * which uses HttpClientHelper instead: an AsyncTask loop when BOOK_STORY_SWITCH is set, otherwise
 * RxJava chains. mArrayList is shared by both paths and the adapter. Rows join it only in the
 * DATASET_CHANGED case, which re-sorts by "sort" each time, so arrival order does not decide the
 * final order.
 */
package com.letv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.letv.adapter.TellStoryClassListAdapter;
import com.letv.http.GeneralStoryInnerDataModel;
import com.letv.http.GeneralStoryModel;
import com.letv.http.GeneralStoryService;
import com.letv.http.RetrofitHelper;
import com.letv.http.SuitableStoryService;
import com.letv.http.WholeStoryDataModel;
import com.letv.http.WholeStoryModel;
import com.letv.http.WholeStoryService;
import com.letv.net.HttpClientHelper;
import com.letv.parse.JsonTool;
import com.letv.util.Config;
import com.letv.util.DateUtils;
import com.letv.util.Tools;
import com.letv.view.layout.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

public class TellStoryActivity extends BaseActivity {
    // 显示数据集变更
    private static final int DATASET_CHANGED = 0x04;
    /**
     * Message codes for mHandler; they only need to be distinct from one another.
     */
    private static final int ADD_REFRESH_LISTVIEW = 0x05;
    private static final int COMPLETED = 0x01;
    private static final int NO_RESOURCE = 0x02;
    private static final int SHOW_LOADING = 0x03;

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity,
     * which is the main thread; background work sends messages here so that the list and adapter
     * are only touched there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMPLETED:
                    dismissLoading();
                    // The list is sorted once more before the delayed notify.
                    DateUtils.descSort(mArrayList, "sort");

                    // Posted 50 ms later on the same handler, so DATASET_CHANGED messages already
                    // queued with no delay are handled before this notify runs.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListViewAdapter.notifyDataSetChanged();
                        }
                    }, 50);
                    break;
                case NO_RESOURCE:
                    dismissLoading();
                    // Only sets the empty view; rows already in the list stay, and loadData has
                    // usually cleared them before.
                    mList.setEmptyView(mEmptyTextView);
                    break;
                case SHOW_LOADING:
                    showloading("");
                    break;
                case DATASET_CHANGED:
                    // Each row is a map with keys id, sort, name and gridlist; gridlist may be
                    // absent or null when parsing failed. The suitable row, loaded on its own, may
                    // come after COMPLETED, so each row takes its place by "sort" as it comes.
                    mArrayList.add((HashMap) msg.obj);
                    // Rows from a parallel load can arrive in any order, for example sort 3 before
                    // sort 1, so the whole list is re-sorted after every add rather than once at
                    // the end.
                    DateUtils.descSort(mArrayList, "sort");
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                case ADD_REFRESH_LISTVIEW:
                    mListViewAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private static final String TAG = TellStoryActivity.class.getSimpleName();
    @InjectView(id = R.id.telllist)
    private ListView mList;
    @InjectView(id = R.id.emptyView)
    private TextView mEmptyTextView;
    // 分组名称
    private ArrayList<HashMap<String, Object>> mArrayList;
    // 自定义的数据适配器
    private TellStoryClassListAdapter mListViewAdapter;
    /**
     * Static, set in onCreate, and read by retrieveData's worker thread to reach the
     * RetrofitHelper instance.
     */
    private static Context mContext;
    /**
     * Chooses getData's branch: true adds a remote-story row with id and sort -1 ahead of the
     * suitable row, which uses 0.
     */
    public static boolean BOOK_STORY_SWITCH = false;
    @InjectView(id = R.id.refresh_tell_storyview)
    private PullToRefreshLayout mRefrehTellStoryView;

    /**
     * mArrayList and the adapter are created before retrieveData because it clears the list and
     * notifies the adapter at once; initView wires the refresh and empty-view handlers that later
     * call loadData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tell_stroy_layout);
        setTitle("选择故事");
        mContext = this;
        mArrayList = new ArrayList<>();
        mListViewAdapter = new TellStoryClassListAdapter(mArrayList, this);
        mList.setAdapter(mListViewAdapter);
        initView();
        retrieveData(false);
    }

    /**
     * Safe to call from any thread: the row goes to the handler as Message.obj and is added to
     * mArrayList only in the DATASET_CHANGED case.
     */
    private void postDataSetChange(HashMap<String, Object> hashMap) {
        Message message = mHandler.obtainMessage();
        message.obj = hashMap;
        message.what = DATASET_CHANGED;
        mHandler.sendMessageDelayed(message, 0);
    }

    private void refreshListview() {
        Message message = mHandler.obtainMessage();
        message.what = ADD_REFRESH_LISTVIEW;
        mHandler.sendMessageDelayed(message, 0);
    }

    /**
     * Clears on the caller's thread, then runs the Retrofit calls on a new thread because
     * Call.execute() blocks until the response arrives.
     */
    private void retrieveData(final boolean forceFromInternet) {
        mArrayList.clear();
        mListViewAdapter.notifyDataSetChanged();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // All three services come from the same RetrofitHelper instance, so they share its
                // configuration.
                WholeStoryService wholeStoryService = RetrofitHelper.getInstance(mContext).create(WholeStoryService.class);
                GeneralStoryService generalStoryService = RetrofitHelper.getInstance(mContext).create(GeneralStoryService.class);
                SuitableStoryService suitableStroyService = RetrofitHelper.getInstance(mContext).create(SuitableStoryService.class);
                // The suitable list is requested with Config.key plus the device serial from
                // Tools.getSNO; the category list needs only the key.
                Call<GeneralStoryModel> suitableCall = suitableStroyService
                        .listSuitableStory(Config.key, Tools.getSNO(getApplicationContext()));
                Call<WholeStoryModel> call = wholeStoryService
                        .listStories(Config.key);

                try {
                    // Nothing here sends SHOW_LOADING or COMPLETED; each row takes its place by sort
                    // as it comes: the suitable group first, then the categories in ascending order.
                    //1,添加适合宝宝的故事
                    GeneralStoryModel suitGsm = suitableCall.execute().body();
                    HashMap<String, Object> hashMap = new HashMap<>();
                    //适合宝宝的故事
                    if (Tools.isNotEmpty(suitGsm)) {
                        hashMap.put("id", 0);
                        hashMap.put("sort", 0);
                        hashMap.put("name", "适合" + (Config.babyname) + "的故事");
                        // The inner list goes through convertListToJSONArray so this row has the
                        // same gridlist type as rows built from raw JSON in getData.
                        JSONArray gridList = convertListToJSONArray(suitGsm.getData().getData());
                        hashMap.put("gridlist", gridList);
                        postDataSetChange(hashMap);
                    }
                    //2,添加其他故事
                    WholeStoryModel wsm = call.execute().body();
                    // A null body skips all category rows, and a category whose own body is null
                    // is skipped. An IOException from any call ends the loop, but rows already
                    // posted stay.
                    if (Tools.isNotEmpty(wsm)) {
                        //获得所有的大故事分组
                        List<WholeStoryDataModel> stds = wsm.getData();

                        //排序
                        Collections.sort(stds, new Comparator<WholeStoryDataModel>() {
                            @Override
                            public int compare(WholeStoryDataModel lhs, WholeStoryDataModel rhs) {
                                // Ascending by sort: sort 2 against sort 5 gives -3, so 2 comes
                                // first and its request is sent first.
                                return lhs.getSort() - rhs.getSort();
                            }
                        });
                        //添加进数据集
                        for (WholeStoryDataModel wsdm : stds) {
                            // One blocking request per category, made in turn, so the whole load
                            // takes about as long as all the category requests added together.
                            GeneralStoryModel gsm = generalStoryService.listStory(Config.key, wsdm.getId()).execute().body();
                            if (Tools.isEmpty(gsm)) {
                                continue;
                            }
                            // A fresh map per row, because the handler keeps each posted map in
                            // the list.
                            HashMap<String, Object> row = new HashMap<>();
                            row.put("id", wsdm.getId());
                            row.put("sort", wsdm.getSort());
                            row.put("name", wsdm.getName());

                            JSONArray gridList = convertListToJSONArray(gsm.getData().getData());

                            row.put("gridlist", gridList);
                            postDataSetChange(row);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).

                start();

    }

    /**
     * Round-trips through a JSON string: Gson serialises the list, then org.json parses it back.
     * If the list is null, Gson writes "null", JSONArray rejects it, and the method returns null.
     */
    private JSONArray convertListToJSONArray(List<GeneralStoryInnerDataModel> gridlist) {
        Gson gson = new Gson();

        String result = gson.toJson(gridlist, new TypeToken<ArrayList<GeneralStoryInnerDataModel>>() {
        }.getType());
        JSONArray array = null;
        try {
            array = new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 适合宝宝的故事
     */
    private void loadSuitableStory(final boolean forceFromInternet) {
        Async.start(new Func0<String>() {
            @Override
            public String call() {
                // Same query as the suitable call in retrieveData: Config.key plus the device
                // serial.
                String tobaby = Config.HTTP_DOMAIN + "api/story?key=" + Config.key
                        + "&sno=" + Tools.getSNO(getApplicationContext());
                return HttpClientHelper.doGet(tobaby, forceFromInternet);
            }
        }).

                subscribeOn(

                        Schedulers.io()

                ).

                observeOn(AndroidSchedulers.mainThread())

                .

                        filter(new Func1<String, Boolean>() {
                            @Override
                            public Boolean call(String json) {
                                // Empty responses are dropped here, so no suitable row is posted
                                // for them.
                                return Tools.isNotEmpty(json);
                            }
                        }
                ).

                subscribeOn(Schedulers.io()).

                observeOn(AndroidSchedulers.mainThread()).

                subscribe(new Action1<String>() {

                    @Override
                    public void call(String json) {
                        // Built in the subscriber on the main thread; the row is posted even when
                        // parsing fails, just without a gridlist key.
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("id", 0);
                        hashMap.put("sort", 0);
                        hashMap.put("name", "适合" + (Config.babyname) + "的故事");

                        try {
                            // Expects a response shaped {"data":{"data":[...]}}: the outer data
                            // value is turned into a string, parsed again as an object, and its
                            // data array becomes the gridlist.
                            JSONArray gridList = new JSONObject(new JSONObject(json).get("data")
                                    .toString()).getJSONArray("data");
                            hashMap.put("gridlist", gridList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Same message that postDataSetChange builds, written out inline.
                        Message message = mHandler.obtainMessage();
                        message.obj = hashMap;
                        message.what = DATASET_CHANGED;
                        mHandler.sendMessageDelayed(message, 0);
                    }
                });
    }

    /**
     * Runs on the thread started by loadData; SHOW_LOADING goes to the handler first so the
     * loading view shows on the main thread.
     */
    private void getData(final boolean forceFromInternet) {

        mHandler.sendEmptyMessage(SHOW_LOADING);
        final Void[] voids = new Void[0];
        if (BOOK_STORY_SWITCH) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    String url_story = Config.HTTP_DOMAIN + "api/category?type=story" + "&key=" + Config.key;
                    String story = HttpClientHelper.doGet(url_story, forceFromInternet);
                    if (Tools.isNotEmpty(story)) {
                        JSONArray array = JsonTool.fromJson(story).getArray();
                        // Two more passes than there are categories: i = 0 builds the remote row,
                        // i = 1 the suitable row, and i >= 2 reads category i - 2. With 3
                        // categories, i runs from 0 to 4 and reads indexes 0, 1 and 2.
                        for (int i = 0; i < array.length() + 2; i++) {
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();

                            if (i == 0) {

                                String babyBooks = Config.HTTP_DOMAIN + "api/book?key="
                                        + Config.key + "&sno=" + Tools.getSNO(getApplicationContext());
                                // Sort -1 places this row next to the suitable row's 0, apart from
                                // the category rows.
                                hashMap.put("id", -1);
                                hashMap.put("sort", -1);
                                hashMap.put("name", "远程讲故事");

                                try {
                                    // A JSONException is caught, which skips only this row; the
                                    // loop goes on with the next index.
                                    String jsonStr = HttpClientHelper.doGet(babyBooks, forceFromInternet);
                                    JSONArray gridList = new JSONObject(new JSONObject(jsonStr)
                                            .get("data").toString()).getJSONArray("data");
                                    hashMap.put("gridlist", gridList);
                                    postDataSetChange(hashMap);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (i == 1) {

                                String tobaby = Config.HTTP_DOMAIN + "api/story?key=" + Config.key
                                        + "&sno=" + Tools.getSNO(getApplicationContext());
                                hashMap.put("id", 0);
                                hashMap.put("sort", 0);
                                hashMap.put("name", "适合" + (Config.babyname) + "的故事");

                                try {
                                    String jsonStr = HttpClientHelper.doGet(tobaby, forceFromInternet);
                                    JSONArray gridList = new JSONObject(new JSONObject(jsonStr)
                                            .get("data").toString()).getJSONArray("data");
                                    hashMap.put("gridlist", gridList);
                                    postDataSetChange(hashMap);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    // Each element is turned into a string and parsed again as its
                                    // own JSONObject before its id, sort and name are read.
                                    JSONObject jo = new JSONObject(array.opt(i - 2).toString());
                                    hashMap.put("id", jo.getInt("id"));
                                    hashMap.put("sort", jo.getInt("sort"));
                                    hashMap.put("name", jo.getString("name"));
                                    String url = Config.HTTP_DOMAIN + "api/collection?type=story"
                                            + "&key=" + Config.key + "&category_id=" + jo.getInt("id");
                                    String cartoon = HttpClientHelper.doGet(url, forceFromInternet);
                                    JSONArray gridList = new JSONObject(new JSONObject(cartoon)
                                            .get("data").toString()).getJSONArray("data");
                                    hashMap.put("gridlist", gridList);
                                    postDataSetChange(hashMap);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Sent only after every row message, so COMPLETED's sort and delayed
                        // notify run after those rows are in the list.
                        Message message = mHandler.obtainMessage();
                        message.what = COMPLETED;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = mHandler.obtainMessage();
                        message.what = NO_RESOURCE;
                        mHandler.sendMessage(message);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // dismissLoading also runs in the COMPLETED and NO_RESOURCE cases, so loading
                    // is dismissed from both places.
                    dismissLoading();
                }
            }.execute(voids);
        } else {
            // The suitable row loads on its own thread in parallel with the category chain below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadSuitableStory(forceFromInternet);
                }
            }).start();

            Async.start(new Func0<String>() {
                @Override
                public String call() {
                    String url_story = Config.HTTP_DOMAIN + "api/category?type=story" + "&key=" + Config.key;
                    return HttpClientHelper.doGet(url_story, forceFromInternet);
                }
            }).

                    subscribeOn(Schedulers.io()).

                    observeOn(AndroidSchedulers.mainThread()).

                    filter(new Func1<String, Boolean>() {
                               @Override
                               public Boolean call(String story) {

                                   // Has a side effect: an empty category response sends
                                   // NO_RESOURCE. The chain then emits nothing, but its completion
                                   // still reaches doOnCompleted, so COMPLETED follows
                                   // NO_RESOURCE.
                                   if (Tools.isEmpty(story)) {
                                       Message message = mHandler.obtainMessage();
                                       message.what = NO_RESOURCE;
                                       mHandler.sendMessage(message);
                                   }

                                   return Tools.isNotEmpty(story);
                               }
                           }
                    ).

                    map(new Func1<String, JSONArray>() {

                        @Override
                        public JSONArray call(String json) {
                            return JsonTool.fromJson(json).getArray();
                        }
                    }).

                    map(new Func1<JSONArray, List<JSONObject>>() {

                        @Override
                        public List<JSONObject> call(JSONArray array) {
                            List<JSONObject> jsonList = new ArrayList<JSONObject>();
                            // An element that fails to parse is left out, so the list can be
                            // shorter than the array.
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    jsonList.add(new JSONObject(array.opt(i).toString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return jsonList;
                        }
                    }).

                    flatMap(new Func1<List<JSONObject>, Observable<JSONObject>>() {

                        @Override
                        public Observable<JSONObject> call(List<JSONObject> categories) {

                            // Splits the parsed list so each category moves through the rest of
                            // the chain on its own.
                            return Observable.from(categories);
                        }
                    })

                    .

                            flatMap(new Func1<JSONObject, Observable<String>>() {
                                @Override
                                public Observable<String> call(final JSONObject category) {
                                    // Each category starts its own request. flatMap merges the
                                    // results as they finish, so rows come in response order, not
                                    // category order.
                                    return Async.start(new Func0<String>() {
                                        @Override
                                        public String call() {
                                            // Stays null when the category has no integer id, and
                                            // null is then handed to the combiner as the story
                                            // string.
                                            String returnResult = null;
                                            try {
                                                String url = Config.HTTP_DOMAIN + "api/collection?type=story"
                                                        + "&key=" + Config.key + "&category_id=" + category.getInt("id");
                                                returnResult = HttpClientHelper.doGet(url, forceFromInternet);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return returnResult;
                                        }
                                    });
                                }
                            }, new Func2<JSONObject, String, HashMap<String, Object>>() {
                                @Override
                                public HashMap<String, Object> call(JSONObject jo, String story) {
                                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                    try {
                                        hashMap.put("id", jo.getInt("id"));
                                        hashMap.put("sort", jo.getInt("sort"));
                                        hashMap.put("name", jo.getString("name"));
                                        JSONArray gridList = new JSONObject(new JSONObject(story).get("data").toString()).getJSONArray("data");
                                        hashMap.put("gridlist", gridList);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return hashMap;
                                }
                            }).

                            doOnNext(new Action1<HashMap<String, Object>>() {

                                @Override
                                public void call(HashMap<String, Object> row) {
                                    // Creates the list only when mArrayList is null; otherwise it
                                    // leaves the list as it is.
                                    if (mArrayList == null) {
                                        mArrayList = new ArrayList<>();
                                    }
                                }
                            }).

                            doOnCompleted(new Action0() {

                                @Override
                                public void call() {
                                    Message message = mHandler.obtainMessage();
                                    message.what = COMPLETED;
                                    mHandler.sendMessage(message);
                                }
                            }).

                            subscribe(new Action1<HashMap>() {
                                @Override
                                public void call(HashMap row) {
                                    postDataSetChange(row);
                                }
                            });

        }
    }

    /**
     * Wires pull-to-refresh, the empty-view retry and the top-right button; both reload paths call
     * loadData(true).
     */
    private void initView() {
        mRefrehTellStoryView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // refreshFinish runs right after loadData returns, and loadData returns
                        // once it has started the worker thread, so the refresh indicator closes
                        // before any data arrives.
                        loadData(true);
                        pullToRefreshLayout.refreshFinish(0);
                    }
                });
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        mEmptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set just after the animation starts, which still works because
                // the animation runs on later frames; each click replaces the previous listener.
                v.startAnimation(mPressedAnimation);
                mPressedAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadData(true);
                    }
                });
            }
        });

        // The inherited top-right button becomes a search entry point.
        mUprightButton.setBackgroundResource(R.drawable.ico_search);
        mUprightButton.setText("搜索");
        mUprightButton.setClickable(true);
        mUprightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toSearch = new Intent(TellStoryActivity.this, SearchStoryActivity.class);
                // The extra tells SearchStoryActivity which kind of content to search.
                toSearch.putExtra("type", "story");
                startActivity(toSearch);

                // 开启新页面的动画
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });
    }

    /**
     * Clears on the calling thread, which is the main thread in both callers, then runs getData on
     * a new thread, which is why getData sends its UI changes through mHandler.
     */
    private void loadData(final boolean forceFromInternet) {
        // 清空之前的数据
        mArrayList.clear();
        mListViewAdapter.notifyDataSetChanged();

        new Thread() {
            @Override
            public void run() {
                getData(forceFromInternet);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Drops queued row messages and delayed notifies, so none of them touches the list or
            // adapter after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
