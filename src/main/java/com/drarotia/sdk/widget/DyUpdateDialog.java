/*
 * Update prompt with a confirm button and a close icon. Either click dismisses the dialog, and
 * only confirm notifies the listener first. The listener is supplied only at construction and may
 * be null. Back and outside taps cannot cancel it.
 */
package com.drarotia.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belbevo.sdk.util.MResource;

public class DyUpdateDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnConfirmListener listener;
    private Button btnConfirm;
    private ImageView ivClose;

    public DyUpdateDialog(Context context, OnConfirmListener listener) {
        super(context, MResource.getIdByName(context,"style", "MyDialog"));
        this.context = context;
        if (null != listener) {
            this.listener = listener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(context,"layout", "dysdk_sdk_update_dialog"));
        btnConfirm = (Button) findViewById(MResource.getIdByName(context,"id", "btn_confirm"));
        btnConfirm.setOnClickListener(this);
        ivClose = (ImageView) findViewById(MResource.getIdByName(context,"id", "iv_close"));
        ivClose.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so the dialog is still showing when it is called. With
        // a null listener, confirm just closes the dialog.
        if (v.getId() == btnConfirm.getId() && null != listener) {
            listener.onConfirm();
        }
        dismiss();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
