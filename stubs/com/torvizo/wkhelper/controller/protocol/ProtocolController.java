package com.torvizo.wkhelper.controller.protocol;

import com.torvizo.wkhelper.controller.StandInController;

/**
 * Stand-in: keys and touches handed on to a vendor's remote-control protocol service, which takes
 * touches in its own coordinates once isActive2 says its second protocol is up.
 * Not reachable by an ordinary app here: reports itself unavailable and does nothing.
 */
public class ProtocolController extends StandInController {

    public boolean isActive2() {
        return false;
    }
}
