/*
 * Holds a PDF publication either as an in-memory byte array or as a file on disk, depending on
 * which createPdfFile overload the builder called; the other form stays null. It has no text form,
 * so getContent returns null. close clears every field and deletes the disk file, so this object
 * owns any file it is given.
 */
package com.dalsaria.abaker.security.pubFile;

import com.dalsaria.abaker.security.EncryptFileType;
import com.dalsaria.abaker.security.cipher.CipherCode;

import java.io.File;

class PdfPubFile implements PubFile {
    private File file;
    private String content;
    private byte[] bytes;
    private EncryptFileType fileType = EncryptFileType.PDF;
    private CipherCode cipherCode;
    private String path;
    private boolean isOpen;


    void createPdfFile(byte[] bytes, String path, CipherCode cipherCode) {

        // Only bytes are set here; file stays null, so getFile returns null for a byte-backed PDF.
        this.cipherCode = cipherCode;
        this.path = path;
        this.isOpen = true;
        this.content = null;
        this.bytes = bytes;
    }

    void createPdfFile(File file, String path, CipherCode cipherCode) {

        // path may be null, since the builder does not require a path for PDFs.
        this.cipherCode = cipherCode;
        this.path = path;
        this.isOpen = true;
        this.content = null;
        this.file = file;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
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
        isOpen = false;
        fileType = null;
        cipherCode = null;
        path = null;
        content = null;
        bytes = null;
        // The file is removed from disk and not just released, so the caller must not reuse that
        // File after close.
        if(file!=null) {
            file.delete();
            file = null;
        }
    }
}
