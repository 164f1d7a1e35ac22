/*
 * Extracts a magazine zip archive into a destination directory and then deletes the archive.
 * extract reads entries in archive order from a single shared zip stream and hands each to
 * extractEntry. extractEntry drops entries that resolve outside the destination and creates
 * directories. It writes files either through SecurityHelper.createPubFile, for names
 * SecurityWraper.shouldEncode accepts, or plainly via unizpFile, followed by in-place rewrites of
 * certain HTML files and book.json.
 */
package com.dalsaria.abaker.unzipper;

import android.util.Log;

import com.dalsaria.abaker.magazine.html.HtmlContentHelper;
import com.dalsaria.abaker.security.EncryptFileType;
import com.dalsaria.abaker.security.SecurityHelper;
import com.dalsaria.abaker.security.SecurityWraper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;

public class MagazineUnzipper {
    private static final String LOG_TAG = MagazineUnzipper.class.getSimpleName();

    public static void extract(String filePath, String destinationPath) throws IOException {
        FileInputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ZipArchiveInputStream zipInputStream = null;
        try {
            Log.d(LOG_TAG, "Will extract "
                    + filePath + " to " + destinationPath);
            inputStream = new FileInputStream(filePath);
            bufferedInputStream = new BufferedInputStream(inputStream);
            // The true argument lets names stored in Unicode extra fields take precedence over the
            // raw entry names.
            zipInputStream = new ZipArchiveInputStream(bufferedInputStream, null, true);
            ArchiveEntry entry = null;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                extractEntry(entry, destinationPath, zipInputStream);
            }
            // Reached only when every entry was extracted without an exception, so a failed
            // extraction leaves the archive in place; the delete result is not checked.
            new File(filePath).delete();
        } finally {
            try {
                IOUtils.closeQuietly(zipInputStream);
                IOUtils.closeQuietly(bufferedInputStream);
            } catch (NullPointerException exception) {
                Log.e(LOG_TAG, "Error closing the file streams.", exception);
            }
        }
    }

    private static void extractEntry(ArchiveEntry entry, String destinationPath, ZipArchiveInputStream zipInputStream) throws IOException {
        Log.d(LOG_TAG, "Extracting entry " + entry.getName());
        File file = new File(destinationPath, entry.getName());
        // Skip entries that would end up outside the destination directory
        String destinationCanonical = new File(destinationPath, "").getCanonicalPath();
        String fileCanonical = file.getCanonicalPath();
        // The separator suffix stops a sibling such as /data/mag2 from matching /data/mag. With
        // destination /data/mag, an entry named ../x resolves to /data/x and is skipped.
        if (!fileCanonical.equals(destinationCanonical)
                && !fileCanonical.startsWith(destinationCanonical + File.separator)) {
            Log.w(LOG_TAG, "Skipping entry outside destination " + entry.getName());
            return;
        }
        if (entry.isDirectory()) {
            file.mkdirs();
        } else {
            // Encoded entries go to the path that SecurityWraper.getFile returns, and they skip
            // the HTML and book.json rewrites below.
            if (SecurityWraper.shouldEncode(entry.getName())) {
                File encodeFile =  SecurityWraper.getFile(entry, destinationPath);
                SecurityHelper.createPubFile(encodeFile, zipInputStream, EncryptFileType.HTML);
            } else {
                unizpFile(file, zipInputStream);
                // The name test uses the file name only, so an index.html, index2.html or
                // Cover.html in any subdirectory is also left unchanged. Other .html files are
                // read back and rewritten in UTF-8 through HtmlContentHelper.unlockAddsJS.
                if (file.getName().endsWith(".html") &&
                        !(file.getName().equals("index.html") ||
                                file.getName().equals("index2.html") ||
                                file.getName().equals("Cover.html"))) {
                    String fileContent = FileUtils.readFileToString(file, "UTF-8");
                    FileUtils.writeStringToFile(file, HtmlContentHelper.unlockAddsJS(fileContent), "UTF-8");
                }
                // endsWith also matches names like mybook.json, not only book.json itself.
                if (file.getName().endsWith("book.json")) {
                    String fileContent = FileUtils.readFileToString(file, "UTF-8");
                    FileUtils.writeStringToFile(file, SecurityWraper.prepareEncodeBookJson(fileContent), "UTF-8");
                }
            }
        }
    }

    private static void unizpFile(File unzippedFile, ZipArchiveInputStream zipInputStream) throws IOException {
        byte[] buffer = new byte[8192];
        FileOutputStream outputStream = null;
        try {
            // Creates missing parent directories, since a file entry can come before its directory
            // entry or the archive may have no directory entries at all.
            unzippedFile.getParentFile().mkdirs();
            outputStream = new FileOutputStream(unzippedFile);
            int bytesReaded;
            // read returns -1 at the end of the current entry, not of the whole archive, so this
            // copies exactly one entry into a file that FileOutputStream has truncated first.
            while ((bytesReaded = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, bytesReaded);
            }
            outputStream.close();
        } finally {
            if(outputStream != null)
                outputStream.close();
        }
    }
}
