/*
 * Three steps of registration progress; RegisterDataHolder starts at INITIAL.
 */
package com.dalsaria.abaker.register.helpers;

public enum RegisterState {
    INITIAL, IN_PROGRESS, SUCCESSFUL
}
