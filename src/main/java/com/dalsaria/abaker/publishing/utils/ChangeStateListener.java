/*
 * Callback that receives a single boolean state value when notified.
 */
package com.dalsaria.abaker.publishing.utils;

public interface ChangeStateListener {
    void changeState(boolean state);
}
