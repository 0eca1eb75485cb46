package com.torvizo.wkhelper.pushscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The push page that PushScreenLauncher and the phone's intents name: it has no screen of its own
 * and hands its extras on by "w" to the picture page (273) or the video page (274, 276), or for 275
 * to the page named by "fp" (else the one it opened last), which closes itself on 275.
 */
public class PushScreenNewActivity extends Activity {
    static final String VIDEO_PAGE = "com.torvizo.wkhelper.pushscreen.PushScreenVideoNewActivity";

    /** The "w" of the page opened last: the push page in front when 275 names none. */
    private static int lastPage = 273;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int type = intent.getIntExtra("w", 0);
        int page = type == 275 ? intent.getIntExtra("fp", lastPage) : type;
        Intent next = new Intent(intent);
        switch (page) {
            case 273:
                next.setClass(this, PushScreenImageNewActivity.class);
                break;
            case 274:
            case 276:
                next.setClassName(this, VIDEO_PAGE);
                break;
            default:
                next = null;
                break;
        }
        if (next != null) {
            if (type != 275) {
                lastPage = page;
            }
            // the page already open takes the new extras (onNewIntent) instead of a second page
            next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(next);
        }
        finish();
    }
}
