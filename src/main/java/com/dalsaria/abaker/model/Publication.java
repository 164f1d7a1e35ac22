/*
 * Presents one shelf edition through a flat set of accessors. Most properties live in a shared
 * PublicationShelfModel and are read and written through it. Flags, sizes, the live URL and the
 * parsed and formatted publish dates are held directly on this object instead. Every delegating
 * accessor first checks the model for null; if it is null, a getter returns null, false or 0 and a
 * setter does nothing. getEditionState combines the two product ids and the promotion flag from
 * the model into one Edition value.
 */
package com.dalsaria.abaker.model;

import com.dalsaria.abaker.utils.StringUtils;

import java.util.Date;

public class Publication {

    /**
     * The local fields below are not part of PublicationShelfModel, so code that holds only the
     * model does not see them.
     */
    private boolean enabled;
    private String productIdBeacon;
    private boolean standalone;
    private boolean trial;
    private String liveUrl;
    /**
     * trialSize, size and sizeMB are independent values. Nothing here derives sizeMB from size or
     * relates either to the model's packageSize or pdfSize.
     */
    private Integer trialSize;
    private Integer size;
    private Integer sizeMB;

    /**
     * Kept separate from publishDate and from the raw date string in the model, so setting one
     * does not update the others.
     */
    private String formattedPublishDate;

    private Date publishDate;

    /**
     * Backing store for every delegating accessor. It starts as an empty model and has no setter
     * here, so all values set through this object land in this one instance.
     */
    private PublicationShelfModel publicationShelfModel = new PublicationShelfModel();

    /**
     * Reads google_product_id, the regular product id. getEditionState treats its presence as the
     * mark of a paid edition.
     */
    public String getGoogleProductId() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getGoogle_product_id();
    }

    public void setGoogleProductId(String googleProductId) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setGoogle_product_id(googleProductId);
    }

    /**
     * Maps to the model's _google_product_id field, the promotion id, not to google_product_id.
     */
    public String getGoogleProductIdForPromotion() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.get_google_product_id();
    }

    public void setGoogleProductIdForPromotion(String googleProductIdForPromotion) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.set_google_product_id(googleProductIdForPromotion);
    }

    /**
     * A null promotion in the model counts as false, matching the Boolean.TRUE check in
     * getEditionState.
     */
    public boolean isPromotion() {
        if (publicationShelfModel == null || publicationShelfModel.getPromotion() == null) {
            return false;
        }
        return publicationShelfModel.getPromotion();
    }

    public void setPromotion(Boolean promotion) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setPromotion(promotion);
    }

    public String getName() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getName();
    }

    public void setName(String name) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setName(name);
    }

    /**
     * Publication id and name read and write the same model field, so setting either one
     * overwrites the other.
     */
    public String getPublicationId() {
        return getName();
    }

    public void setPublicationId(String publicationId) {
        setName(publicationId);
    }

    public String getMagazineId() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getMagazineId();
    }

    public void setMagazineId(String magazineId) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setMagazineId(magazineId);
    }

    public String getMagazineTitle() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getMagazineTitle();
    }

    public void setMagazineTitle(String magazineTitle) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setMagazineTitle(magazineTitle);
    }

    public String getTitle() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getTitle();
    }

    public void setTitle(String title) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setTitle(title);
    }

    public String getInfo() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getInfo();
    }

    public void setInfo(String info) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setInfo(info);
    }

    public String getDescription() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getDescription();
    }

    public void setDescription(String description) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setDescription(description);
    }

    public String getFormattedPublishDate() {
        return formattedPublishDate;
    }

    public void setFormattedPublishDate(String formattedPublishDate) {
        this.formattedPublishDate = formattedPublishDate;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    /**
     * Returns the unparsed date string from the model. publishDate and formattedPublishDate are
     * not derived from it here.
     */
    public String getRawDate() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getDate();
    }

    public void setRawDate(String rawDate) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setDate(rawDate);
    }

    public String getCover() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getCover();
    }

    public void setCover(String cover) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setCover(cover);
    }

    public String getBigCover() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getBigCover();
    }

    public void setBigCover(String bigCover) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setBigCover(bigCover);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public String getProductIdBeacon() {
        return productIdBeacon;
    }

    public void setProductIdBeacon(String productIdBeacon) {
        this.productIdBeacon = productIdBeacon;
    }

    /**
     * Falls back to 0 when the model is missing; 0 is also the model's default for an unset int.
     */
    public int getEditionType() {
        if (publicationShelfModel == null) {
            return 0;
        }
        return publicationShelfModel.getEditionType();
    }

    public void setEditionType(int editionType) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setEditionType(editionType);
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getUrl() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getUrl();
    }

    public void setUrl(String url) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setUrl(url);
    }

    public String getUrlPdf() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getUrl_pdf();
    }

    public void setUrlPdf(String urlPdf) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setUrl_pdf(urlPdf);
    }

    public String getUrlTrial() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getUrl_trial();
    }

    public void setUrlTrial(String urlTrial) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setUrl_trial(urlTrial);
    }

    /**
     * The model stores an int, so this returns 0 rather than null when no size was set. Null comes
     * back only when the model is missing.
     */
    public Integer getPackageSize() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getPackageSize();
    }

    /**
     * packageSize must not be null, because it is unboxed into the model's int setter, which
     * throws NullPointerException for null.
     */
    public void setPackageSize(Integer packageSize) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setPackageSize(packageSize);
    }

    public Integer getPdfSize() {
        if (publicationShelfModel == null) {
            return null;
        }
        return publicationShelfModel.getPdfSize();
    }

    /**
     * Same unboxing rule as setPackageSize: a null pdfSize throws NullPointerException.
     */
    public void setPdfSize(Integer pdfSize) {
        if (publicationShelfModel == null) {
            return;
        }
        this.publicationShelfModel.setPdfSize(pdfSize);
    }

    public Integer getTrialSize() {
        return trialSize;
    }

    public void setTrialSize(Integer trialSize) {
        this.trialSize = trialSize;
    }

    public Integer getSizeMB() {
        return sizeMB;
    }

    public void setSizeMB(Integer sizeMB) {
        this.sizeMB = sizeMB;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    /**
     * Classifies the edition from three facts in the model. The first two are whether the regular
     * product id and the promotion id count as present under StringUtils.isNotEmpty. The third is
     * whether promotion is exactly TRUE.
     */
    public Edition getEditionState() {
        if (publicationShelfModel == null) {
            return Edition.UNKNOWN;
        }
        boolean hasGoogleProductId = StringUtils.isNotEmpty(publicationShelfModel.getGoogle_product_id());
        boolean hasPromotionProductId = StringUtils.isNotEmpty(publicationShelfModel.get_google_product_id());
        boolean isPromotion = Boolean.TRUE.equals(publicationShelfModel.getPromotion());

        // Only four of the eight combinations are named. The regular id alone gives PAID, and the
        // promotion id with the flag gives PROMOTION_PAID. The flag with neither id gives
        // PROMOTION_FREE, and nothing at all gives FREE. For example, a regular id with no
        // promotion id and promotion null gives PAID. A regular id with promotion TRUE falls
        // through to UNKNOWN, as does any case with both ids or a promotion id without the flag.
        if (hasGoogleProductId && !hasPromotionProductId && !isPromotion) {
            //PAID
            return Edition.PAID;
        } else if (!hasGoogleProductId && hasPromotionProductId && isPromotion) {
            //PROMOTION_PAID
            return Edition.PROMOTION_PAID;
        } else if (!hasGoogleProductId && !hasPromotionProductId && isPromotion) {
            //PROMOTION_FREE
            return Edition.PROMOTION_FREE;
        } else if (!hasGoogleProductId && !hasPromotionProductId && !isPromotion) {
            //FREE
            return Edition.FREE;
        } else {
            //UNKNOWN
            return Edition.UNKNOWN;
        }
    }

    /**
     * Result of getEditionState. UNKNOWN covers both a missing model and any unmapped combination
     * of ids and flag.
     */
    public enum Edition {
        PAID,
        FREE,
        PROMOTION_PAID,
        PROMOTION_FREE,
        UNKNOWN
    }
}
