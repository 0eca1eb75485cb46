/*
 * Shows the live-mode string resource as a short toast, keeping one static Toast so later calls
 * update its text and show that same toast again.
 */
package com.torvizo.wkhelper.util;

import android.content.Context;
import android.widget.Toast;

import com.torvizo.wkhelper.R;

public final class LiveToast {

    private static Toast toast;

    public static void show(Context context) {
        String notAllowedText = context.getResources().getString(R.string.live_not_allow_rewandffwd);
        if (toast != null) {
            toast.setText(notAllowedText);
        }
        else {
            toast = Toast.makeText(context, notAllowedText, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
