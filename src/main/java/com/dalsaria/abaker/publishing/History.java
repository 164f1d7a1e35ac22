/*
 * Records the current publication in the HISTORY storage of PublishingHelper and reads that
 * history back. addToHistory stores the model built by PublicationCreator and on failure only
 * prints the stack trace, while the list call passes the caller's callback straight to the
 * storage.
 */
package com.dalsaria.abaker.publishing;

import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.publishing.utils.PublicationCreator;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.repository.Results;

import java.util.List;

public class History {
    private PublishingHelper publishingHelper;
    private PublicationCreator publicationCreator;

    private History(){}

    public History (PublishingHelper publishingHelper, PublicationCreator publicationCreator) {
        this.publishingHelper = publishingHelper;
        this.publicationCreator = publicationCreator;
    }

    public void addToHistory() {
        publishingHelper.addPublication(PublishingHelper.StorageType.HISTORY, publicationCreator.create(), new Results<Void>() {
            @Override
            public void result(Void result) {

            }

            @Override
            public void exception(Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    public void getPublicationsHistoryList(Results<List<PublicationShelfModel>> results) {
        // Always requests offset 0 with limit -1, so callers cannot page this list.
        publishingHelper.getPublications(PublishingHelper.StorageType.HISTORY, 0, -1, results);
    }
}
