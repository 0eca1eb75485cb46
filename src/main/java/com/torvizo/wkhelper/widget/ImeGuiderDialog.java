/*
 * A DialogFragment that shows a guide prompt with up to three buttons and reports which one was
 * pressed. Callers set the public fields and setButtonTexts before the view is created, because
 * onCreateView reads them only once. Empty strings keep the layout's own texts, and the hide flags
 * remove buttons with GONE. onCreateDialog drops the title bar and makes the window background
 * transparent. Clicks are matched by view id to an ImeGuiderListener method.
 */
package com.torvizo.wkhelper.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torvizo.wkhelper.R;

public final class ImeGuiderDialog extends DialogFragment implements View.OnClickListener {

    public boolean hideCancelButton = false;

    private boolean hideOkButton = false;

    public boolean hideNotNotifyButton = false;

    public ImeGuiderListener listener;

    public String message = "";
    public String title = "";

    private String okText = "";

    private String cancelText = "";

    private String notNotifyText = "";

    /**
     * TextUtils.isEmpty treats null as empty, so passing null or an empty string leaves that
     * button's layout label in place.
     */
    public final void setButtonTexts(String okText, String cancelText) {
        this.okText = okText;
        this.cancelText = cancelText;
    }

    /**
     * Returns a fresh dialog with empty texts and every hide flag false. Callers configure its
     * fields afterwards.
     */
    public static ImeGuiderDialog newInstance() {
        return new ImeGuiderDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_wkime_guider, container);

        if (contentView != null) {
            Button okBtn = (Button) contentView.findViewById(R.id.btn_ime_guider_ok);
            Button cancelBtn = (Button) contentView.findViewById(R.id.btn_ime_guider_cancel);
            Button notNotifyBtn = (Button) contentView.findViewById(R.id.btn_ime_guider_not_notify);
            okBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
            notNotifyBtn.setOnClickListener(this);

            if (!TextUtils.isEmpty(okText))
                okBtn.setText(okText);
            if (!TextUtils.isEmpty(cancelText))
                cancelBtn.setText(cancelText);
            if (!TextUtils.isEmpty(notNotifyText))
                notNotifyBtn.setText(cancelText);

            if (hideCancelButton)
                cancelBtn.setVisibility(View.GONE);
            if (hideOkButton)
                okBtn.setVisibility(View.GONE);
            if (hideNotNotifyButton)
                notNotifyBtn.setVisibility(View.GONE);

            // The middle line is hidden when either the ok or the cancel button is hidden. Hiding
            // only the not-notify button leaves the line visible.
            if (hideOkButton || hideCancelButton)
                contentView.findViewById(R.id.btn_ime_middle_line).setVisibility(View.GONE);

            if (!TextUtils.isEmpty(message)) {
                TextView textView = (TextView) contentView.findViewById(R.id.tv_ime);
                textView.setText(message);
            }
            if (!TextUtils.isEmpty(title)) {
                TextView textView = (TextView) contentView.findViewById(R.id.tv_title_ime_dialog);
                textView.setText(title);
            }
        }

        return contentView;
    }

    @Override
    public final void onClick(View view) {
        // With no listener every click does nothing. Nothing here dismisses the dialog, so the
        // listener has to close it if that is wanted.
        if (listener != null) {
            switch (view.getId()) {
                case R.id.btn_ime_guider_ok:
                    listener.onOk();
                    break;
                case R.id.btn_ime_guider_cancel:
                    listener.onCancel();
                    break;
                case R.id.btn_ime_guider_not_notify:
                    listener.onNotNotify();
                    break;
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Dialog.requestWindowFeature only works before content is set. The fragment attaches its
        // view after this method returns, so calling it here is early enough.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background removes the default dialog frame, so only the layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public interface ImeGuiderListener {
        void onOk();

        void onCancel();

        void onNotNotify();
    }
}
