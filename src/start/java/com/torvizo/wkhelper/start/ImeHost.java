package com.torvizo.wkhelper.start;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torvizo.wkhelper.ime.PinyinIME;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.lang.reflect.Method;

/**
 * The system's part for the app's input method (ime/PinyinIME), which Robolectric doesn't do: the
 * user's part in the system settings (enable it and choose it), running it, giving the window in
 * front the focus and binding the input method to it (to its focused text field, or to the window
 * itself for keys), and showing or hiding its keyboard when the app asks for the soft input.
 */
public final class ImeHost implements ShadowInputMethodManager.SoftInputVisibilityChangeHandler {
    public static final String IME = "com.torvizo.wkhelper/.ime.PinyinIME";

    private final InputMethodService ime;
    private final InputMethodService.InputMethodImpl impl;
    private final InputMethodManager imm;
    private ActivityController<? extends Activity> front;
    private Activity activity;
    private View focus;
    private boolean bound;

    /** The user's part in the system settings: enables this input method and chooses it. */
    public static void enable(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, IME);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, IME);
    }

    public ImeHost(Context context) throws Exception {
        ime = Robolectric.buildService(PinyinIME.class).create().get();
        impl = (InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface();
        // the window token the system gives the input method's window
        Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(ime.getWindow(), new Binder());
        imm = context.getSystemService(InputMethodManager.class);
        ((ShadowInputMethodManager) Shadow.extract(imm)).setSoftInputVisibilityHandler(this);
    }

    public InputMethodService getService() {
        return ime;
    }

    /** Gives the activity in front the window focus and binds the input method to its focused view. */
    public void follow(ActivityController<? extends Activity> controller) {
        if (controller == null || controller.get().isFinishing()) {
            return;
        }
        Activity a = controller.get();
        if (a != activity) {
            // another window in front: the keyboard of the last one goes
            imm.hideSoftInputFromWindow(null, 0);
            if (front != null && !front.get().isDestroyed()) {
                front.windowFocusChanged(false);
            }
            controller.windowFocusChanged(true);
            front = controller;
        }
        View view = a.getWindow().getDecorView().findFocus();
        if (a == activity && view == focus) {
            return;
        }
        activity = a;
        focus = view;
        EditorInfo info = new EditorInfo();
        info.packageName = a.getPackageName();
        InputConnection connection = view != null && view.onCheckIsTextEditor() ? view.onCreateInputConnection(info) : null;
        if (bound) {
            impl.unbindInput();
        }
        impl.bindInput(new InputBinding(new BaseInputConnection(a.getWindow().getDecorView(), false), null,
                Process.myUid(), Process.myPid()));
        bound = true;
        impl.startInput(connection, info);
    }

    @Override
    public void handleSoftInputVisibilityChange(boolean visible) {
        if (visible) {
            focus = null;
            follow(front);
            ime.showWindow(true);
        } else {
            hideKeyboard();
        }
    }

    /** The input method hides its views; the system takes its window off the screen. */
    private void hideKeyboard() {
        ime.hideWindow();
        ime.getWindow().hide();
    }

    /** Another app's screen with one text field (the TV's search box, say), for the phone to type into. */
    public static class TextScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            EditText field = new EditText(this);
            field.setSingleLine(true);
            setContentView(field);
            field.requestFocus();
        }
    }
}
