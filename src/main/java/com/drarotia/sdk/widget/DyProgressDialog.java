/*
 * Download progress dialog that shows a bar and percentage text, then switches to a finished state
 * with an install button whose click goes to an install listener. Views are bound in onCreate, so
 * setProgress and setInstallButtonVisible must not run before the dialog is created. Back and
 * outside taps cannot cancel it.
 */
package com.drarotia.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbevo.sdk.util.MResource;

public class DyProgressDialog extends ProgressDialog implements View.OnClickListener {
    private Context context;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvUpdateTip;
    private Button btnInstall;
    private OnInstallListener listener;

    public DyProgressDialog(Context context) {
        super(context, MResource.getIdByName(context,"style", "MyDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(context,"layout", "dysdk_sdk_progress_dialog"));
        progressBar = (ProgressBar) findViewById(MResource.getIdByName(context,"id", "progress_bar"));
        tvProgress = (TextView) findViewById(MResource.getIdByName(context,"id", "tv_progress"));
        tvUpdateTip = (TextView) findViewById(MResource.getIdByName(context,"id", "tv_update_tip"));
        btnInstall = (Button) findViewById(MResource.getIdByName(context,"id", "btn_install"));
        btnInstall.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Sends value to the bar unchanged and prints it with a percent sign, so 42 shows "42%". It
     * does not call the base ProgressDialog implementation.
     */
    @Override
    public void setProgress(int value) {
        progressBar.setProgress(value);
        tvProgress.setText(value + "%");
    }

    public void setInstallButtonVisible() {
        tvProgress.setVisibility(View.GONE);
        tvUpdateTip.setText("下载完成");
        btnInstall.setVisibility(View.VISIBLE);
    }

    public interface OnInstallListener {
        void onInstall();
    }

    public void setInstallListener(OnInstallListener listener) {
        // A null listener is ignored, so any listener set earlier stays in place.
        if (null != listener) {
            this.listener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set do nothing, and the dialog stays open.
        if (null != listener) {
            listener.onInstall();
        }
    }
}
