package com.torvizo.wkhelper.controller.injector;

import com.torvizo.wkhelper.controller.StandInController;

/**
 * Stand-in: events sent through the vendor's native event injector.
 * Not reachable by an ordinary app here: reports itself unavailable and does nothing.
 */
public class InjectorController extends StandInController {
}
