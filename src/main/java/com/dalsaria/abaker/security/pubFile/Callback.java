/*
 * Receives the outcome of producing a PubFile, as a success flag.
 */
package com.dalsaria.abaker.security.pubFile;

public interface Callback {

    void response(boolean success, PubFile pubFile);
}
