package com.torvizo.wkhelper.controller.keylayout;

import com.torvizo.wkhelper.controller.StandInController;

/**
 * Stand-in: touches written to the TV's key-layout touch device (absolute positions).
 * Not reachable by an ordinary app here: reports itself unavailable and does nothing.
 */
public class TouchController extends StandInController {
}
