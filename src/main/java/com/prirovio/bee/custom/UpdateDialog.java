/*
 * A dialog with the update notes and a download button; a click on the button is passed to a
 * listener that the caller sets.
 */
package com.prirovio.bee.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.prirovio.bee.R;

/**
 * 新版本提示框：显示更新说明，点击下载交给监听
 */
public class UpdateDialog extends Dialog {

    private TextView content;
    private DownloadClickListener listener;

    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // content is assigned only here, and Dialog runs onCreate on its first show(), so
        // setContent called before show() finds it still null.
        content = (TextView) findViewById(R.id.update_content);
        findViewById(R.id.update_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before the button can be clicked; the dialog does
                // nothing else on the click and stays open.
                listener.download();
            }
        });
    }

    //在show()之后调用
    public void setContent(String hint) {
        content.setText(hint);
    }

    public void setDownloadClickListener(DownloadClickListener listener) {
        this.listener = listener;
    }

    public interface DownloadClickListener {
        void download();
    }
}
