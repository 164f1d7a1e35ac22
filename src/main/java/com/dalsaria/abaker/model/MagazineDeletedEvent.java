/*
 * Event object that carries only the name given at construction.
 */
package com.dalsaria.abaker.model;

public class MagazineDeletedEvent {
    private String name;

    public MagazineDeletedEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
