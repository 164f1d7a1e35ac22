/*
 * Gson reads the error response into a list of ErrorMessage objects, each holding one message.
 */
package com.dalsaria.abaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error body of a rejected promotion code: {"errors":[{"message":...}]}.
 */
public class PromoCodeError {
    @SerializedName("errors")
    @Expose
    private List<ErrorMessage> errors;

    /**
     * Null when the body has no "errors" key.
     */
    public List<ErrorMessage> getErrors() {
        return errors;
    }

    /**
     * Static, so Gson can create it without an outer instance.
     */
    public static class ErrorMessage {
        @SerializedName("message")
        @Expose
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
