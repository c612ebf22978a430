/*
 * Turns uncaught exceptions into an emailed crash report, then passes them on to the handler that
 * was installed before. init stores a context and makes this object the process-wide default
 * handler. uncaughtException builds a "<br>"-separated report of app name, fixed version and
 * package strings, device model and brand, device ID and stack trace. It then starts a thread
 * running run, which sends the mail and, in its finally block, forwards the stored thread and
 * throwable to the saved handler.
 */
package com.lanmenix.util;

import android.content.Context;
import android.os.Build;

import com.lanmenix.scp50.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler, Runnable {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Thread thread;
    private Throwable throwable;
    private String message;

    private CrashExceptionHandler() {

    }

    private static class HOLDER {
        private static CrashExceptionHandler handler = new CrashExceptionHandler();
    }

    /**
     * Holder idiom: the instance is created when HOLDER is first touched by this method, and class
     * initialization guarantees there is only one.
     */
    public static CrashExceptionHandler getInstance() {
        return HOLDER.handler;
    }

    /**
     * Must be called before any crash occurs. uncaughtException reads context, and run calls
     * defaultHandler; both are set only here.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringBuilder stringBuilder = new StringBuilder();
        addItem(stringBuilder, "name", context.getResources().getString(R.string.app_name));
        String versionName = "5.1.19.1130";
        addItem(stringBuilder, "versionName", versionName);
        String packageName = "com.lanmenix.smartandroid_standard";
        addItem(stringBuilder, "appID", packageName);

        addItem(stringBuilder, "model", Build.MODEL);
        addItem(stringBuilder, "brand", Build.BRAND);

        Utility utility = new Utility(context);
        String duid = utility.getDeviceID();
        addItem(stringBuilder, "deviceID", duid);
        String str = getErrorInfo(e);
        addItem(stringBuilder, "error", str);
        sendMessage(stringBuilder.toString());
        this.thread = t;
        this.throwable = e;
    }

    private void addItem(StringBuilder stringBuilder, String name, String content) {
        stringBuilder.append(name);
        stringBuilder.append(": ");
        stringBuilder.append(content);
        stringBuilder.append("<br>");
    }

    private void sendMessage(String message) {
        this.message = message;
        new Thread(this).start();
    }

    @Override
    public void run() {
        if (message == null) {
            return;
        }

        try {
            EMailManager.sendMail(context.getString(R.string.app_name), "crash-report@mail.example", message,
                    "crash-report@mail.example", "YOUR_SMTP_PASSWORD", "smtp.163.com");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing message makes a repeated run return early, and the crash still reaches the
            // previous handler even when mailing throws.
            message = null;
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private String getErrorInfo(Throwable throwable) {
        StringWriter writer = new StringWriter();

        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.close();

        return writer.toString();
    }
}
