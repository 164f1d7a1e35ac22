/*
 * Holds a titled list of carousel items of one model type. The list starts empty and is filled
 * through addCarouselItem.
 */
package com.dalsaria.abaker.main;

import com.dalsaria.abaker.views.carousel.CarouselModel;

import java.util.ArrayList;

public class SingleCarouselData<T extends CarouselModel> {

    private ArrayList<T> carouselItems;
    private String title;
    private Integer id;

    public SingleCarouselData(String title, Integer id) {
        this.title = title;
        this.id = id;
        carouselItems = new ArrayList<>();
    }

    /**
     * Returns the list itself, so changes made through it alter this object's items.
     */
    public ArrayList<T> getCarouselItems() {
        return carouselItems;
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for a position below zero or not less than
     * the item count.
     */
    public T getCarouselItem(int position) {
        if (carouselItems == null) {
            return null;
        }
        return carouselItems.get(position);
    }

    public void addCarouselItem(T model) {
        if (carouselItems == null) {
            throw new IllegalStateException("The list is null. Initialize list before adding elements");
        }
        carouselItems.add(model);
    }

    public String getTitle() {
        return title;
    }
}
