package com.torvizo.wkhelper.controller.keyevent;

import com.torvizo.wkhelper.controller.StandInController;

/**
 * Stand-in: key events injected through the system's privileged injection.
 * Not reachable by an ordinary app here: reports itself unavailable and does nothing.
 */
public class KeyEventController extends StandInController {
}
