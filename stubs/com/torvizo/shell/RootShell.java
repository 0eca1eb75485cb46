package com.torvizo.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the maker's root-shell library: one long-lived `su` process that commands are
 * written to. open() starts it and checks that it answers; where `su` is missing or refused it
 * gives null (as on these machines).
 */
public final class RootShell {

    private static RootShell shell;

    private final Process process;
    private final OutputStream stdin;

    private RootShell(Process process) {
        this.process = process;
        this.stdin = process.getOutputStream();
    }

    /** The open root shell, started if need be; null when su can't be run. */
    public static synchronized RootShell open() {
        if (shell != null) {
            return shell;
        }
        Process process;
        try {
            process = Runtime.getRuntime().exec("su");
        } catch (IOException e) {
            return null;
        }
        RootShell candidate = new RootShell(process);
        try {
            candidate.write("echo rootshell_ok");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), Charset.forName("UTF-8")));
            String line = reader.readLine();
            if ("rootshell_ok".equals(line)) {
                shell = candidate;
                return shell;
            }
        } catch (IOException e) {
            // su started but refused or ended
        }
        process.destroy();
        return null;
    }

    /** Ends the root shell, if one is open. */
    public static synchronized void close() {
        if (shell == null) {
            return;
        }
        try {
            shell.write("exit");
            shell.stdin.close();
        } catch (IOException ignored) {
        }
        shell.process.destroy();
        shell = null;
    }

    /** Writes one command to the root shell (opening it first); false when there is none. */
    public static synchronized boolean execute(String command) {
        RootShell s = open();
        if (s == null) {
            return false;
        }
        try {
            s.write(command);
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    private void write(String command) throws IOException {
        stdin.write((command + "\n").getBytes(Charset.forName("UTF-8")));
        stdin.flush();
    }
}
