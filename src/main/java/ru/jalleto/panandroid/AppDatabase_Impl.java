/*
 * Builds the SQLite open helper for the app's Room database and gives out its connections DAO. The
 * RoomOpenHelper delegate creates or drops the single GisConnection table and stores the identity
 * hash in room_master_table. Its onOpen keeps the opened database and starts invalidation tracking
 * before the registered callbacks run. clearAllTables empties the table off the main thread, and
 * connectionDao builds one ConnectionDao_Impl per database object on first use.
 */
package ru.jalleto.panandroid;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Room's implementation of AppDatabase (version 1), written by hand for Room 2.3.0: it creates the
 * GisConnection table that ConnectionDao_Impl reads and writes, with the unique index on
 * display_name.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written to room_master_table when the tables are created, and passed to RoomOpenHelper as
     * both the identity hash and the legacy hash, so RoomOpenHelper can compare them with the
     * stored value when an existing file is opened.
     */
    private static final String IDENTITY_HASH = "6f1c2a9e0b7d4c3a8e5f9b1d2c4a6e80";

    private volatile ConnectionDao _connectionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `GisConnection` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `display_name` TEXT NOT NULL, `host_name` TEXT NOT NULL, `host_port` INTEGER NOT NULL, `user_name` TEXT NOT NULL, `password` TEXT NOT NULL)");
                // Through this index SQLite rejects a second row with the same display_name; the
                // conflict clause of the writing statement decides whether that is an error or a
                // replacement.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_GisConnection_display_name` ON `GisConnection` (`display_name`)");
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                // Room keeps one row with the fixed id 42 in its master table; INSERT OR REPLACE
                // overwrites that row rather than adding a second one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[] {IDENTITY_HASH});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `GisConnection`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0; _i < mCallbacks.size(); _i++) mCallbacks.get(_i).onCreate(_db);
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker starts and before the callbacks run, so both
                // work on this open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0; _i < mCallbacks.size(); _i++) mCallbacks.get(_i).onOpen(_db);
                }
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "GisConnection");
    }

    @Override
    public void clearAllTables() {
        // Room throws here on the main thread unless main-thread queries were allowed when the
        // database was built.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `GisConnection`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The FULL checkpoint writes the WAL back into the database file so VACUUM can shrink
            // it. SQLite refuses VACUUM inside a transaction, so when this call ran inside an
            // outer transaction, endTransaction leaves that transaction open and VACUUM is
            // skipped.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ConnectionDao connectionDao() {
        // Double-checked locking: the volatile read skips the lock once the DAO exists, and the
        // second check under the lock keeps two threads from each creating one.
        if (_connectionDao != null) {
            return _connectionDao;
        }
        synchronized (this) {
            if (_connectionDao == null) {
                _connectionDao = new ConnectionDao_Impl(this);
            }
            return _connectionDao;
        }
    }
}
