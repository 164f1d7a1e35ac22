/*
 * Holds one error string, set at construction; no setter is provided.
 */
package com.dalsaria.abaker.model;

public class RegisteredAccountsInfo {

    private String errorString;

    public RegisteredAccountsInfo(String errorString) {
        this.errorString = errorString;
    }

    public String getErrorString() {
        return errorString;
    }
}
