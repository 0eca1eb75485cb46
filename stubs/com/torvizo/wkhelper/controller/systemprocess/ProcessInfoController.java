package com.torvizo.wkhelper.controller.systemprocess;

import com.torvizo.wkhelper.controller.StandInController;

/**
 * Stand-in: keys and taps sent through a vendor process running as system.
 * Not reachable by an ordinary app here: reports itself unavailable and does nothing.
 */
public class ProcessInfoController extends StandInController {
}
