/*
 * Receives a login outcome; null errors mean success to LoginActivity.
 */
package com.dalsaria.abaker.login;

public interface LoginMandator {

    void postLogin(String... errors);
}
