/*
 * Named states the newsstand reports for promotion, login and network.
 */
package com.dalsaria.abaker;

public enum NewsstandState {
    IN_PROMOTION,
    OUT_PROMOTION,
    LOGIN,
    LOGOUT,
    HAS_NETWORK,
    NO_NETWORK
}
