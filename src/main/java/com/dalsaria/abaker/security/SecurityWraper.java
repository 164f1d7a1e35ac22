/*
 * Maps content file names to their .pub names and decides which files are encrypted. getFile and
 * getPath swap .html and .pdf for .pub. shouldEncode and prepareEncodeBookJson keep index.html,
 * index2.html and Cover.html plain, and shouldDecode recognizes .pub.
 */
package com.dalsaria.abaker.security;

import java.io.File;
import java.io.IOException;

import org.apache.commons.compress.archivers.ArchiveEntry;

public class SecurityWraper {

    public static File getFile(ArchiveEntry entry, String rootDestPath) {
        String zipFileName = entry.getName();
        zipFileName = zipFileName.replace(".html", ".pub").replace(".pdf", ".pub");

        File file = new File(rootDestPath, zipFileName);
        try {
            // The canonical check rejects entries such as ../x.html that would resolve outside
            // rootDestPath. Appending the separator keeps a sibling such as root2 from passing as
            // inside root.
            String rootPath = new File(rootDestPath, "").getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            if (!filePath.equals(rootPath) && !filePath.startsWith(rootPrefix)) {
                throw new IllegalArgumentException("Entry is outside of the target directory: " + entry.getName());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve entry path: " + entry.getName(), e);
        }

        return file;
    }

    public static String getPath(String path) {
        return path.replace(".html", ".pub").replace(".pdf", ".pub");
    }

    /**
     * Encodes every .pdf and every .html except names ending in index.html, Cover.html or
     * index2.html.
     */
    public static boolean shouldEncode(String path) {
        return
                path.endsWith(".pdf") ||
                        (path.endsWith(".html") &&
                                (!path.endsWith("index.html")) &&
                                (!path.endsWith("Cover.html")) &&
                                (!path.endsWith("index2.html"))
                        );
    }

    public static boolean shouldDecode(String path) {
        return path.endsWith(".pub");
    }

    public static String prepareEncodeBookJson(String json) {
        // Rewrites the book JSON's .html references to .pub, then restores the three names that
        // shouldEncode leaves plain.
        return json.replace(".html", ".pub").replace("Cover.pub", "Cover.html").replace("index.pub", "index.html").replace("index2.pub", "index2.html");
    }
}
