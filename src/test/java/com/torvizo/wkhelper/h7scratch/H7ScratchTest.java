package com.torvizo.wkhelper.h7scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class, instrumentedPackages = "com.torvizo.shell", shadows = com.torvizo.wkhelper.start.TvRootShell.class)
public class H7ScratchTest {
    public static class A extends Activity {
        EditText edit; int lastKey;
        @Override protected void onCreate(Bundle b) { super.onCreate(b);
            LinearLayout l = new LinearLayout(this); edit = new EditText(this); l.addView(edit); setContentView(l); edit.requestFocus(); }
        @Override public boolean dispatchKeyEvent(KeyEvent e) { lastKey = e.getKeyCode(); System.out.println("key " + e); return super.dispatchKeyEvent(e); }
    }
    public static class Ime extends InputMethodService {
        @Override public View onCreateInputView() { Button b = new Button(this); b.setText("K"); return b; }
        @Override public void onWindowShown() { System.out.println("shown"); }
    }

    @Test
    public void root() {
        assertNull(com.torvizo.shell.RootShell.open());
        com.torvizo.wkhelper.start.TvRootShell.rooted = true;
        assertNotNull(com.torvizo.shell.RootShell.open());
        assertTrue(com.torvizo.shell.RootShell.execute("input keyevent 3"));
        assertEquals("[input keyevent 3]", com.torvizo.wkhelper.start.TvRootShell.commands.toString());
    }

    @Test
    public void bind() throws Exception {
        org.robolectric.android.controller.ActivityController<A> ac = Robolectric.buildActivity(A.class).setup();
        A a = ac.get();
        System.out.println("focus=" + a.getWindow().getDecorView().hasWindowFocus() + " vri=" + a.getWindow().getDecorView().getViewRootImpl());
        Ime ime = Robolectric.buildService(Ime.class).create().get();
        InputMethodService.InputMethodImpl impl = (InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface();
        EditorInfo ei = new EditorInfo();
        InputConnection ic = a.edit.onCreateInputConnection(ei);
        try { impl.bindInput(new InputBinding(new BaseInputConnection(a.getWindow().getDecorView(), false), null, 0, 0)); } catch (Throwable t) { t.printStackTrace(); }
        try { impl.startInput(ic, ei); } catch (Throwable t) { t.printStackTrace(); }
        System.out.println("ic=" + ime.getCurrentInputConnection());
        ime.getCurrentInputConnection().commitText("hi", 1);
        assertEquals("hi", a.edit.getText().toString());
        ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("lastKey=" + a.lastKey);
        ac.windowFocusChanged(true);
        System.out.println("focus=" + a.getWindow().getDecorView().hasWindowFocus());
        ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("lastKey=" + a.lastKey);
        new BaseInputConnection(a.getWindow().getDecorView(), false).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("lastKey=" + a.lastKey);
        { java.lang.reflect.Method m = ime.getWindow().getClass().getDeclaredMethod("setToken", android.os.IBinder.class); m.setAccessible(true); m.invoke(ime.getWindow(), new android.os.Binder()); }
        try { ime.showWindow(true); } catch (Throwable t) { t.printStackTrace(); }
        System.out.println("win showing=" + ime.getWindow().isShowing() + " views=" + ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getSystemService(android.view.WindowManager.class))).getViews());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("inputViewShown=" + ime.isInputViewShown());
    }
}
