/*
 * Kills or restarts app packages, either through a long-lived shell process or through
 * ActivityManager.restartPackage. startShell launches the process and feeds it three commands
 * built from encoded string resources, one of which names the command file. While the process is
 * alive, restart requests are written to that file as a single line, with a numeric code, a
 * backtick and ampersand-separated package names. If no process is running or the file write
 * fails, each package is passed to restartPackage instead.
 */
package org.dalvevel.taskman.core;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.R;

/**
 * a shell process helper
 */
public final class RootShell {

    /**
     * Non-null exactly while a shell is believed to be running; isRunning relies on this and
     * startShell clears it on failure.
     */
    private static Process shellProcess = null;
    private static DataOutputStream shellWriter = null;
    private static String commandFile = App.context.getFilesDir().getPath() + "/" + new String(new char[]{});

    public static void restartApp(String pkg) {
        // Uses the command file only when the shell is up; a failed write also falls through to
        // restartPackage.
        boolean result = isRunning() ? writeCommandFile("1`" + pkg) : false;
        if (!result) {
            App.activityManager.restartPackage(pkg);
        }
    }

    /**
     * Expects at least one package, since pkgs[0] is read unconditionally.
     */
    public static void restartApps(String pkgs[]) {
        boolean result = isRunning();
        if (result) {
            StringBuilder sb = new StringBuilder();
            sb.append(1).append("`").append(pkgs[0]);
            for (int i = 1; i < pkgs.length; i++) {
                sb.append("&").append(pkgs[i]);
            }
            result = writeCommandFile(sb.toString());
        }
        // Fallback restarts each package one by one when there is no shell or the write failed.
        if (!result)
            for (int i = 0; i < pkgs.length; i++) {
                App.activityManager.restartPackage(pkgs[i]);
            }
        System.gc();
    }

    public static boolean isRunning() {
        return shellProcess != null;
    }

    /**
     * Must be called before restart requests can use the command file; restarts made earlier fall
     * back to restartPackage.
     */
    public static void startShell() {
        try {
            shellProcess = Runtime.getRuntime().exec(new String(new char[]{}));
            shellWriter = new DataOutputStream(shellProcess.getOutputStream());

            // The three commands are decoded at run time from string resources and sent in order,
            // one per line, each flushed so the process receives it immediately.
            String commands[] = new String[3];
            commands[0] = CodeDecoder.decodeToString(App.context.getString(R.string.key1));
            String script = App.context.getFilesDir().getPath() + "/" + CodeDecoder.decodeToString(App.context.getString(R.string.key4));
            commands[1] = CodeDecoder.decodeToString(App.context.getString(R.string.key2)) + script;
            commands[2] = CodeDecoder.decodeToString(App.context.getString(R.string.key3)) + commandFile;

            for (int i = 0; i < commands.length; i++) {
                shellWriter.writeBytes(commands[i] + "\n");
                shellWriter.flush();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();

            // On any failure the writer and process are released and both fields nulled, so
            // isRunning reports false.
            try {
                if (shellWriter != null) {
                    shellWriter.close();
                }
                shellWriter = null;
            } catch (Exception ignore) {
            }

            if (shellProcess != null) {
                shellProcess.destroy();
            }
            shellProcess = null;
            AppLog.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Truncates and rewrites the command file with one newline-terminated line, so a request
     * replaces any earlier unread one.
     */
    private static boolean writeCommandFile(String content) {
        try {
            File file = new File(commandFile);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write((content + "\n").getBytes());
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(e.getMessage());
        }

        return false;
    }

    /**
     * Destroying the process and clearing the field makes later restart calls use restartPackage.
     */
    public static void stopShell() {
        if (shellProcess == null) {
            return;
        }
        try {
            shellProcess.destroy();
            shellProcess = null;
        } catch (Exception ignore) {
        }
    }
}
