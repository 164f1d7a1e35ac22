/*
 * Orders magazine thumbnails newest first by negating the ascending publish-date comparison, so a
 * March issue sorts before a January one.
 */
package com.dalsaria.abaker.utils;

import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.util.Comparator;

public class MagazineThumbnailsComparator implements Comparator<MagazineThumb> {

    @Override
    public int compare(MagazineThumb lhs, MagazineThumb rhs) {
        return lhs.getMagazine().getPublishDate().compareTo( rhs.getMagazine().getPublishDate()) * -1;
    }
}
