package com.dalsaria.abaker.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Where the app keeps its files, and small file and network helpers.
 */
public class Configuration {

    private static final String MAGAZINES_DIRECTORY = "magazines";

    /**
     * The app's files folder on external storage, which the system download manager may write
     * into.
     */
    public static String getFilesDirectory(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Root of all issue folders, without a trailing separator; created when missing.
     */
    public static String getMagazinesDirectory(Context context) {
        File directory = new File(getFilesDirectory(context), MAGAZINES_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    public static boolean connectionIsWiFi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Deletes the folder with everything in it. False when it is missing or could not be deleted.
     */
    public static boolean deleteDirectory(String path) {
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        return directory.delete();
    }

    public static String readFile(File file) throws IOException {
        return FileUtils.readFileToString(file, "UTF-8");
    }

    public static void copyFile(File from, File to) throws IOException {
        FileUtils.copyFile(from, to);
    }

    /**
     * The URL-decoded name and value pairs of the query, in query order; a name without "=" gets an
     * empty value.
     */
    public static Map<String, String> splitUrlQueryString(URL url) throws UnsupportedEncodingException {
        Map<String, String> queryPairs = new LinkedHashMap<>();
        for (String pair : url.getQuery().split("&")) {
            int index = pair.indexOf("=");
            if (index < 0) {
                queryPairs.put(URLDecoder.decode(pair, "UTF-8"), "");
            } else {
                queryPairs.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
                        URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return queryPairs;
    }
}
