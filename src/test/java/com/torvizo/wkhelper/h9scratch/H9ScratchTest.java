package com.torvizo.wkhelper.h9scratch;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkhelper.MainActivity;
import com.torvizo.wkhelper.PowerBootRemindActivity;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
//@GraphicsMode
public class H9ScratchTest {
    @Test
    public void probe() {
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-land-television-mdpi");
        PrefsUtils.putValue(RuntimeEnvironment.getApplication(), "power_boot_remind_pkg", "a.b");
        //Robolectric.buildActivity(MainActivity.class).setup();
        PowerBootRemindActivity a = Robolectric.buildActivity(PowerBootRemindActivity.class, new Intent().putExtra("KEY_CONTENT", "x").putExtra("KEY_FROM", "0")).setup().get();
        View b = a.findViewById(R.id.install_btn);
        System.out.println("PROBE touchmode=" + b.isInTouchMode() + " focused=" + b.isFocused() + " focusable=" + b.isFocusable() + " decorfind=" + a.getWindow().getDecorView().findFocus());
    }
}
