/*
 * Two-step real-name verification dialog. The first confirm press hides the scrollable notice and
 * shows the name and ID inputs. The second press validates both inputs and hands them to the
 * certificate listener. A failed check shows a toast and keeps the dialog open, and a valid entry
 * calls onConfirm without dismissing. The close button is shown only when canClose is true. Back
 * and outside taps cannot cancel the dialog.
 */
package com.drarotia.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belbevo.sdk.util.MResource;

public class CertificateDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnCertificateListener listener;
    private ScrollView svVerify;
    private LinearLayout llVerify;
    private EditText etRealName;
    private EditText etIdNo;
    private Button btnConfirm;
    private Button btnClose;
    /**
     * Step 1 shows the notice and step 2 shows the input form; the value only ever moves from 1 to
     * 2.
     */
    private int step = 1;
    private boolean canClose;
    private OnDismissListener dismissListener;

    public CertificateDialog(Context context, boolean canClose, OnCertificateListener listner) {
        super(context, MResource.getIdByName(context,"style", "MyDialog"));
        this.context = context;
        this.listener = listner;
        this.canClose = canClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(context,"layout", "dysdk_sdk_certificate_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        svVerify = (ScrollView) findViewById(MResource.getIdByName(context,"id", "sv_verify"));
        llVerify = (LinearLayout) findViewById(MResource.getIdByName(context,"id", "ll_verify"));
        etRealName = (EditText) findViewById(MResource.getIdByName(context,"id", "et_real_name"));
        etIdNo = (EditText) findViewById(MResource.getIdByName(context,"id", "et_id_no"));
        btnConfirm = (Button) findViewById(MResource.getIdByName(context,"id", "btn_confirm"));
        btnClose = (Button) findViewById(MResource.getIdByName(context,"id", "btn_close"));
        btnConfirm.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        if (canClose) {
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the confirm button is handled as a close.
        if (v.getId() == btnConfirm.getId()) {
            if (step == 1) {
                step = 2;
                svVerify.setVisibility(View.GONE);
                llVerify.setVisibility(View.VISIBLE);
                btnConfirm.setText("确\t\t\t定");
            } else {
                // With no certificate listener, the second-step press does nothing, not even
                // validation.
                if (null != listener) {
                    String realName = etRealName.getText().toString();
                    String idNo = etIdNo.getText().toString();
                    // Checks run in order (empty fields, then the name, then the ID), so only the
                    // first failing rule is reported.
                    if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idNo)) {
                        Toast.makeText(context, "请填写完整信息", Toast.LENGTH_SHORT).show();
                    } else if (!isChineseName(realName)) {
                        Toast.makeText(context, "请输入2位以上中文", Toast.LENGTH_SHORT).show();
                    } else if (!isIdNo(idNo)) {
                        Toast.makeText(context, "身份证号格式或位数有误", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onConfirm(realName, idNo);
                    }
                }
            }
        } else {
            // With no dismiss listener set, the close button leaves the dialog open; otherwise the
            // listener is told before dismiss runs.
            if (null != dismissListener) {
                dismissListener.onClose();
                dismiss();
            }
        }
    }

    /**
     * 验证身份证号是否符合规则
     *
     * @param text 身份证号
     * @return 可用性
     */
    private boolean isIdNo(String text) {
        // Accepts exactly 18 digits and nothing else, so a trailing letter fails; no checksum is
        // computed.
        return text.matches("(^\\d{18}$)");
    }

    /**
     * 验证中文名是否符合规则
     *
     * @param text 真实姓名
     * @return 可用性
     */
    private boolean isChineseName(String text) {
        // The whole string must be 2 to 8 characters from U+4E00 to U+9FA5. A 1- or 9-character
        // name, or one containing a dot or space, fails.
        return text.matches("[\u4E00-\u9FA5]{2,8}");
    }

    public interface OnCertificateListener {
        void onConfirm(String realName, String idNo);
    }

    public interface OnDismissListener {
        void onClose();
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
