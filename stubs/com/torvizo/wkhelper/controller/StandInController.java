package com.torvizo.wkhelper.controller;

import android.content.Context;

/**
 * Stand-in base for the controllers that reach the TV through device facilities an ordinary app
 * can't use here (vendor services, key-layout devices, privileged event injection): it reports
 * itself unavailable, so ControllerManager passes on to the next controller, and does nothing.
 */
public abstract class StandInController extends Controller {

    @Override
    public void dispatchKey(int operation, int param1, int param2) {
    }

    @Override
    public void dispatchTouch(int operation, int param1, int param2) {
    }

    @Override
    public void dispatchScroll(int operation, int param1, int param2) {
    }

    @Override
    public void stop() {
    }

    @Override
    public Controller create(Context context) {
        return this;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public void attach(Context context) {
    }
}
