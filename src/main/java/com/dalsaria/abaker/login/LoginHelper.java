/*
 * Publishes login-state changes. checkUserSession reloads the session and emits on the subject
 * only on the first check or when the state differs from the last one. setInitData seeds that last
 * state: seeding true and then finding true emits nothing, while finding false emits false.
 * Subscribers see only emissions made after they subscribe.
 */
package com.dalsaria.abaker.login;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LoginHelper {

    private PublishSubject<Boolean> isUserLogin = PublishSubject.create();

    private Boolean currentUserLoginState = null;

    public void setInitData(Boolean currentUserLoginState) {
        this.currentUserLoginState = currentUserLoginState;
    }

    public void checkUserSession() {
        LoginDataHolder.INSTANCE.loadLoginData();
        boolean checkResult = LoginDataHolder.INSTANCE.isUserLoggedIn();

        if (currentUserLoginState == null) {
            isUserLogin.onNext(checkResult);

        } else if (currentUserLoginState != checkResult) {
            isUserLogin.onNext(checkResult);
        }

        currentUserLoginState = checkResult;
    }

    public Observable<Boolean> isUserLoginChanged() {
        return isUserLogin;
    }

}
