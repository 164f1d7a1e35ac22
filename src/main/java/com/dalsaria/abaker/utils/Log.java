/*
 * Mirrors android.util.Log with d, i, w and e overloads that each funnel into one four-argument
 * method per level, which prefixes an optional sub-tag, writes to logcat and, when a context is
 * supplied, hands the bare message to write. write appends a timestamped line to a per-day file in
 * the configured files directory, but only when canWriteToFile allows it, and that method returns
 * false, so the file branch ends at its first check.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;

import com.dalsaria.abaker.settings.Configuration;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class Log {

    private Log(){}

    /**
     * Files are named this prefix, an underscore and the yyyy_MM_dd date, giving one file per day.
     */
    private static String fileName = "log";

    private static void write(Context context, String tag, String subTag, String msg, LogType type){

        if (!canWriteToFile())
            return;

        Date date = new Date();
        String dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(date);
        // The day part picks the file, and the time part starts each line, both formatted in the
        // default locale.
        String timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(date);
        String saveAt = Configuration.getFilesDirectory(context);

        File myFile = new File(saveAt, fileName + "_" + dateFormat);
        try {
            String stag = "";
            if(subTag != null)
                stag = " [" + subTag + "]";
            // A line reads "MM-dd HH:mm:ss.SSS  D/tag [sub]:  msg" plus a newline, the sub-tag
            // part appearing only when given; the true flag appends rather than overwriting.
            FileUtils.writeStringToFile(myFile, timeFormat + "  " + type.getShortcut() + "/" + tag + stag + ": " + " " + msg+"\n", true);
        } catch (IOException e) {
            // An I/O failure is printed, not rethrown to the caller.
            e.printStackTrace();
        }
    }

    private static boolean canWriteToFile(){
        // Returns false as written, so write returns before building any path.
        return false;
    }

    public static void d(Context context, String tag, String msg){
        d(context, tag, null, msg);
    }

    /**
     * Overloads without a context pass null, so they only reach logcat.
     */
    public static void d(String tag, String msg){
        d(null, tag, null, msg);
    }

    public static void d(String tag, String subTag, String msg){
        d(null, tag, subTag, msg);
    }

    /**
     * Send a DEBUG log message to logcat and, when a context is given, to file.
     * */
    public static void d(Context context, String tag, String subTag, String msg){
        // Logcat gets "[sub]:  msg" (two spaces) when a sub-tag is given, while write receives the
        // bare msg and formats the sub-tag itself.
        String message = msg;
        if(subTag !=null)
            message = "["+subTag+"]: " + " " + msg;

        android.util.Log.d(tag,message);
        if(context != null)
            write(context, tag, subTag, msg, LogType.DEBUG);
    }


    public static void i(Context context, String tag, String msg){
        i(context, tag, null, msg);
    }

    public static void i(String tag, String msg){
        i(null, tag, null, msg);
    }

    public static void i(String tag, String subTag, String msg){
        i(null, tag, subTag, msg);
    }

    /**
     * Send a INFORMATION log message to logcat and, when a context is given, to file.
     * */
    public static void i(Context context, String tag, String subTag,  String msg){
        // Same flow as d, differing only in the logcat level and the letter written to file.
        String message = msg;
        if(subTag !=null)
            message = "["+subTag+"]: " + " " + msg;

        android.util.Log.i(tag,message);
        if(context != null)
            write(context, tag, subTag, msg, LogType.INFORMATION);
    }

    public static void w(Context context, String tag, String msg){
        w(context, tag, null, msg);
    }

    public static void w(String tag, String msg){
        w(null, tag, null, msg);
    }

    public static void w(String tag, String subTag, String msg){
        w(null, tag, subTag, msg);
    }

    /**
     * Send a WARNING log message to logcat and, when a context is given, to file.
     * */
    public static void w(Context context, String tag, String subTag, String msg){
        String message = msg;
        if(subTag !=null)
            message = "["+subTag+"]: " + " " + msg;

        android.util.Log.w(tag,message);
        if(context != null)
            write(context, tag, subTag, msg, LogType.WARNING);
    }

    public static void e(Context context, String tag, String msg){
        e(context, tag, null, msg);
    }

    public static void e(String tag, String msg){
        e(null, tag, null, msg);
    }

    public static void e(String tag, String subTag, String msg){
        e(null, tag, subTag, msg);
    }

    /**
     * Send a ERROR log message to logcat and, when a context is given, to file.
     * */
    public static void e(Context context, String tag, String subTag, String msg){
        String message = msg;
        if(subTag !=null)
            message = "["+subTag+"]: " + " " + msg;

        android.util.Log.e(tag,message);
        if(context != null)
            write(context, tag, subTag, msg, LogType.ERROR);
    }

    private enum LogType{
        DEBUG("D"),
        INFORMATION("I"),
        WARNING("W"),
        ERROR("E");

        private String shortcut;
        LogType(String shortcut){
            this.shortcut = shortcut;
        }

        public String getShortcut() {
            return shortcut;
        }
    }
}
