/*
 * Single-constant enum STATE carrying the unknown (-1) and default (5) priority values.
 */
package com.dalsaria.abaker.promotion2;

public enum Promotion {

    STATE;

    public static final int PRIORITY_UNKNOWN = -1;
    public static final int PRIORITY_DEFAULT = 5;
}
