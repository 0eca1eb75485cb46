package com.torvizo.wkhelper.controller;

import android.content.Context;

import com.torvizo.wkhelper.controller.injector.InjectorController;
import com.torvizo.wkhelper.controller.keylayout.KeyController;
import com.torvizo.wkhelper.controller.keylayout.TouchController;
import com.torvizo.wkhelper.controller.keyevent.KeyEventController;
import com.torvizo.wkhelper.controller.protocol.ProtocolController;
import com.torvizo.wkhelper.controller.ime.ImeController;
import com.torvizo.wkhelper.controller.systemprocess.ProcessInfoController;
import com.torvizo.wkhelper.controller.systemprocess.RootProcessController;
import com.torvizo.wkhelper.controller.systemprocess.SystemProcessController;
import com.torvizo.wkhelper.controller.systemprocess.SystemServiceController;

public abstract class Controller {
    @SuppressWarnings("unchecked")
    public static Class<? extends Controller>[] controllerClasses = new Class[]{

            RootProcessController.class,
            SystemProcessController.class,
            KeyController.class,
            TouchController.class,
            SystemServiceController.class,
            ImeController.class,
            ProcessInfoController.class,
            ProtocolController.class,
            InjectorController.class,
            KeyEventController.class
    };

    public abstract void dispatchKey(int operation, int param1, int param2);

    public abstract void dispatchTouch(int operation, int param1, int param2);

    public abstract void dispatchScroll(int operation, int param1, int param2);

    public abstract void stop();

    public abstract Controller create(Context context);

    public abstract boolean isActive();

    public abstract String getName();

    public abstract boolean isAvailable(Context context);

    public abstract void attach(Context context);
}
