/*
 * Common view over an opened publication: its text or bytes, file, source path, type, cipher code
 * and open state, all released by close.
 */
package com.dalsaria.abaker.security.pubFile;

import com.dalsaria.abaker.security.EncryptFileType;
import com.dalsaria.abaker.security.cipher.CipherCode;

import java.io.File;

public interface PubFile {
    String getContent();
    byte[] getBytes();
    File getFile();
    String getPath();
    EncryptFileType getFileType();
    CipherCode getCipherCode();
    boolean isOpen();
    void close();
}
