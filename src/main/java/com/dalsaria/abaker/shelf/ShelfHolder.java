/*
 * Keeps a process-wide enum singleton holding a list of shelf models and which one is current.
 * init rebuilds the list from the public name and shelfId fields and selects its first entry.
 * getCurrentShelf, getCurrentShelfId and changeCurrentShelf then read or move that selection
 * within the list.
 */
package com.dalsaria.abaker.shelf;

import android.content.Context;

import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.prefs.PreferenceKey;
import com.dalsaria.abaker.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers set name and shelfId before init, which builds the only shelf from them.
 */
public enum ShelfHolder {
    INSTANCE;

    public String shelfId;
    public String name;

    private List<ShelfModel> availableShelves;
    private ShelfModel currentShelf;

    /**
     * Each call replaces the list and selection, so a shelf chosen earlier through
     * changeCurrentShelf is reset to the rebuilt first entry.
     */
    public void init(Context context) {
        availableShelves = new ArrayList<>();

        ShelfModel shelfModel = new ShelfModel(name, shelfId, 0);
        availableShelves.add(shelfModel);

        if (availableShelves.size() == 1) {
            currentShelf = availableShelves.get(0);
        } else {
            loadCurrentShelf();
        }
    }

    private void loadCurrentShelf() {
        String id = ApplicationPreferences.INSTANCE.getString(PreferenceKey.CURRENT_SHELF_ID);
        String title = ApplicationPreferences.INSTANCE.getString(PreferenceKey.CURRENT_SHELF_TITLE);
        String position = ApplicationPreferences.INSTANCE.getString(PreferenceKey.CURRENT_SHELF_POSITION);
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(title)) {
            currentShelf = availableShelves.get(0);
        } else {
            currentShelf = new ShelfModel(title, id, Integer.valueOf(position));
        }
    }

    public ShelfModel getCurrentShelf() {
        return currentShelf;
    }

    /**
     * position indexes the list built by init. With the single shelf it holds, only 0 is valid and
     * anything else throws IndexOutOfBoundsException; calling before init throws
     * NullPointerException.
     */
    public void changeCurrentShelf(int position) {
        currentShelf = availableShelves.get(position);
    }

    /**
     * Returns null instead of throwing when no current shelf has been set yet, for example before
     * init.
     */
    public String getCurrentShelfId() {
        if (getCurrentShelf() == null) {
            return null;
        }
        return getCurrentShelf().getId();
    }
}
