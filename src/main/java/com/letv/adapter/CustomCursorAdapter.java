/*
 * Binds cursor rows to a caller-supplied item layout and fills four fixed text views from the
 * episode_name, number, range and collection_name columns. newView inflates the layout against the
 * list without attaching it. bindView first lets SimpleCursorAdapter apply its from/to mapping,
 * then sets the four views directly.
 */
package com.letv.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;

public class CustomCursorAdapter extends SimpleCursorAdapter {
    private final LayoutInflater inflater;
    private final int layout;
    private final Context mContext;
    private Context appContext;
    private final Cursor cr;
    public CustomCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to); //重点将相关参数传往父类
        this.layout = layout;
        mContext = context;
        this.inflater = LayoutInflater.from(context);
        cr = c;
    }

    /**
     * Passing parent lets the layout's root keep its layout params, and attachToRoot false leaves
     * adding the view to the list itself.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        //加载布局自定义的Item布局
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The from/to mapping runs first, and the four fields below are set after it, so they win
        // if the mapping targets the same views.
        super.bindView(view, context, cursor);

        //获取布局中TextView控件的引用
        final TextView episodeName = (TextView) view.findViewById(R.id.episodeNameTextView);
        //获取"episode_name"字段值对应的数据库中列索引
        final int episodeIndex = cursor.getColumnIndexOrThrow("episode_name");
        //更新TextView的text值
        episodeName.setText(cursor.getString(episodeIndex));
        //Generate order view
        final TextView orderTextView =(TextView) view.findViewById(R.id.orderTextView);
        //get column index in DB for 'number'
        final int orderIndex = cursor.getColumnIndexOrThrow("number");
        //finally update the views text
        orderTextView.setText(cursor.getString(orderIndex));

        //for time range text view
        final TextView rangeTextView =(TextView) view.findViewById(R.id.rangeTimeTextView);
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
        // the query must select all four column names used here.
        final int rangeIndex = cursor.getColumnIndexOrThrow("range");

        rangeTextView.setText(cursor.getString(rangeIndex));

        final TextView collectionNameTextView = (TextView) view.findViewById(R.id.collectionNameTextView);
        final int collectionNameIndex =cursor.getColumnIndexOrThrow("collection_name");
        collectionNameTextView.setText(cursor.getString(collectionNameIndex));

    }
}
