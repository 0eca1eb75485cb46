package com.torvizo.wkhelper.controller.systemprocess;

import android.os.RemoteException;

import com.torvizo.wkhelper.controller.StandInController;

/**
 * Stand-in: the TV maker's system-process service ("OEMControlModule"), bound over Binder, that
 * injects keys, clears memory and names the foreground app for this app.
 * Not reachable by an ordinary app here: reports itself unavailable, is never bound and does nothing.
 */
public class SystemProcessController extends StandInController {

    public boolean bound = false;
    public SystemService remoteService = null;

    public interface SystemService {
        void clearMemory() throws RemoteException;
    }

    @Override
    public String getName() {
        return "OEMControlModule";
    }

    public String getForegroundPackage() {
        return null;
    }
}
