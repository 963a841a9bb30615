// Stand-in for the libffmpeg library: checks on and ends an ffmpeg process.
package com.github.hiteshsondhi88.libffmpeg;

public class Util {
    /** Whether the process has ended (true for none). */
    public static boolean isProcessCompleted(Process process) {
        if (process == null) {
            return true;
        }
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /** Ends the process if it is still running. */
    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
