/*
 * Purchase report body with eight Gson-mapped fields: device UUID, subscription flag, product id,
 * confirmation token, original purchase date as both a string and a Long, application name and
 * auto-renew flag. Each setter returns this, so a body is built in one chain, for example new
 * InformServerTaskRequestBody().setUUID(u).setIdProduct(p).setConfirmToken(t). Fields that are
 * never set stay null, and Gson's default serializer leaves null fields out of the JSON.
 */
package com.dalsaria.abaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InformServerTaskRequestBody {
    /**
     * The JSON key is "UUID", while the Java field is uUID.
     */
    @SerializedName("UUID")
    @Expose
    private String uUID;
    @SerializedName("IsSubscription")
    @Expose
    private Boolean isSubscription;
    @SerializedName("IdProduct")
    @Expose
    private String idProduct;
    @SerializedName("ConfirmToken")
    @Expose
    private String confirmToken;
    /**
     * The keys are sent exactly as spelled, including "Orginal"; renaming them here changes the
     * payload the server receives.
     */
    @SerializedName("OrginalPurchaseDate")
    @Expose
    private String orginalPurchaseDate;
    @SerializedName("ApplicationName")
    @Expose
    private String applicationName;
    @SerializedName("AutoRenewing")
    @Expose
    private Boolean autoRenewing;
    /**
     * Kept as a boxed Long so that it can stay null when only the string date is known.
     */
    @SerializedName("OrginalPurchaseDateTimeStamp")
    @Expose
    private Long orginalPurchaseDateTimeStamp;


    public Long getOrginalPurchaseDateTimeStamp() {
        return orginalPurchaseDateTimeStamp;
    }

    /**
     * Like the other setters, it returns the same instance so that calls can chain.
     */
    public InformServerTaskRequestBody setOrginalPurchaseDateTimeStamp(Long orginalPurchaseDateTimeStamp) {
        this.orginalPurchaseDateTimeStamp = orginalPurchaseDateTimeStamp;
        return this;
    }

    public Boolean getAutoRenewing() {
        return autoRenewing;
    }

    public InformServerTaskRequestBody setAutoRenewing(Boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
        return this;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public InformServerTaskRequestBody setApplicationName(String applicationName) {
        this.applicationName = applicationName;
        return this;
    }

    public String getOrginalPurchaseDate() {
        return orginalPurchaseDate;
    }

    public InformServerTaskRequestBody setOrginalPurchaseDate(String orginalPurchaseDate) {
        this.orginalPurchaseDate = orginalPurchaseDate;
        return this;
    }

    public String getConfirmToken() {
        return confirmToken;
    }

    public InformServerTaskRequestBody setConfirmToken(String confirmToken) {
        this.confirmToken = confirmToken;
        return this;
    }

    public String getIdProduct() {
        return idProduct;
    }

    public InformServerTaskRequestBody setIdProduct(String idProduct) {
        this.idProduct = idProduct;
        return this;
    }

    public Boolean getIsSubscription() {
        return isSubscription;
    }

    public InformServerTaskRequestBody setIsSubscription(Boolean isSubscription) {
        this.isSubscription = isSubscription;
        return this;
    }

    public String getUUID() {
        return uUID;
    }

    public InformServerTaskRequestBody setUUID(String uUID) {
        this.uUID = uUID;
        return this;
    }
}
