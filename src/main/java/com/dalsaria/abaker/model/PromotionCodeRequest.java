/*
 * Request body pairing a promo code with the multinewsstand id. The constructor reads that id from
 * app string resources, so NewsstandApplication's context must be available when the request is
 * built.
 */
package com.dalsaria.abaker.model;

import com.dalsaria.abaker.NewsstandApplication;

import pl.telleria.multikiosk.R;

public class PromotionCodeRequest {
    private String promoCode;
    private String multinewsstandId;

    public PromotionCodeRequest(String promoCode) {
        this.promoCode = promoCode;
        this.multinewsstandId = NewsstandApplication.getContext().getResources().getString(R.string.multiNewsstandID);
    }
}
