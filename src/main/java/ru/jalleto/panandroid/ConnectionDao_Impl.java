/*
 * Stores, removes and lists saved server connections in the GisConnection table through a Room
 * database handle. The constructor prepares two reusable write statements, a DELETE and an INSERT.
 * Each write method borrows its statement, binds five values in column order, runs it inside a
 * transaction and then hands the statement back. getAll runs a fresh SELECT each time, maps every
 * row to a GisConnection and closes its cursor on every path. Each public method blocks the
 * calling thread and first checks that it is not running inside a suspending transaction.
 */
package ru.jalleto.panandroid;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConnectionDao_Impl implements ConnectionDao {
    private final RoomDatabase __db;

    /**
     * Shared across calls: acquire lends out the compiled DELETE and release returns it, so every
     * path that acquires must release, which is why release sits in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteConnection;

    private final SharedSQLiteStatement __preparedStmtOfAddConnection;

    public ConnectionDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__preparedStmtOfDeleteConnection = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM GisConnection WHERE display_name = ? AND host_name = ? AND host_port = ? AND user_name = ? AND password = ?";
            }
        };
        this.__preparedStmtOfAddConnection = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "INSERT INTO GisConnection (display_name,host_name,host_port,user_name,password) VALUES(?,?,?,?,?)";
            }
        };
    }

    /**
     * Binds the five arguments in the order of the placeholders in the DELETE, then runs it in its
     * own transaction.
     */
    public void deleteConnection(String displayName, String hostName, long hostPort, String userName, String password) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteConnection.acquire();
        // A null argument binds SQL NULL, and a comparison with NULL in a WHERE clause is never
        // true in SQLite, so a call with any null text argument removes no row.
        if (displayName == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, displayName);
        }
        if (hostName == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, hostName);
        }
        // The port is a primitive long, so it has no null branch and is always bound as an
        // integer.
        _stmt.bindLong(3, hostPort);
        if (userName == null) {
            _stmt.bindNull(4);
        } else {
            _stmt.bindString(4, userName);
        }
        if (password == null) {
            _stmt.bindNull(5);
        } else {
            _stmt.bindString(5, password);
        }
        // setTransactionSuccessful is reached only if executeUpdateDelete returns normally, so an
        // exception leaves the transaction unmarked and endTransaction rolls it back.
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // The statement is released after the transaction ends, and this also happens on
            // failure, so the next call can reuse it.
            this.__preparedStmtOfDeleteConnection.release(_stmt);
        }
    }

    /**
     * Inserts one row with the five given values; uid is not in the column list, so its value
     * comes from the table definition.
     */
    public void addConnection(String displayName, String hostName, long hostPort, String userName, String password) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfAddConnection.acquire();
        if (displayName == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, displayName);
        }
        if (hostName == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, hostName);
        }
        _stmt.bindLong(3, hostPort);
        if (userName == null) {
            _stmt.bindNull(4);
        } else {
            _stmt.bindString(4, userName);
        }
        if (password == null) {
            _stmt.bindNull(5);
        } else {
            _stmt.bindString(5, password);
        }
        this.__db.beginTransaction();
        try {
            // executeInsert returns the new row id, but this method discards it.
            _stmt.executeInsert();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfAddConnection.release(_stmt);
        }
    }

    public List<GisConnection> getAll() {
        GisConnection _item;
        // The query has zero bind arguments; the pooled query object is released in the finally
        // block below.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM GisConnection", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are resolved by name once, before the loop; if a column is absent,
            // getColumnIndexOrThrow throws instead of returning -1.
            int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
            int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_name");
            int _cursorIndexOfHostPort = CursorUtil.getColumnIndexOrThrow(_cursor, "host_port");
            int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
            int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            // The list is sized to the row count up front; an empty table yields an empty list,
            // never null.
            ArrayList<GisConnection> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                int _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                // Text columns are tested with isNull first, so a stored NULL becomes a Java null
                // in the GisConnection.
                String _tmpDisplayName = null;
                if (!_cursor.isNull(_cursorIndexOfDisplayName)) {
                    _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                }
                String _tmpHostName = null;
                if (!_cursor.isNull(_cursorIndexOfHostName)) {
                    _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
                }
                long _tmpHostPort = _cursor.getLong(_cursorIndexOfHostPort);
                String _tmpUserName = null;
                if (!_cursor.isNull(_cursorIndexOfUserName)) {
                    _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                }
                String _tmpPassword = null;
                if (!_cursor.isNull(_cursorIndexOfPassword)) {
                    _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                }
                _item = new GisConnection(_tmpUid, _tmpDisplayName, _tmpHostName, _tmpHostPort, _tmpUserName, _tmpPassword);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query run even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list because every column maps to a plain string or number, so no type
     * converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
