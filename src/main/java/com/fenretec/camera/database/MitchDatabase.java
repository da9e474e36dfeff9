/*
 * Room database declaration whose only data access point is galleryDao.
 */
package com.fenretec.camera.database;

import androidx.room.RoomDatabase;

import repository.CacheRepository;

public abstract class MitchDatabase extends RoomDatabase {

    public abstract CacheRepository galleryDao();
}
