/*
 * Holds an HTML page in memory and serves it as a string or as UTF-8 bytes; its relative links are
 * rewritten at creation so they resolve under the page's own folder. PubFileBuilder calls
 * createHtmlFile right after construction, and until then the getters return null or false. close
 * drops all state and marks the page closed.
 */
package com.dalsaria.abaker.security.pubFile;

import com.dalsaria.abaker.magazine.html.HtmlContentHelper;
import com.dalsaria.abaker.security.EncryptFileType;
import com.dalsaria.abaker.security.cipher.CipherCode;

import java.io.File;
import java.io.UnsupportedEncodingException;

class HtmlPubFile implements PubFile {
    private File file;
    private String content;
    private EncryptFileType fileType = EncryptFileType.HTML;
    private CipherCode cipherCode;
    private String path;
    private boolean isOpen;

    void createHtmlFile(String content, String path, CipherCode cipherCode) {

        //modify content, so every link which references file, will have path from file path, instead of server
        // root path
        String serverPath = path.substring(0, path.lastIndexOf("/"));
        // Stripping "./" first makes "href='./a.css'" become "href='issue/a.css'" rather than
        // "href='issue/./a.css'". Only single-quoted href and src attributes are rewritten;
        // double-quoted ones pass through unchanged.
        this.content = content.replace("'./", "'");
        this.content = this.content.replace("href='", "href='" + serverPath +"/");
        this.content = this.content.replace("src='", "src='" + serverPath +"/");

        //modify content, so that it displays ads
        this.content = HtmlContentHelper.unlockAddsJS(this.content);

        // The cipher code is only stored and reported here; nothing in this class encrypts the
        // content.
        this.cipherCode = cipherCode;
        this.path = path;
        this.isOpen = true;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public byte[] getBytes() {
        // UTF-8 is always available on the JVM, so the null return is not reached in practice.
        try {
            return content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public EncryptFileType getFileType() {
        return fileType;
    }

    @Override
    public CipherCode getCipherCode() {
        return cipherCode;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void close() {
        // After close every getter returns null and isOpen returns false, so a caller must not
        // read the page again.
        isOpen = false;
        fileType = null;
        cipherCode = null;
        path = null;
        content = null;
        // A backing file, when present, is deleted from disk rather than just dropped.
        if(file!=null) {
            file.delete();
            file = null;
        }

    }
}
