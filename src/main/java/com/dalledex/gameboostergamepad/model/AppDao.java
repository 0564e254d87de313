/*
 * Room queries over the stored AppInfo rows: all rows, one row by package name (null when none
 * matches), and a batch insert that overwrites rows with the same package name.
 */
package com.dalledex.gameboostergamepad.model;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AppDao {

    @Query("SELECT * FROM AppInfo")
    List<AppInfo> getAll();

    @Query("SELECT * FROM AppInfo WHERE packageName = :packageName LIMIT 1")
    AppInfo findByPackageName(String packageName);

    // A rescan or a changed mark replaces the stored row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AppInfo> appInfos);
}
