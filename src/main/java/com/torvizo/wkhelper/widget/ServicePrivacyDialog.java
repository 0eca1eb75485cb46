package com.torvizo.wkhelper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.ServerApp;
import com.torvizo.wkhelper.util.PrefsUtils;

/**
 * The consent dialog of the first start (layout dialog_service_privacy). Agreeing stores
 * PRIVACY_SERVICES_SHOWED and starts the app's services through ServerApp.initServices; refusing
 * shows the refusal dialog (layout dialog_refuse_service_privacy), which leads back to the
 * consent dialog or quits the screen that showed it. Neither dialog can be cancelled with BACK.
 */
public final class ServicePrivacyDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private boolean refusal;

    public ServicePrivacyDialog(Activity activity) {
        this(activity, false);
    }

    private ServicePrivacyDialog(Activity activity, boolean refusal) {
        super(activity);
        this.activity = activity;
        this.refusal = refusal;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(refusal ? R.layout.dialog_refuse_service_privacy : R.layout.dialog_service_privacy);
        setCancelable(false);
        findViewById(R.id.yes).setOnClickListener(this);
        findViewById(R.id.no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (refusal) {
            // "Read again" goes back to the consent dialog, "Quit" closes the screen.
            if (v.getId() == R.id.yes) {
                new ServicePrivacyDialog(activity, false).show();
            } else {
                activity.finish();
            }
        } else if (v.getId() == R.id.yes) {
            PrefsUtils.putValue(activity, "PRIVACY_SERVICES_SHOWED", true);
            ((ServerApp) activity.getApplication()).initServices();
        } else {
            new ServicePrivacyDialog(activity, true).show();
        }
    }
}
