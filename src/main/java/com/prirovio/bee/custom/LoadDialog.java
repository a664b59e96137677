/*
 * Loading dialog that shows the dialog_loading layout and cannot be cancelled once created.
 */
package com.prirovio.bee.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prirovio.bee.R;

public class LoadDialog extends Dialog {
    public LoadDialog(@NonNull Context context) {
        this(context, 0);
    }

    public LoadDialog(@NonNull Context context, int themeResId) {
        // The theme id is ignored; both public constructors give a cancelable dialog with no
        // cancel listener, and onCreate then makes it non-cancelable.
        this(context, true, null);
    }

    protected LoadDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Called after setContentView, so back presses and outside taps do not close it; callers
        // must dismiss it themselves.
        setCancelable(false);
    }
}
