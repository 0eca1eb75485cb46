package com.torvizo.wkhelper.h8scratch;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H8ScratchTest {
    @Test
    public void focus() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        View row = s.findViewById(R.id.screen_saver_switcher_layout);
        System.out.println("X hasFocus=" + row.hasFocus() + " isFocused=" + row.isFocused() + " cur=" + s.getCurrentFocus() + " find=" + s.getWindow().getDecorView().findFocus() + " decor=" + s.getWindow().peekDecorView() + " content=" + s.findViewById(android.R.id.content).findFocus());
    }
}
