package com.dalsaria.abaker.shelf;

/**
 * One newspaper shelf the user can switch to: its title, its newspaper id and its position in the
 * list of shelves.
 */
public class ShelfModel {
    private String title;
    private String id;
    private int position;

    public ShelfModel(String title, String id, int position) {
        this.title = title;
        this.id = id;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
