/*
 * Collects a file type, path, optional cipher code and data through setters; build then checks
 * that the data fits the type and creates an HtmlPubFile or a PdfPubFile. Setters may be called in
 * any order. Fields stay set after build, so later builds from the same builder reuse them.
 */
package com.dalsaria.abaker.security.pubFile;

import com.dalsaria.abaker.security.EncryptFileType;
import com.dalsaria.abaker.security.cipher.CipherCode;

import java.io.File;

public class PubFileBuilder {

    private File file;
    private String content;
    private byte[] bytes;
    private EncryptFileType fileType;
    private CipherCode cipherCode;
    private String path;

    public void setEncryptFileType(EncryptFileType encryptFileType) {
        this.fileType = encryptFileType;
    }

    public void setPath(String url) {
        this.path = url;
    }

    ///optional
    public void setCipherCode(CipherCode cipherCode) {
        this.cipherCode = cipherCode;
    }

    public void setData(String data) {
        this.content = data;
    }

    public void setData(byte[] data) {
        this.bytes = data;
    }

    public void setData(File data) {
        this.file = data;
    }

    public PubFile build() {
        // A missing type is the first failure reported, before any data check.
        if(fileType== null) {
            throw new IllegalStateException("File type must be definied");
        }

        // HTML needs string content and a path. PDF needs a non-empty byte array or a File and
        // accepts a null path. Any other type returns null instead of throwing.
        switch (fileType) {
            case HTML:
                if(content == null) {
                    throw new IllegalStateException("Data must be provided. Html needs content data.");
                }

                if(path==null) {
                    throw new IllegalStateException("Html need path");
                }

                HtmlPubFile htmlPubFile = new HtmlPubFile();
                // cipherCode may still be null here, because setCipherCode is optional.
                htmlPubFile.createHtmlFile(content, path, cipherCode);
                return htmlPubFile;
            case PDF:
                 if((bytes == null || bytes.length==0) && file ==null) {
                    throw new IllegalStateException("Data must be provided. Pdf needs bytes data.");
                }
                PdfPubFile pdfPubFile = new PdfPubFile();
                // Bytes are used when both are set, and an empty array counts as absent: bytes of
                // length 0 together with a File build from the File.
                if(bytes != null && bytes.length!=0) {
                    pdfPubFile.createPdfFile(bytes, path, cipherCode);
                } else {
                    pdfPubFile.createPdfFile(file, path, cipherCode);
                }
                return pdfPubFile;
            default:
                return null;
        }
    }
}
