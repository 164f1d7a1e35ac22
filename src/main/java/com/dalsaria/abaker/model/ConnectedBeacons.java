/*
 * An enum with no constants, so no value of this type can exist.
 */
package com.dalsaria.abaker.model;

public enum ConnectedBeacons {
    ;
}
