/*
 * Contract that builds a MagazineLabel and exposes an associated magazine id string.
 */
package com.dalsaria.abaker.publishing.utils;

import com.dalsaria.abaker.database.model.MagazineLabel;

public interface MagazineCreator {

    MagazineLabel create();

    String getMagazineId();

}
