/*
 * Contract that builds a PublicationShelfModel and exposes an associated publication id string.
 */
package com.dalsaria.abaker.publishing.utils;

import com.dalsaria.abaker.model.PublicationShelfModel;

public interface PublicationCreator {
    PublicationShelfModel create();
    String getPublicationId();
}
