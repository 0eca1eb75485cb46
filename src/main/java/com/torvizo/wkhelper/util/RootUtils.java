package com.torvizo.wkhelper.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class RootUtils {

    /**
     * The first probe result is cached until checkRoot(true) runs again.
     */
    private static boolean rootChecked = false;
    private static boolean rootGranted = false;

    public static boolean isRoot() {
        return checkRoot(false);
    }

    public static boolean checkRoot(boolean force) {
        if (!force && rootChecked) {
            return rootGranted;
        }
        // The probe runs through su. If su fails to start or is denied, exitCode stays -1, which
        // counts as not rooted.
        rootGranted = exec("echo root", true, false).exitCode == 0;
        rootChecked = true;
        return rootGranted;
    }

    public static CommandResult execAsRoot(String command) {
        return execCommands(new String[]{command}, true, true);
    }

    /**
     * Starts su or sh, writes the command, reads the output when needResult, then waits for the
     * shell to end. exitCode stays -1 if
     * anything throws. Both outputs are null when needResult is false or when the run failed
     * before reading.
     */
    private static CommandResult execCommands(String[] commands, boolean asRoot, boolean needResult) {
        Process process = null;
        DataOutputStream os = null;
        BufferedReader stdout = null;
        BufferedReader stderr = null;
        int exitCode = -1;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        try {
            process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            int count = 0;
            // only the first command is written
            for (; count <= 0; count++) {
                String command = commands[count];
                // A null command sends only "exit".
                if (null == command) {
                    continue;
                }
                os.write(command.getBytes());
                os.writeBytes("\n");
                os.flush();
            }
            // Without "exit" the shell keeps reading stdin and waitFor never returns.
            os.writeBytes("exit\n");
            os.flush();
            if (needResult) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
                stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = stdout.readLine()) != null) {
                    // Lines are joined without separators, so "a\nb" becomes "ab".
                    successMsg.append(line);
                }
                while ((line = stderr.readLine()) != null) {
                    errorMsg.append(line);
                }
            }
            // Read first: a shell that fills the output pipe only ends once it is read.
            exitCode = process.waitFor();
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (null != os) {
                    os.close();
                }
                if (null != stdout) {
                    stdout.close();
                }
                if (null != stderr) {
                    stderr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != process) {
                // Runs on every path, so the shell process is released even after an exception.
                process.destroy();
            }
        }
        return new CommandResult(exitCode, null == successMsg ? null : successMsg.toString(), null == errorMsg ? null : errorMsg.toString());
    }

    public static final class CommandResult {
        public int exitCode;
        public String stdout;
        public String stderr;

        public CommandResult(int code, String out, String err) {
            exitCode = code;
            stdout = out;
            stderr = err;
        }
    }

    public static CommandResult exec(String command, boolean asRoot, boolean needResult) {
        return execCommands(new String[]{command}, asRoot, needResult);
    }
}
