/*
 * Names the available byte ciphers; getCipherCode maps a stored name back to its constant and
 * returns null for a null name or any name that matches none.
 */
package com.dalsaria.abaker.security.cipher;

public enum CipherCode {
    TYPE_ONE("typeOne");

    private String name;

    private static final String CIPHER_TYPE_ONE_NAME = "typeOne";

    CipherCode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static CipherCode getCipherCode(String name) {
        if(name!= null) {
            if(name.equals(CIPHER_TYPE_ONE_NAME)) {
                return TYPE_ONE;
            }
        }

        return null;
    }
}
