package com.stericson.RootTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the RootTools library (not served by a registry): the two device checks that
 * CheckRootAccess calls. Root counts as given when a su binary is present under the Android
 * system paths; killProcess ends the processes whose name is the given package, found in /proc.
 */
public class RootTools {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    public static boolean isAccessGiven() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Returns whether a process of that name was found and told to end. */
    public static boolean killProcess(String processName) {
        boolean killed = false;
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return false;
        }
        for (File entry : entries) {
            if (!entry.getName().matches("\\d+")) {
                continue;
            }
            try {
                byte[] cmdline = Files.readAllBytes(new File(entry, "cmdline").toPath());
                String name = new String(cmdline, StandardCharsets.UTF_8);
                int end = name.indexOf('\0');
                if ((end < 0 ? name : name.substring(0, end)).equals(processName)) {
                    android.os.Process.killProcess(Integer.parseInt(entry.getName()));
                    killed = true;
                }
            } catch (Exception e) {
                // the process ended or is not readable: not ours
            }
        }
        return killed;
    }
}
