/*
 * Dialog that shows a text and a frame animation while work runs. Cancelling it also cancels an
 * attached CustomAsyncTask and notifies a listener. The text is kept in strContent, so
 * setDialogContent may be called before the layout exists; onAttachedToWindow then applies it.
 * onStart begins the animation after a 200 ms delay, and onStop and detach stop it and hide the
 * image.
 */
package com.letv.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.BaseActivity;
import com.letv.util.CustomAsyncTask;

public class LoadingDialog extends Dialog {
    private AnimationDrawable mAnim;
    private ImageView mLoadingProgressImageView;
    private String strContent;
    /**
     * Task cancelled together with the dialog; it is set by setAttachedAsyncTask and cleared once
     * cancelled.
     */
    private CustomAsyncTask mCustomAsyncTask;

    public void setAttachedAsyncTask(CustomAsyncTask customAsyncTask) {
        mCustomAsyncTask = customAsyncTask;
    }
    private BaseActivity.CancelLoadingDialogListener mCancelLoadingDialogListener;
    public void setCancelLoadingDialogListener(BaseActivity.CancelLoadingDialogListener listener) {
        mCancelLoadingDialogListener = listener;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void cancel() {
        super.cancel();

        // The task reference is dropped after cancel(false), so a repeated cancel leaves it alone,
        // while the listener below is notified on every call.
        if (mCustomAsyncTask != null) {
            mCustomAsyncTask.cancel(false);
            mCustomAsyncTask = null;
        }
        if (mCancelLoadingDialogListener != null) {
            mCancelLoadingDialogListener.onCancel();
        }
    }

    public LoadingDialog(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;

    }

    private void stopAnim() {
        // Both fields stay null until the delayed runnable in onStart has run, so a stop within
        // the first 200 ms finds nothing to stop.
        if (mAnim != null && mAnim.isRunning()) {
            mAnim.stop();
        }
        if (mLoadingProgressImageView != null) {
            mLoadingProgressImageView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDetachedFromWindow(){
        // With the text cleared, a later show displays an empty label unless setDialogContent is
        // called again.
        strContent = null;
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStop() {
        stopAnim();
        super.onStop();
    }


    @Override
    public void onAttachedToWindow() {
        TextView tv = (TextView) findViewById(R.id.loading_content);
        if (tv != null) {
            // Applies text stored by setDialogContent calls made before the layout existed.
            tv.setText(strContent);
        }
        super.onAttachedToWindow();
    }

    public void setDialogContent(String content) {
        strContent = content;
        // Before onCreate sets the layout the view is not found; the text is then kept in
        // strContent and shown at attach.
        TextView tv = (TextView) findViewById(R.id.loading_content);
        if (tv != null) {
            tv.setText(strContent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //animation
        Handler handler = new Handler();
        // The image lookup and the animation start run 200 ms after onStart on this Handler's
        // thread; the cast expects anim_loading_3 to yield an AnimationDrawable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingProgressImageView = (ImageView)findViewById(R.id.tell_story_loading_progress);
                mLoadingProgressImageView.setImageResource(R.drawable.anim_loading_3);
                // stopAnim hid it when the dialog last went away
                mLoadingProgressImageView.setVisibility(View.VISIBLE);
                mAnim = (AnimationDrawable) mLoadingProgressImageView.getDrawable();
                mAnim.start();
            }
        },200);
    }
}
