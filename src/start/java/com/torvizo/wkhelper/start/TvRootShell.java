package com.torvizo.wkhelper.start;

import com.torvizo.shell.RootShell;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TV's root shell as this host has it (a shadow of the RootShell stand-in, so that the
 * machine's own `su` is never taken for the TV's): none, so open() gives null, unless a run sets
 * `rooted`; then each command written to it is kept in `commands`, in order.
 */
@Implements(value = RootShell.class, isInAndroidSdk = false)
public class TvRootShell {
    public static volatile boolean rooted = false;
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    @Implementation
    protected void __constructor__(Process process) {
    }

    @Implementation
    protected static RootShell open() {
        return rooted ? ReflectionHelpers.callConstructor(RootShell.class,
                ReflectionHelpers.ClassParameter.from(Process.class, null)) : null;
    }

    @Implementation
    protected static void close() {
    }

    @Implementation
    protected static boolean execute(String command) {
        if (!rooted) {
            return false;
        }
        commands.add(command);
        return true;
    }
}
