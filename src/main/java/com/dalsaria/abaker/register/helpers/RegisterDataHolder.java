package com.dalsaria.abaker.register.helpers;

import com.dalsaria.abaker.register.model.RegisterData;

/**
 * Hands the registration form from RegisterActivity to RegisterIntentService and keeps the
 * progress of the registration across the activity's recreation.
 */
public enum RegisterDataHolder {

    INSTANCE;

    private RegisterState state = RegisterState.INITIAL;
    private RegisterData registerData;

    public RegisterState getState() {
        return state;
    }

    public void setState(RegisterState state) {
        this.state = state;
    }

    public RegisterData getRegisterData() {
        return registerData;
    }

    public void setRegisterData(RegisterData registerData) {
        this.registerData = registerData;
    }
}
