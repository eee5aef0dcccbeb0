/*
 * Adapts book rows, as filled by TellToMoreActivity's book branch, to recycled book_item cells
 * showing a name, a cover and a corner badge taken from subscript. getView uses the usual holder
 * pattern: a new cell is inflated only when the grid passes no view to reuse, and its holder is
 * kept in the view's tag. Tapping a cover opens a com.letv.storybook intent with the book's name
 * and numeric id. When SplashActivity.CURRENT_DEVICE_VERSION is below 202, the tap shows
 * versionAlert instead.
 */
package com.letv.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.SplashActivity;
import com.letv.util.ImageLoader;
import com.letv.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class BookGridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<HashMap<String, Object>> mList;
    private final ImageLoader mImageLoader;

    public BookGridViewAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated with a null parent and attachToRoot false; the holder is stored in the tag so
        // that recycled cells skip the findViewById lookups.
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.book_item, null, false);
            //获取当前布局的图片
            holder.storyimg=(ImageView) convertView.findViewById(R.id.img);
            //设置播放故事名称
            holder.storytittle=(TextView) convertView.findViewById(R.id.tittle);
            //设置左上角角标
            holder.topleftimg=(ImageView) convertView.findViewById(R.id.book_topleft_icon_imageview);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        if(mList != null){
            final HashMap<String, Object> hashMap = mList.get(position);
            // The row must have name, subscript, pic1 and id, since each is read with toString and
            // a missing key throws.
            if(holder.storytittle != null){
                holder.storytittle.setText(hashMap.get("name").toString());
                //添加故事标签角标
                String typeName = hashMap.get("subscript").toString();
                // Rows are recycled, so the badge is set for every value: new and hot show
                // theirs, normal and any other value none.
                if(typeName.equals("normal")){
                    //不显示角标
                    holder.topleftimg.setImageResource(0);
                }else if(typeName.equals("new")){
                    holder.topleftimg.setImageResource(R.drawable.new_corner);
                }else if(typeName.equals("hot")){
                    holder.topleftimg.setImageResource(R.drawable.hot_corner);
                }else{
                    holder.topleftimg.setImageResource(0);
                }

                mImageLoader.DisplayImage(hashMap.get("pic1").toString(),  holder.storyimg, false);
                // The listener is replaced on every bind, so a recycled cell opens the book it now
                // shows.
                holder.storyimg.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        if(SplashActivity.CURRENT_DEVICE_VERSION < 202){
                            versionAlert("您当前设备的软件版本低于2.0.2，无法使用此功能，请在设备界面检查设备软件更新！");
                        }else {
                            Intent mIntent = new Intent("com.letv.storybook");
                            mIntent.putExtra("name", hashMap.get("name").toString());
                            // id goes out as an int extra, converted through its string form, so a
                            // non-numeric id throws NumberFormatException on click.
                            mIntent.putExtra("id", Integer.valueOf(hashMap.get("id").toString()));
                            // The context must be an Activity, because the transition call after
                            // this casts it.
                            mContext.startActivity(mIntent);
                            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    private class ViewHolder{
        TextView storytittle;
        ImageView storyimg;
        ImageView topleftimg;
    }

    /**
     * Shows a CustomDialog titled as a version upgrade reminder, with the given message and one
     * confirm button that only dismisses it.
     */
    private void versionAlert(String message){
        CustomDialog.Builder cdb=new CustomDialog.Builder(mContext);
        cdb.setTitle("版本升级提醒")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        cdb.create().show();
    }
}
