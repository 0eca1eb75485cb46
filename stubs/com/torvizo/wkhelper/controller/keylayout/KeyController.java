package com.torvizo.wkhelper.controller.keylayout;

import com.torvizo.wkhelper.controller.StandInController;

/**
 * Stand-in: keys written to the TV's key-layout input device.
 * Not reachable by an ordinary app here: reports itself unavailable and does nothing.
 */
public class KeyController extends StandInController {
}
