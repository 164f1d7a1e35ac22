/*
 * Keeps at most one running TokenRefresher. init does nothing while one exists, so repeated logins
 * don't stack schedules, and stop clears it so a later init builds a fresh one.
 */
package com.dalsaria.abaker.login;

import android.content.Context;

public enum TokenRefresherHolder {

    INSTANCE;

    private TokenRefresher tokenRefresher;

    public void init(Context context) {
        if (tokenRefresher != null) {
            return;
        }

        tokenRefresher = new TokenRefresher(context);
        tokenRefresher.execute();
    }

    public void stop() {
        if (tokenRefresher == null) {
            return;
        }

        tokenRefresher.stop();
        tokenRefresher = null;
    }
}
