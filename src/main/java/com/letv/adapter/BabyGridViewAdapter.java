/*
 * Adapts a list of row maps to grid cells built from babyradio_item. Each cell shows a hit count,
 * an author, a name, a cover image and an optional hot or new badge. getView keeps one inflated
 * view per position in saArray, so views are never shared between positions, and later calls only
 * rebind text, image and click handling. Tapping the cover starts an intent with action
 * com.letv.radiodetails and copies the row's fields into it as extras.
 */
package com.letv.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.bumptech.glide.Glide;
import com.letv.util.ImageLoader;
import com.letv.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyGridViewAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Cache of inflated cells keyed by position. It only grows, so the cell for position 5 is
     * built on the first call for 5 and returned on every later call for 5.
     */
    private final SparseArray<View> saArray=new SparseArray<View>();
    private final ArrayList<HashMap<String, Object>> mList;
    private final ImageLoader mImageLoader;

    public BabyGridViewAdapter(Context context,
                               ArrayList<HashMap<String, Object>> list) {
        mContext = context;
        mList = list;
        mImageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({ "NewApi", "InflateParams" })
    @Override
    public View getView( final int position, View view, ViewGroup parent) {
        // 每个位置的视图单独缓存，不复用传入的view
        View convertView=saArray.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.babyradio_item, null, false);
            //设置底部按钮
            holder.button=(Button) convertView.findViewById(R.id.bg);
            holder.buttonTop=(TextView) convertView.findViewById(R.id.bg_top);
            //获取当前布局的图片
            holder.storyimg=(ImageView) convertView.findViewById(R.id.img);
            // 角标
            holder.jbimg=(ImageView) convertView.findViewById(R.id.jiaobiao_img);
            holder.storytittle=(TextView) convertView.findViewById(R.id.tittle);
            convertView.setTag(holder);
            saArray.put(position, convertView);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        if(mList != null){
            final HashMap<String, Object> hashMap = mList.get(position);
            // Binding is skipped if the layout has no title view. Otherwise the row needs name and
            // pic1, while sumhit and author may be absent: a missing sumhit shows as the text
            // null, and a missing author shows as empty.
            if(holder.storytittle != null){
                holder.buttonTop.setText(hashMap.get("sumhit")+"");
                holder.button.setText(hashMap.get("author")==null?"":hashMap.get("author").toString());
                holder.storytittle.setText(hashMap.get("name").toString());
                Glide.with(mContext).load(hashMap.get("pic1").toString()).into(holder.storyimg);
                // A badge is set only when type is non-empty and does not contain normal. hot is
                // checked before new, so a type containing both shows the hot badge.
                if(hashMap.containsKey("type")){
                    String type=hashMap.get("type").toString();
                    if(Tools.isNotEmpty(type)&&!type.contains("normal")){
                        if(type.contains("hot")){
                            holder.jbimg.setBackgroundResource(R.drawable.hot_corner);
                        }else if(type.contains("new")){
                            holder.jbimg.setBackgroundResource(R.drawable.new_corner);
                        }
                    }
                }
                // Each bind installs a new listener in place of the old one, so the click reads
                // the row map current at that bind.
                holder.storyimg.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        System.out.println("==========onclick===gridview==="+position);
                        // Extras other than tittle are added only for keys the row has. id,
                        // content, sumcount, author and type are sent as strings, and a null
                        // author or type becomes an empty string.
                        Intent radioDetails=new Intent("com.letv.radiodetails");
                        radioDetails.putExtra("tittle",hashMap.get("name").toString());
                        if(hashMap.containsKey("pic2"))
                            radioDetails.putExtra("pic2",hashMap.get("pic2")
                                    .toString());
                        if(hashMap.containsKey("id"))
                            radioDetails.putExtra("id", ""
                                    + hashMap.get("id"));
                        if(hashMap.containsKey("content"))
                            radioDetails.putExtra("content", ""
                                    + hashMap.get("content"));
                        if(hashMap.containsKey("sumcount"))
                            radioDetails.putExtra("sumcount", ""
                                    + hashMap.get("sumcount"));
                        if(hashMap.containsKey("author"))
                            radioDetails.putExtra("author", ""
                                    + (hashMap.get("author")==null?"":hashMap.get("author").toString()));
                        if(hashMap.containsKey("type"))
                            radioDetails.putExtra("type", ""
                                    + (hashMap.get("type")==null?"":hashMap.get("type").toString()));
                        if(hashMap.containsKey("sumhit"))
                            radioDetails.putExtra("sumhit", hashMap.get("sumhit").toString());
                        if(hashMap.containsKey("sumzan"))
                            radioDetails.putExtra("sumzan", hashMap.get("sumzan").toString());
                        // The context must be an Activity, because the transition call after this
                        // casts it.
                        mContext.startActivity(radioDetails);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Holds the views looked up once at inflation; it is stored as the cell's tag and read back on
     * later binds.
     */
    private class ViewHolder{
        Button button;
        TextView buttonTop;
        TextView storytittle;
        ImageView storyimg;
        ImageView jbimg;
    }
}
