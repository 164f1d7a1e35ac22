/*
 * Shelf kinds that select the disc-cache key and how shelves are requested.
 */
package com.dalsaria.abaker.multishelf;

public enum MultiShelfTypes {
    ANONYMOUS,
    LOGIN,
    PROMOTION
}
