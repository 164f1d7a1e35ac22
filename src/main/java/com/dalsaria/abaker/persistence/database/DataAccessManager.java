/*
 * Stores the app's publication and magazine models in Room tables, using the DAOs of the Database
 * passed to the constructor. Each item has one main row plus one status row for each state it is
 * in. Publications also keep their magazine id and title as key/value metadata rows. Adding writes
 * the main row, then the metadata, then the statuses, and trims history after a HISTORY add.
 * Removing deletes one status and drops the main row only when the item has no status left. Reads
 * fetch a page of rows for a state and rebuild the models through the inner Converter.
 */
package com.dalsaria.abaker.persistence.database;

import android.support.annotation.NonNull;

import com.dalsaria.abaker.database.model.MagazineLabel;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.persistence.database.entity.MagazineEntity;
import com.dalsaria.abaker.persistence.database.entity.MetadataEntity;
import com.dalsaria.abaker.persistence.database.entity.PublicationEntity;
import com.dalsaria.abaker.persistence.database.entity.StatusEntity;
import com.dalsaria.abaker.repository.Publishing;
import com.dalsaria.abaker.repository.PublishingHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataAccessManager {

    /**
     * Converter is an inner class, so it reads the metadata key constants below through this
     * instance.
     */
    private Converter converter = new Converter();
    private Database database;

    /**
     * These strings are written as keys by convertToPublicationEntity and matched by
     * convertFromPublicationEntity, so changing one makes stored rows unreadable under the new
     * key.
     */
    private final String PUBLICATION_METADATA_MAGAZINE_ID_KEY = "magazineId";
    private final String PUBLICATION_METADATA_MAGAZINE_TITLE_KEY = "magazineTitle";

    public DataAccessManager(Database database) {
        this.database = database;
    }

    // Publications

    public void addPublicationToState(@NonNull PublicationShelfModel shelfModel, Publishing.State state) {
        // The converter is given a non-null model here, so metadataEntity is a list, though
        // possibly empty when the model has no magazine id or title.
        ConvertPublicationModel model = converter.convertToPublicationEntity(shelfModel);

        // The publication row, its metadata rows and its status rows are all keyed by
        // shelfModel.getName().
        database.publicationDao().addPublication(model.publicationEntity);

        boolean containsMetadata = model.metadataEntity != null && !model.metadataEntity.isEmpty();
        if (containsMetadata) {
            for (MetadataEntity metadataEntity : model.metadataEntity) {

                // A metadata row is written only when existMetadataForItem reports none for this
                // name and key, so a publication stored earlier keeps its first magazine id and
                // title even if the model now carries other values.
                if (PUBLICATION_METADATA_MAGAZINE_ID_KEY.equals(metadataEntity.getKey())
                        && !database.metadataDao().existMetadataForItem(shelfModel.getName()
                        , PUBLICATION_METADATA_MAGAZINE_ID_KEY)) {
                    database.metadataDao().addMetadata(metadataEntity);
                }

                if (PUBLICATION_METADATA_MAGAZINE_TITLE_KEY.equals(metadataEntity.getKey())
                        && !database.metadataDao().existMetadataForItem(shelfModel.getName()
                        , PUBLICATION_METADATA_MAGAZINE_TITLE_KEY)) {
                    database.metadataDao().addMetadata(metadataEntity);
                }
            }
        }

        // All statuses of this publication, across every state, are loaded so each can be saved
        // again with the current metadata flag.
        List<StatusEntity> statusEntities = database.statusDao().getStatusForType(shelfModel.getName(), Publishing.Type.PUBLICATION);
        // For example, a publication already in another state and now added to HISTORY gets a new
        // HISTORY row; the loop then saves both rows, stamping only the HISTORY row with the
        // current time.
        if (!hasState(statusEntities, state)) {
            StatusEntity entity = new StatusEntity();
            entity.setItemId(shelfModel.getName());
            entity.setState(state);
            entity.setType(Publishing.Type.PUBLICATION);
            statusEntities.add(entity);
        }
        for (StatusEntity entity : statusEntities) {
            if (entity.getState().equals(state)) {
                entity.setTimestamp(new Date().getTime());
            }
            // The flag is set on every status row of the item, not only the one for the requested
            // state.
            entity.setMetadata(containsMetadata);
            database.statusDao().addStatus(entity);
        }

        // Trimming runs after the statuses are saved, so the row just added is counted against the
        // history limit.
        if(state == Publishing.State.HISTORY) {
            cleanHistory();
        }
    }

    /**
     * limit and offset go straight to the DAO query; each publication then costs one more query
     * for its metadata.
     */
    public List<PublicationShelfModel> getPublicationFromState(Publishing.State state, int limit, int offset) {
        List<PublicationEntity> publicationEntityList = database.publicationDao().getPublicationsForState(state, limit, offset);
        List<PublicationShelfModel> results = new ArrayList<>();
        for (PublicationEntity entity : publicationEntityList) {
            ConvertPublicationModel model = new ConvertPublicationModel();
            model.publicationEntity = entity;
            List<MetadataEntity> metadataEntityList = database.metadataDao().getMetadataForItem(entity.getName());
            // An empty metadata result is left as null; the converter treats null and empty the
            // same way.
            if ((metadataEntityList != null) && !metadataEntityList.isEmpty()) {
                model.metadataEntity = metadataEntityList;
            }
            results.add(converter.convertFromPublicationEntity(model));
        }
        return results;
    }

    private void cleanHistory() {
        // HISTORY_LIMIT is the limit passed for HISTORY. Every id returned goes through the normal removal,
        // so a publication still in another state is kept.
        List<String> itemsToRemove = database.statusDao().getOutOfLimitItem(Publishing.Type.PUBLICATION, Publishing.State.HISTORY, PublishingHelper.HISTORY_LIMIT);
        // A null result is skipped, so trimming does nothing in that case.
        if (itemsToRemove != null) {
            for (String item : itemsToRemove) {
                removePublicationFromState(item, Publishing.State.HISTORY);
            }
        }
    }

    /**
     * This must run after the status delete, because it checks for a status of this id in any
     * state and only then deletes the publication row and all of its metadata.
     */
    private void removePublicationIfCan(String publicationId) {
        if (!database.statusDao().existStatus(publicationId, Publishing.Type.PUBLICATION)) {
            database.publicationDao().deletePublication(publicationId);
            database.metadataDao().deleteMetadata(publicationId);
        }
    }

    /**
     * Deleting a state the item is not in still triggers the check, which drops an orphaned
     * publication that has no statuses at all.
     */
    public void removePublicationFromState(String publicationId, Publishing.State state) {
        database.statusDao().deleteStatus(publicationId, Publishing.Type.PUBLICATION, state);
        removePublicationIfCan(publicationId);
    }

    /**
     * Works for both publications and magazines, since the type is passed in rather than fixed.
     */
    public boolean isInState(String itemId, Publishing.Type type, Publishing.State state) {
        return database.statusDao().existStatus(itemId, type, state);
    }

    // Magazines
    public void removeMagazineFromState(String magazineId, Publishing.State state) {
        database.statusDao().deleteStatus(magazineId, Publishing.Type.MAGAZINE, state);
        removeMagazineIfCan(magazineId);
    }

    /**
     * Only the magazine row is deleted, because magazines get no metadata rows.
     */
    private void removeMagazineIfCan(String magazineId) {
        if (!database.statusDao().existStatus(magazineId, Publishing.Type.MAGAZINE)) {
            database.magazineDao().deleteMagazine(magazineId);
        }
    }

    public List<MagazineLabel> getMagazineFromState(Publishing.State state, int limit, int offset) {
        List<MagazineEntity> magazineEntityList = database.magazineDao().getMagazinesForState(state, limit, offset);
        List<MagazineLabel> results = new ArrayList<>();
        for (MagazineEntity entity : magazineEntityList) {
            results.add(converter.convertFromMagazineEntity(entity));
        }
        return results;
    }

    /**
     * Follows the same status pattern as publications, but the metadata flag is always false and
     * no history trimming follows.
     */
    public void addMagazineToState(@NonNull MagazineLabel magazine, Publishing.State state) {
        database.magazineDao().addMagazine(converter.convertToMagazineEntity(magazine));

        List<StatusEntity> statusEntities = database.statusDao().getStatusForType(magazine.getMagazineId(), Publishing.Type.MAGAZINE);
        // check if item exist in this status
        if (!hasState(statusEntities, state)) {
            StatusEntity entity = new StatusEntity();
            entity.setItemId(magazine.getMagazineId());
            entity.setState(state);
            entity.setType(Publishing.Type.MAGAZINE);
            statusEntities.add(entity);
        }
        for (StatusEntity entity : statusEntities) {
            if (entity.getState().equals(state)) {
                entity.setTimestamp(new Date().getTime());
            }
            entity.setMetadata(false);
            database.statusDao().addStatus(entity);
        }

    }


    /**
     * Returns on the first row whose state equals the requested one; an empty list gives false,
     * which makes the callers add a new status.
     */
    private boolean hasState(List<StatusEntity> entities, Publishing.State state) {
        for (StatusEntity entity : entities) {
            if (entity.getState().equals(state)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps between the app models and the entity rows in both directions; publication metadata
     * travels beside the entity in a ConvertPublicationModel.
     */
    private class Converter {

        public ConvertPublicationModel convertToPublicationEntity(PublicationShelfModel model) {
            // A null model gives null, although both callers in this class pass a non-null one.
            if (model == null) {
                return null;
            }

            PublicationEntity entity = new PublicationEntity();
            ConvertPublicationModel result = new ConvertPublicationModel();
            result.metadataEntity = new ArrayList<>();

            // Metadata rows are built only for a non-null magazine id and title, each tied to the
            // publication by its name.
            if (model.getMagazineId() != null) {
                MetadataEntity metadataEntity = new MetadataEntity();
                metadataEntity.setItemId(model.getName());
                metadataEntity.setKey(PUBLICATION_METADATA_MAGAZINE_ID_KEY);
                metadataEntity.setValue(model.getMagazineId());

                result.metadataEntity.add(metadataEntity);
            }

            if (model.getMagazineTitle() != null) {
                MetadataEntity metadataEntity = new MetadataEntity();
                metadataEntity.setItemId(model.getName());
                metadataEntity.setKey(PUBLICATION_METADATA_MAGAZINE_TITLE_KEY);
                metadataEntity.setValue(model.getMagazineTitle());

                result.metadataEntity.add(metadataEntity);
            }

            entity.setName(model.getName());
            entity.setTitle(model.getTitle());
            entity.setInfo(model.getInfo());
            entity.setDescription(model.getDescription());
            entity.setDate(model.getDate());
            entity.setCover(model.getCover());
            entity.setBigCover(model.getBigCover());
            entity.setUrl(model.getUrl());
            entity.setUrlPdf(model.getUrl_pdf());
            entity.setUrlTrial(model.getUrl_trial());
            entity.setEditionType(model.getEditionType());
            entity.setGoogleProductId(model.getGoogle_product_id());
            // The underscore-prefixed getter fills the promotion product id column; swapping it
            // with getGoogle_product_id would store the two ids in each other's columns.
            entity.setGoogleProductIdForPromotion(model.get_google_product_id());
            entity.setPromotion(model.getPromotion());
            entity.setPackageSize(model.getPackageSize());
            entity.setPdfSize(model.getPdfSize());

            result.publicationEntity = entity;
            return result;
        }

        public PublicationShelfModel convertFromPublicationEntity(ConvertPublicationModel entity) {
            PublicationShelfModel model = new PublicationShelfModel();
            // A null input gives null, while a wrapper without an entity gives an empty model that
            // was created above.
            if (entity == null) {
                return null;
            }
            if (entity.publicationEntity == null) {
                return model;
            }
            model.setName(entity.publicationEntity.getName());
            model.setTitle(entity.publicationEntity.getTitle());
            model.setInfo(entity.publicationEntity.getInfo());
            model.setDescription(entity.publicationEntity.getDescription());
            model.setDate(entity.publicationEntity.getDate());
            model.setCover(entity.publicationEntity.getCover());
            model.setBigCover(entity.publicationEntity.getBigCover());
            model.setUrl(entity.publicationEntity.getUrl());
            model.setUrl_pdf(entity.publicationEntity.getUrlPdf());
            model.setUrl_trial(entity.publicationEntity.getUrlTrial());
            model.setEditionType(entity.publicationEntity.getEditionType());
            model.setGoogle_product_id(entity.publicationEntity.getGoogleProductId());
            model.set_google_product_id(entity.publicationEntity.getGoogleProductIdForPromotion());
            model.setPromotion(entity.publicationEntity.getPromotion());
            model.setPackageSize(entity.publicationEntity.getPackageSize());
            model.setPdfSize(entity.publicationEntity.getPdfSize());

            // Keys other than the two known ones are ignored; if a key appears twice, the later
            // value wins.
            if (entity.metadataEntity != null) {
                if (!entity.metadataEntity.isEmpty()) {
                    for (MetadataEntity metadataEntity : entity.metadataEntity) {
                        if (metadataEntity.getKey().equals(PUBLICATION_METADATA_MAGAZINE_ID_KEY)) {
                            model.setMagazineId(metadataEntity.getValue());
                        }
                        if (metadataEntity.getKey().equals(PUBLICATION_METADATA_MAGAZINE_TITLE_KEY)) {
                            model.setMagazineTitle(metadataEntity.getValue());
                        }
                    }
                }
            }
            return model;
        }

        /**
         * Unlike the publication converter, this has no null check, so the argument must be
         * non-null.
         */
        public MagazineEntity convertToMagazineEntity(MagazineLabel model) {
            MagazineEntity entity = new MagazineEntity();

            entity.setMagazineId(model.getMagazineId());
            entity.setTitle(model.getTitle());
            entity.setCoverUrl(model.getCoverUrl());
            entity.setTypeNews(model.getType());
            entity.setNewsUrl(model.getNewsUrl());

            return entity;
        }

        public MagazineLabel convertFromMagazineEntity(MagazineEntity entity) {
            MagazineLabel model = new MagazineLabel();

            model.setMagazineId(entity.getMagazineId());
            model.setTitle(entity.getTitle());
            model.setCoverUrl(entity.getCoverUrl());
            model.setType(entity.getTypeNews());
            model.setNewsUrl(entity.getNewsUrl());

            return model;
        }
    }


    /**
     * Pairs one publication row with its metadata rows; the list is empty on the write path when
     * nothing applies, and null on the read path when none are stored.
     */
    private class ConvertPublicationModel {
        private PublicationEntity publicationEntity;
        private List<MetadataEntity> metadataEntity;
    }


}
