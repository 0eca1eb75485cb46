package com.torvizo.wkhelper.controller.systemprocess;

import com.torvizo.wkhelper.controller.StandInController;

/**
 * Stand-in: keys and taps sent through a vendor system service.
 * Not reachable by an ordinary app here: reports itself unavailable and does nothing.
 */
public class SystemServiceController extends StandInController {
}
