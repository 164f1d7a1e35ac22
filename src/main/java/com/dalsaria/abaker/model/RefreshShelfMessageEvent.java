/*
 * Has no fields; an instance carries nothing beyond its type.
 */
package com.dalsaria.abaker.model;

public class RefreshShelfMessageEvent {

    public RefreshShelfMessageEvent() {
    }
}
