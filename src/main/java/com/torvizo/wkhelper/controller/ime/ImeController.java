package com.torvizo.wkhelper.controller.ime;

/**
 * Controls the TV through this app's own input method (ime/PinyinIME): keys go to it as
 * broadcasts, taps through the root shell where one opens. ImeControlModule does the work.
 */
public class ImeController extends ImeControlModule {
}
