/*
 * Holds the raw properties of one shelf edition as plain fields with getters and setters and no
 * logic; Publication and PublicationCoverModel read and write it. Field names such as url_pdf and
 * _google_product_id are kept as they stand, and their accessors carry the same underscored names.
 */
package com.dalsaria.abaker.model;

public class PublicationShelfModel {

    private String name;
    private String title;
    private String info;
    private String description;
    /**
     * Kept as an unparsed string; no conversion to a Date happens in this class.
     */
    private String date;
    private String cover;
    private String bigCover;
    private String url;
    private String url_pdf;
    private String url_trial;
    /**
     * editionType, packageSize and pdfSize are primitives, so unset values read as 0, not null.
     */
    private int editionType;
    /**
     * getEditionState treats this id as marking a paid edition when neither the promotion id nor
     * the promotion flag is present.
     */
    private String google_product_id;
    /**
     * getEditionState needs both this id and promotion TRUE, with no regular id, to report
     * PROMOTION_PAID.
     */
    private String _google_product_id; // Used only in promotions
    /**
     * Boxed so it can stay null when unset; Publication reads null as false.
     */
    private Boolean promotion;
    private int packageSize;
    private int pdfSize;

    /**
     * magazineId and magazineTitle are exposed directly by PublicationCoverModel and through
     * null-guarded accessors in Publication.
     */
    private String magazineId;
    private String magazineTitle;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getCover() {
        return cover;
    }

    public String getBigCover() {
        return bigCover;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_pdf() {
        return url_pdf;
    }

    public String getUrl_trial() {
        return url_trial;
    }

    public int getEditionType() {
        return editionType;
    }

    public String getGoogle_product_id() {
        return google_product_id;
    }

    public int getPackageSize() {
        return packageSize;
    }

    public int getPdfSize() {
        return pdfSize;
    }

    public Boolean getPromotion() {
        return promotion;
    }

    public String get_google_product_id() {
        return _google_product_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setBigCover(String bigCover) {
        this.bigCover = bigCover;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrl_pdf(String url_pdf) {
        this.url_pdf = url_pdf;
    }

    public void setUrl_trial(String url_trial) {
        this.url_trial = url_trial;
    }

    public void setEditionType(int editionType) {
        this.editionType = editionType;
    }

    public void setGoogle_product_id(String google_product_id) {
        this.google_product_id = google_product_id;
    }

    public void set_google_product_id(String _google_product_id) {
        this._google_product_id = _google_product_id;
    }

    public void setPromotion(Boolean promotion) {
        this.promotion = promotion;
    }

    public void setPackageSize(int packageSize) {
        this.packageSize = packageSize;
    }

    public void setPdfSize(int pdfSize) {
        this.pdfSize = pdfSize;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public String getMagazineTitle() {
        return magazineTitle;
    }

    public void setMagazineTitle(String magazineTitle) {
        this.magazineTitle = magazineTitle;
    }
}
