/*
 * Declares the Room database that holds magazines, publication metadata, publications, item
 * statuses and promotion downloads, with one abstract DAO accessor per table for DataAccessManager
 * to use. The registered converters let Room store the Publishing state and type values that the
 * status queries filter on.
 */
package com.dalsaria.abaker.persistence.database;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.dalsaria.abaker.persistence.database.converter.PublishingStateConverter;
import com.dalsaria.abaker.persistence.database.converter.PublishingTypeConverter;
import com.dalsaria.abaker.persistence.database.dao.MagazineDao;
import com.dalsaria.abaker.persistence.database.dao.MetadataDao;
import com.dalsaria.abaker.persistence.database.dao.PromotionDownloadDao;
import com.dalsaria.abaker.persistence.database.dao.PublicationDao;
import com.dalsaria.abaker.persistence.database.dao.StatusDao;
import com.dalsaria.abaker.persistence.database.entity.MagazineEntity;
import com.dalsaria.abaker.persistence.database.entity.MetadataEntity;
import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.persistence.database.entity.PublicationEntity;
import com.dalsaria.abaker.persistence.database.entity.StatusEntity;

/**
 * Room compares this version with the stored schema, so any change to these entities needs the
 * version raised, together with a migration or a destructive fallback.
 */
@android.arch.persistence.room.Database(entities = {
        MagazineEntity.class,
        MetadataEntity.class,
        PublicationEntity.class,
        StatusEntity.class,
        PromotionDownloadEntity.class}, version = 6)
@TypeConverters({PublishingStateConverter.class, PublishingTypeConverter.class})
public abstract class Database extends RoomDatabase {

    // The name is package-private, so only code in this package can read it.
    static final String DATABASE_NAME = "publishing-db";

    // This is Integer.MAX_VALUE written as a decimal string.
    public static final String MAX_LIMIT = "2147483647";
    public static final int UNLIMITED = -1;

    public abstract MagazineDao magazineDao();

    public abstract MetadataDao metadataDao();

    public abstract PublicationDao publicationDao();

    public abstract StatusDao statusDao();

    public abstract PromotionDownloadDao promotionDownloadDao();

}
