package com.dalsaria.abaker.database.exceptions;

/**
 * Thrown or reported when a storage type has no matching state for the requested item kind.
 */
public class StorageTypeUnsupportedException extends Exception {

    public StorageTypeUnsupportedException() {
        super();
    }
}
