/*
 * Answers filesystem questions about magazines under the configured magazines directory, where
 * each publication is a folder or a plain file named after it, and turns server shelf records into
 * Publication objects and thumbnail views. buildThumb uses magazineExists to decide whether a
 * thumbnail offers read and archive actions, and buildMagazine uses the shared DateUtils formats
 * to turn the raw date into both a Date and display text.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.promotion2.item.PromotionActionHelper;
import com.dalsaria.abaker.restriction.MagazineRestrictionHelper;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import pl.telleria.multikiosk.R;

public class MagazineUtils {

    private static final String LOG_TAG = MagazineUtils.class.getSimpleName();

    /**
     * For name "abc" it looks inside the abc folder for the book file, then for abc plus the pdf
     * suffix, then abc plus the pdf_pub suffix, returning true on the first hit; a missing folder
     * or a plain file named abc gives false.
     */
    public static boolean magazineExists(String name, Context context){
        //the magazine directory must hold either the book file or one of the pdf files
        if(new File(Configuration.getMagazinesDirectory(context) + File.separator + name).exists()
                && new File(Configuration.getMagazinesDirectory(context)
                + File.separator + name).isDirectory()){
            if(!new File(Configuration.getMagazinesDirectory(context)
                    + File.separator + name
                    + File.separator + context.getString(R.string.book)).exists()){
                if(!new File(Configuration.getMagazinesDirectory(context)
                        + File.separator + name
                        + File.separator + name + context.getString(R.string.pdf)).exists()
                   && !new File(Configuration.getMagazinesDirectory(context)
                        + File.separator + name
                        + File.separator + name + context.getString(R.string.pdf_pub)).exists()){
                    return false;
                }
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Collects the name of every entry in the magazines directory, folders and plain files alike;
     * a missing directory gives an empty list.
     */
    public static ArrayList<String> downloadedPublications(Context context){

        ArrayList<String> downloadedPublications = new ArrayList<>();

        File magazinesDirectory = new File(Configuration.getMagazinesDirectory(context));
        if (magazinesDirectory.exists() && magazinesDirectory.isDirectory()){
            File[] downloadedMagazineFiles = magazinesDirectory.listFiles();
            for (int i = 0; i < downloadedMagazineFiles.length; i++) {
                downloadedPublications.add(downloadedMagazineFiles[i].getName());
            }
        }

        return downloadedPublications;
    }

    /**
     * True only when the magazine's path holds a plain file rather than a folder, the case
     * magazineExists rejects.
     */
    public static boolean magazineZipExists(String name, Context context){
        File file = new File(Configuration.getMagazinesDirectory(context) + File.separator + name);
        return file.exists() && !file.isDirectory();
    }

    public static Publication buildMagazine(PublicationShelfModel magazineEntity, Context context)
            throws ParseException {
        // Parsing uses the server pattern yyyy-MM-dd HH:mm:ss; text whose start does not match
        // throws ParseException to the caller and no Publication is built.
        Date date = DateUtils.DATE_INPUT_FORMATTER.parse(magazineEntity.getDate());
        // The display text follows the thumbnail date pattern resource in the current locale,
        // while the Date itself is kept for the newest-first comparator.
        String magazineFormattedDate = DateUtils.getDateOutputFormatter(context).format(date);

        Publication magazine = new Publication();
        magazine.setName(magazineEntity.getName());
        magazine.setTitle(magazineEntity.getTitle());
        magazine.setInfo(magazineEntity.getInfo());
        magazine.setDescription(magazineEntity.getDescription());
        magazine.setRawDate(magazineEntity.getDate());
        magazine.setFormattedPublishDate(magazineFormattedDate);
        magazine.setPublishDate(date);
        // Both size and packageSize come from the package size; the PDF size is set separately
        // below.
        magazine.setSize(magazineEntity.getPackageSize());
        magazine.setCover(magazineEntity.getCover());
        magazine.setUrl(magazineEntity.getUrl());
        magazine.setUrlTrial(magazineEntity.getUrl_trial());
        // Every publication built here is marked as not standalone.
        magazine.setStandalone(false);
        magazine.setGoogleProductId(magazineEntity.getGoogle_product_id());
        magazine.setUrlPdf(magazineEntity.getUrl_pdf());
        magazine.setEditionType(magazineEntity.getEditionType());
        magazine.setPackageSize(magazineEntity.getPackageSize());
        magazine.setPromotion(magazineEntity.getPromotion());
        magazine.setGoogleProductIdForPromotion(magazineEntity.get_google_product_id());
        magazine.setPdfSize(magazineEntity.getPdfSize());
        magazine.setMagazineId(magazineEntity.getMagazineId());
        magazine.setMagazineTitle(magazineEntity.getMagazineTitle());
        return magazine;
    }

    public static MagazineThumb buildThumb(Publication magazine,
                                           GindActivity activity,
                                           MagazineRestrictionHelper restrictionHelper,
                                           PromotionActionHelper promotionActionHelper){
        MagazineThumb magazineThumb = new MagazineThumb(activity, magazine, restrictionHelper, promotionActionHelper);
        magazineThumb.init(activity, null);
        // Read and archive actions are enabled only when the magazine folder holds content that
        // magazineExists accepts; a plain file alone does not qualify.
        if(magazineExists(magazine.getName(), activity)) {
            magazineThumb.enableReadArchiveActions();
        }
        return magazineThumb;
    }


    public static String getMagazineBasePath(String magazineName, Context context){
        return Configuration.getMagazinesDirectory(context)
                + File.separator + magazineName;
    }

    public static String getMagazineBaseFilePath(String magazineName, Context context){
        return "file://" + getMagazineBasePath(magazineName, context);
    }
}
