/*
 * Bottom dialog offering two share actions and a collect action for a page described by url, title
 * and description. onCreate makes this dialog the click handler for the three icons and the cancel
 * text. onClick passes the stored strings to the registered OnItemClickListener and then
 * dismisses. show re-applies bottom gravity and full width once the window is showing. The
 * listener must be set before an icon is tapped.
 */
package com.prirovio.bee.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovio.bee.R;

public class BottomDialog extends Dialog implements View.OnClickListener {

    private String title, url, desc;

    /**
     * Leaves url, title and desc null, so listener callbacks receive nulls unless the
     * four-argument constructor is used.
     */
    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public BottomDialog(@NonNull Context context, String shareUrl, String shareTitle, String shareDesc) {
        // Always uses R.style.DialogTheme; only the theme-id constructor lets callers pick a
        // theme.
        super(context, R.style.DialogTheme);
        this.url = shareUrl;
        this.title = shareTitle;
        this.desc = shareDesc;
    }

    private OnItemClickListener listener;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_bottom);
        this.getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.ShareDialogStyle);
        ImageView imgWe = (ImageView) findViewById(R.id.img_we_chat);
        ImageView imgCollect = (ImageView) findViewById(R.id.img_collection);
        ImageView imgFriends = (ImageView) findViewById(R.id.img_friends);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        imgWe.setOnClickListener(this);
        imgFriends.setOnClickListener(this);
        imgCollect.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the attributes are set on a window that is already showing.
        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Clearing the decor view's padding lets the MATCH_PARENT content reach both screen edges.
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // The icon cases call listener without a null check, so setOnItemClickListener must come
        // first; cancel only dismisses and needs no listener.
        switch (v.getId()) {
            case R.id.img_we_chat:
                listener.shareToWX(url, title, desc);
                this.dismiss();
                break;
            case R.id.img_friends:
                listener.shareToPYQ(url, title, desc);
                this.dismiss();
                break;
            case R.id.img_collection:
                listener.addToCollect(url, title, desc);
                this.dismiss();
                break;
            case R.id.cancel:
                this.dismiss();
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void shareToWX(String url, String title, String desc);

        void shareToPYQ(String url, String title, String desc);

        void addToCollect(String url, String title, String desc);
    }
}
