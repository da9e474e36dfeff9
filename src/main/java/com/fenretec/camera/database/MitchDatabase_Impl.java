/*
 * Concrete Room database for the gallery cache, backed by the single table galleriesItems.
 * createOpenHelper wraps a RoomOpenHelper delegate in the configured SQLite helper factory. That
 * delegate creates the tables on first open, drops them on destructive migration, records the open
 * database, starts invalidation tracking and checks the live schema against the expected one.
 * createInvalidationTracker names the watched table, clearAllTables empties it, and galleryDao
 * lazily builds one shared CacheRepository_Impl bound to this database.
 */
package com.fenretec.camera.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import repository.CacheRepository;
import repository.CacheRepository_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MitchDatabase_Impl extends MitchDatabase {
    // Volatile so that the unlocked read in galleryDao sees a fully published instance; it stays
    // null until the first call.
    public volatile CacheRepository _galleryDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version is 1. On open, Room compares the hash stored in room_master_table with
        // the first hash passed after this delegate, or with the second, legacy one, and refuses
        // to open on a mismatch, so the literal written below must equal the first.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The column named group is quoted with backticks because it is a reserved SQL
                // word. id is the only non-null column, and SQLite assigns it increasing values on
                // insert.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `galleriesItems` (`idPhone` TEXT, `name` TEXT, `typeData` INTEGER, `typeRecord` INTEGER, `date` TEXT, `duration` TEXT, `imageData` TEXT, `group` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single identity row under this id, even if this runs
                // again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3f3953d1367de7266b0d61ae54c7583')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `galleriesItems`");
                // Runs when Room discards the data for a missing migration; each registered
                // callback is told only after the table is gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Set before the callbacks run, so a callback that queries through this database
                // finds it stored and invalidation tracking already initialised.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shape of galleriesItems: nine columns, all nullable except id, which is
                // primary key position 1, and no foreign keys or indices.
                final HashMap<String, TableInfo.Column> _columnsGalleriesItems = new HashMap<String, TableInfo.Column>(9);
                _columnsGalleriesItems.put("idPhone", new TableInfo.Column("idPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGalleriesItems.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGalleriesItems.put("typeData", new TableInfo.Column("typeData", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGalleriesItems.put("typeRecord", new TableInfo.Column("typeRecord", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGalleriesItems.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGalleriesItems.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGalleriesItems.put("imageData", new TableInfo.Column("imageData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGalleriesItems.put("group", new TableInfo.Column("group", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGalleriesItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGalleriesItems = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGalleriesItems = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGalleriesItems = new TableInfo("galleriesItems", _columnsGalleriesItems, _foreignKeysGalleriesItems, _indicesGalleriesItems);
                // TableInfo.read inspects the actual table. Equality compares columns, foreign
                // keys and indices, so an extra, missing or retyped column fails validation, and
                // the message shows both shapes.
                final TableInfo _existingGalleriesItems = TableInfo.read(_db, "galleriesItems");
                if (!_infoGalleriesItems.equals(_existingGalleriesItems)) {
                    return new RoomOpenHelper.ValidationResult(false, "galleriesItems(com.fenretec.camera.models.GalleryItem).\n"
                            + " Expected:\n" + _infoGalleriesItems + "\n"
                            + " Found:\n" + _existingGalleriesItems);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b3f3953d1367de7266b0d61ae54c7583", "630d35b129e2ef81958c1da6d6d99ae8");
        // The helper opens the file named by configuration.name through the Room callback above,
        // so table creation and schema validation happen on that first open.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only galleriesItems is observed, with no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "galleriesItems");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since the delete and vacuum block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached; otherwise the delete is rolled back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `galleriesItems`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint is forced and VACUUM reclaims file space. VACUUM is skipped
            // while an outer transaction is still open, because SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // CacheRepository needs no type converters.
        _typeConvertersMap.put(CacheRepository.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are declared.
        return Arrays.asList();
    }

    @Override
    public CacheRepository galleryDao() {
        // Once the instance exists, the first check returns it without locking. The second check
        // inside the lock stops two racing threads from each building one.
        if (_galleryDao != null) {
            return _galleryDao;
        } else {
            synchronized(this) {
                if(_galleryDao == null) {
                    _galleryDao = new CacheRepository_Impl(this);
                }
                return _galleryDao;
            }
        }
    }
}
