package com.torvizo.wkhelper.controller.systemprocess;

import com.torvizo.wkhelper.controller.shell.ShellControlModule;

/**
 * Controls the TV through root `input` commands; available only where the root shell opens.
 * ShellControlModule does the work.
 */
public class RootProcessController extends ShellControlModule {
}
