package com.dalsaria.abaker.gind.utils;

import android.util.Log;

import com.dalsaria.abaker.settings.Configuration;

import java.io.File;
import java.io.IOException;

/**
 * Keeps a backup copy of shelf.json and restores it when the cached file is empty.
 */
public class ShelfBackupMaker
{

    private static final String LOG_TAG = ShelfBackupMaker.class.getSimpleName();

    /**
     * Checks the cached shelf.json file and handles its backup copy.
     * <p>
     * If the cached file is empty, it is deleted and, when the backup file exists, replaced by the backup.
     * Otherwise, the existing backup file is deleted and the cached file is copied to basePath with ".backup" suffix.
     *
     * @param backupFile backup copy of the shelf.json file
     * @param cachedFile cached shelf.json file
     * @param basePath   path to which ".backup" is appended to create the new backup copy
     * @return true if the cached file was empty and has been restored from the backup, otherwise false
     * @throws IOException if reading or copying the files fails
     */
    public static boolean makeBackup(File backupFile, File cachedFile, String basePath) throws IOException
    {
        String cachedFileContent = Configuration.readFile(cachedFile);
        // Both checks must hold. A file holding only "  \n" is 3 bytes long, so it is treated as
        // non-empty and backed up.
        if (cachedFile.length() == 0 && cachedFileContent.trim().isEmpty())
        {
            Log.d(LOG_TAG, "Cached shelf.json file is empty.");
            // Deleted before the copy so the backup replaces it. With no backup, the cached file
            // stays deleted and false is returned.
            cachedFile.delete();
            if (backupFile.exists())
            {
                Log.d(LOG_TAG, "shelf.json backup file found, the system will use it.");
                Configuration.copyFile(backupFile, cachedFile);
                return true;
            }
        }
        else
        {
            if (backupFile.exists())
            {
                backupFile.delete();
            }
            Log.d(LOG_TAG, "Creating backup for the shelf.json file.");
            // Written to basePath + ".backup", e.g. "/x/shelf.json" gives "/x/shelf.json.backup",
            // which need not be backupFile itself.
            Configuration.copyFile(cachedFile, new File(basePath + ".backup"));
        }
        return false;
    }
}
