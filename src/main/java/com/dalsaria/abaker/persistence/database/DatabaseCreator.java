package com.dalsaria.abaker.persistence.database;

import android.arch.persistence.room.Room;
import android.content.Context;

/**
 * Holds the one Room database of the app. Room finds the committed Database_Impl by name. Building
 * the database does not open it, so init may run on the main thread; queries may not.
 */
public class DatabaseCreator {

    private static DatabaseCreator instance;

    private final Database database;

    private DatabaseCreator(Context context) {
        database = Room.databaseBuilder(context.getApplicationContext(), Database.class,
                Database.DATABASE_NAME).build();
    }

    public static synchronized DatabaseCreator init(Context context) {
        if (instance == null) {
            instance = new DatabaseCreator(context);
        }
        return instance;
    }

    public Database getDatabase() {
        return database;
    }
}
