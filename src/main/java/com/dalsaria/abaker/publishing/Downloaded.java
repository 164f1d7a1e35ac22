/*
 * Adds or removes the current publication in the DOWNLOAD storage of PublishingHelper and pages
 * through what that storage holds. The PublicationCreator supplies both the model to store and the
 * id to remove, while the one-argument remove takes the id directly. The add and remove calls pass
 * callbacks with empty bodies, so neither success nor failure reaches the caller.
 */
package com.dalsaria.abaker.publishing;

import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.publishing.utils.PublicationCreator;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.repository.Results;

import java.util.List;

public class Downloaded {
    private PublishingHelper publishingHelper;
    private PublicationCreator publicationCreator;

    /**
     * The private no-argument constructor sets neither field; only the public constructor below
     * fills them.
     */
    private Downloaded(){}

    public Downloaded (PublishingHelper publishingHelper, PublicationCreator publicationCreator) {
        this.publishingHelper = publishingHelper;
        this.publicationCreator = publicationCreator;
    }

    public void markPublicationAsDownloaded() {
        publishingHelper.addPublication(PublishingHelper.StorageType.DOWNLOAD, publicationCreator.create(), new Results<Void>() {
            @Override
            public void result(Void result) {

            }

            @Override
            public void exception(Exception ex) {

            }
        });
    }

    public void removePublicationFromDownloaded(
    ) {
        // Removes by the id of the publication the creator describes, rather than by building a
        // full model as the add path does.
        publishingHelper.removePublication(PublishingHelper.StorageType.DOWNLOAD, publicationCreator.getPublicationId(), new Results<Void>() {
            @Override
            public void result(Void result) {

            }

            @Override
            public void exception(Exception ex) {

            }
        });
    }

    public void removePublicationFromDownloaded(String publicationId
    ) {
        publishingHelper.removePublication(PublishingHelper.StorageType.DOWNLOAD, publicationId, new Results<Void>() {
            @Override
            public void result(Void result) {

            }

            @Override
            public void exception(Exception ex) {

            }
        });
    }

    /**
     * Passes the caller's callback straight through, so the page and any error come from
     * PublishingHelper itself.
     */
    public void getDownloadedPublication(int offset, int limit, Results<List<PublicationShelfModel>> results) {
        publishingHelper.getPublications(PublishingHelper.StorageType.DOWNLOAD, offset, limit, results);
    }
}
