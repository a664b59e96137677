/*
 * Dialog with camera and album buttons that forwards each tap to a caller-set listener without
 * dismissing itself. onCreate sets the layout and window animation, then registers this dialog as
 * the click handler for both buttons.
 */
package com.prirovio.bee.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import com.prirovio.bee.R;

public class SelectImgDialog extends Dialog implements View.OnClickListener {

    private TextView btnCamera, btnAlbum;

    /**
     * Typed as the nested interface below, which hides the inherited
     * DialogInterface.OnClickListener name. onClick does not check it for null, so it must be set
     * before either button is tapped.
     */
    private OnClickListener listener;

    public SelectImgDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_img_select);
        getWindow().setWindowAnimations(R.style.DialogOutAndInStyle);

        btnCamera = (TextView) findViewById(R.id.btn_open_camera);
        btnAlbum = (TextView) findViewById(R.id.btn_open_album);

        btnAlbum.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Neither case dismisses the dialog, so the caller decides when to close it.
        switch (v.getId()) {
            case R.id.btn_open_album:
                listener.openAlbum();
                break;
            case R.id.btn_open_camera:
                listener.openCamera();
                break;
        }

    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void openCamera();

        void openAlbum();
    }
}
