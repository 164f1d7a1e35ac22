/*
 * Contract for items shown in a carousel. The adapters here read only the cover URL and the title.
 */
package com.dalsaria.abaker.views.carousel;

public interface CarouselModel {

	String getNewsUrl();
	String getCoverUrl();
	String getTitle();
	String getItemId();
}
