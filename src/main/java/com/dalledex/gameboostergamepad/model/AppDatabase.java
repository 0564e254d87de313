/*
 * Room database holding the AppInfo table in apps.db, built once and shared; getInstance is
 * synchronized so concurrent first calls build one instance, and it keeps only the application
 * context.
 */
package com.dalledex.gameboostergamepad.model;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {AppInfo.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract AppDao appDao();

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "apps.db")
                    .build();
        }
        return instance;
    }
}
