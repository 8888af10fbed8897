/*
 * Stores NetworkRecord objects in the SQLite table network through Room and reads them back. The
 * constructor builds two reusable statement adapters on the shared RoomDatabase: one writes all 21
 * columns with INSERT OR REPLACE, and the other deletes by mId. Each write method wraps its
 * adapter call in a transaction that commits only if setTransactionSuccessful is reached. The two
 * read methods run a pooled query, map the cursor, and then close the cursor and release the
 * statement in finally. The column order in the insert SQL, the bind indexes and the column names
 * read in getAll must all stay in step.
 */
package com.renvivex.mobile.apm.data.db.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvivex.mobile.apm.data.db.room.entity.NetworkRecord;

import java.util.ArrayList;
import java.util.List;

public final class NetworkDaoImpl implements NetworkDao {
    /**
     * Shared by both adapters and both queries; every write begins and ends its transaction on
     * this same database.
     */
    private final RoomDatabase __db;

    /**
     * Holds one compiled insert statement that is rebound for each record, so insert and insertAll
     * do not rebuild the SQL per row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfNetworkRecord;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNetworkRecord;

    public NetworkDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means a record whose primary key mId already exists replaces the
        // stored row instead of failing, so re-inserting a changed record acts as an update.
        this.__insertionAdapterOfNetworkRecord = new EntityInsertionAdapter<NetworkRecord>(__db) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 21 map by position to the column list, and bind below uses the
                // same numbering; adding a column means changing this list, bind and getAll
                // together.
                return "INSERT OR REPLACE INTO `network`(`traceId`,`requestSpanId`,`host`,`path`,`dnsIPAddress`,`connectIPAddress`,`networkType`,`httpMethod`,`statusCode`,`responseSize`,`requestSize`,`dnsStartTime`,`dnsEndTime`,`connectStartTime`,`secureConnectStartTime`,`secureConnectEndTime`,`connectEndTime`,`httpStartTime`,`httpEndTime`,`mId`,`uniqueId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NetworkRecord value) {
                // Each String column is bound with bindString only when the field is non-null;
                // otherwise bindNull stores SQL NULL, because bindString does not accept null.
                if (value.getTraceId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getTraceId());
                }
                if (value.getRequestSpanId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getRequestSpanId());
                }
                if (value.getHost() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getHost());
                }
                if (value.getPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPath());
                }
                if (value.getDnsIPAddress() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDnsIPAddress());
                }
                if (value.getConnectIPAddress() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getConnectIPAddress());
                }
                if (value.getNetworkType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getNetworkType());
                }
                if (value.getHttpMethod() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getHttpMethod());
                }
                // statusCode, responseSize and requestSize are primitives, so they have no null
                // branch and are always bound as integers; a record where they were never set
                // stores 0.
                stmt.bindLong(9, value.getStatusCode());
                stmt.bindLong(10, value.getResponseSize());
                stmt.bindLong(11, value.getRequestSize());
                // The timing fields are boxed Long, so an unset phase is stored as SQL NULL rather
                // than 0, and getAll turns that NULL back into null.
                if (value.getDnsStartTime() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.getDnsStartTime());
                }
                if (value.getDnsEndTime() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, value.getDnsEndTime());
                }
                if (value.getConnectStartTime() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getConnectStartTime());
                }
                if (value.getSecureConnectStartTime() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getSecureConnectStartTime());
                }
                if (value.getSecureConnectEndTime() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getSecureConnectEndTime());
                }
                if (value.getConnectEndTime() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, value.getConnectEndTime());
                }
                if (value.getHttpStartTime() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, value.getHttpStartTime());
                }
                if (value.getHttpEndTime() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getHttpEndTime());
                }
                // mId is bound last among the numeric fields, at position 20; it is the key the
                // REPLACE conflict is checked against and the value delete matches on.
                if (value.getPrimaryKey() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, value.getPrimaryKey());
                }
                if (value.getUniqueId() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getUniqueId());
                }
            }
        };
        // Deletes match on mId alone, so the other fields of the passed record do not matter. A
        // record with a null mId binds NULL, and `mId = NULL` matches no row in SQL.
        this.__deletionAdapterOfNetworkRecord = new EntityDeletionOrUpdateAdapter<NetworkRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `network` WHERE `mId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NetworkRecord value) {
                if (value.getPrimaryKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPrimaryKey());
                }
            }
        };
    }

    @Override
    public void insert(NetworkRecord entity) {
        // If the adapter throws, setTransactionSuccessful is skipped, and endTransaction in
        // finally rolls the insert back instead of committing it.
        __db.beginTransaction();
        try {
            __insertionAdapterOfNetworkRecord.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<NetworkRecord> list) {
        __db.beginTransaction();
        try {
            // The whole list is written inside one transaction, so either every row lands or none
            // does. It also avoids a separate commit for each row.
            __insertionAdapterOfNetworkRecord.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<NetworkRecord> list) {
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete statement once for each record in the list inside
            // this transaction; the count of deleted rows it returns is not used.
            __deletionAdapterOfNetworkRecord.handleMultiple(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<NetworkRecord> getAll() {
        // There is no ORDER BY, so the order of the list is whatever order SQLite returns the rows
        // in.
        final String sql = "select * from network";
        // The statement comes from Room's pool with zero bound arguments and must be released in
        // finally so it can be reused.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if a column is missing, so a schema change fails here instead of reading the
            // wrong column.
            final int _cursorIndexOfTraceId = _cursor.getColumnIndexOrThrow("traceId");
            final int _cursorIndexOfRequestSpanId = _cursor.getColumnIndexOrThrow("requestSpanId");
            final int _cursorIndexOfHost = _cursor.getColumnIndexOrThrow("host");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfDnsIPAddress = _cursor.getColumnIndexOrThrow("dnsIPAddress");
            final int _cursorIndexOfConnectIPAddress = _cursor.getColumnIndexOrThrow("connectIPAddress");
            final int _cursorIndexOfNetworkType = _cursor.getColumnIndexOrThrow("networkType");
            final int _cursorIndexOfHttpMethod = _cursor.getColumnIndexOrThrow("httpMethod");
            final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
            final int _cursorIndexOfResponseSize = _cursor.getColumnIndexOrThrow("responseSize");
            final int _cursorIndexOfRequestSize = _cursor.getColumnIndexOrThrow("requestSize");
            final int _cursorIndexOfDnsStartTime = _cursor.getColumnIndexOrThrow("dnsStartTime");
            final int _cursorIndexOfDnsEndTime = _cursor.getColumnIndexOrThrow("dnsEndTime");
            final int _cursorIndexOfConnectStartTime = _cursor.getColumnIndexOrThrow("connectStartTime");
            final int _cursorIndexOfSecureConnectStartTime = _cursor.getColumnIndexOrThrow("secureConnectStartTime");
            final int _cursorIndexOfSecureConnectEndTime = _cursor.getColumnIndexOrThrow("secureConnectEndTime");
            final int _cursorIndexOfConnectEndTime = _cursor.getColumnIndexOrThrow("connectEndTime");
            final int _cursorIndexOfHttpStartTime = _cursor.getColumnIndexOrThrow("httpStartTime");
            final int _cursorIndexOfHttpEndTime = _cursor.getColumnIndexOrThrow("httpEndTime");
            final int _cursorIndexOfPrimaryKey = _cursor.getColumnIndexOrThrow("mId");
            final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
            // The list is sized to the cursor's row count up front, so it does not grow while rows
            // are added.
            final List<NetworkRecord> _result = new ArrayList<NetworkRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final NetworkRecord _item;
                _item = new NetworkRecord();
                final String _tmpTraceId;
                // The String columns need no isNull check, because getString already returns null
                // for an SQL NULL.
                _tmpTraceId = _cursor.getString(_cursorIndexOfTraceId);
                _item.setTraceId(_tmpTraceId);
                final String _tmpRequestSpanId;
                _tmpRequestSpanId = _cursor.getString(_cursorIndexOfRequestSpanId);
                _item.setRequestSpanId(_tmpRequestSpanId);
                final String _tmpHost;
                _tmpHost = _cursor.getString(_cursorIndexOfHost);
                _item.setHost(_tmpHost);
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _item.setPath(_tmpPath);
                final String _tmpDnsIPAddress;
                _tmpDnsIPAddress = _cursor.getString(_cursorIndexOfDnsIPAddress);
                _item.setDnsIPAddress(_tmpDnsIPAddress);
                final String _tmpConnectIPAddress;
                _tmpConnectIPAddress = _cursor.getString(_cursorIndexOfConnectIPAddress);
                _item.setConnectIPAddress(_tmpConnectIPAddress);
                final String _tmpNetworkType;
                _tmpNetworkType = _cursor.getString(_cursorIndexOfNetworkType);
                _item.setNetworkType(_tmpNetworkType);
                final String _tmpHttpMethod;
                _tmpHttpMethod = _cursor.getString(_cursorIndexOfHttpMethod);
                _item.setHttpMethod(_tmpHttpMethod);
                final int _tmpStatusCode;
                _tmpStatusCode = _cursor.getInt(_cursorIndexOfStatusCode);
                _item.setStatusCode(_tmpStatusCode);
                final long _tmpResponseSize;
                _tmpResponseSize = _cursor.getLong(_cursorIndexOfResponseSize);
                _item.setResponseSize(_tmpResponseSize);
                final long _tmpRequestSize;
                _tmpRequestSize = _cursor.getLong(_cursorIndexOfRequestSize);
                _item.setRequestSize(_tmpRequestSize);
                // The boxed timing columns check isNull first, because getLong alone cannot report
                // NULL; this keeps the null-versus-0 distinction that bind writes.
                final Long _tmpDnsStartTime;
                if (_cursor.isNull(_cursorIndexOfDnsStartTime)) {
                    _tmpDnsStartTime = null;
                } else {
                    _tmpDnsStartTime = _cursor.getLong(_cursorIndexOfDnsStartTime);
                }
                _item.setDnsStartTime(_tmpDnsStartTime);
                final Long _tmpDnsEndTime;
                if (_cursor.isNull(_cursorIndexOfDnsEndTime)) {
                    _tmpDnsEndTime = null;
                } else {
                    _tmpDnsEndTime = _cursor.getLong(_cursorIndexOfDnsEndTime);
                }
                _item.setDnsEndTime(_tmpDnsEndTime);
                final Long _tmpConnectStartTime;
                if (_cursor.isNull(_cursorIndexOfConnectStartTime)) {
                    _tmpConnectStartTime = null;
                } else {
                    _tmpConnectStartTime = _cursor.getLong(_cursorIndexOfConnectStartTime);
                }
                _item.setConnectStartTime(_tmpConnectStartTime);
                final Long _tmpSecureConnectStartTime;
                if (_cursor.isNull(_cursorIndexOfSecureConnectStartTime)) {
                    _tmpSecureConnectStartTime = null;
                } else {
                    _tmpSecureConnectStartTime = _cursor.getLong(_cursorIndexOfSecureConnectStartTime);
                }
                _item.setSecureConnectStartTime(_tmpSecureConnectStartTime);
                final Long _tmpSecureConnectEndTime;
                if (_cursor.isNull(_cursorIndexOfSecureConnectEndTime)) {
                    _tmpSecureConnectEndTime = null;
                } else {
                    _tmpSecureConnectEndTime = _cursor.getLong(_cursorIndexOfSecureConnectEndTime);
                }
                _item.setSecureConnectEndTime(_tmpSecureConnectEndTime);
                final Long _tmpConnectEndTime;
                if (_cursor.isNull(_cursorIndexOfConnectEndTime)) {
                    _tmpConnectEndTime = null;
                } else {
                    _tmpConnectEndTime = _cursor.getLong(_cursorIndexOfConnectEndTime);
                }
                _item.setConnectEndTime(_tmpConnectEndTime);
                final Long _tmpHttpStartTime;
                if (_cursor.isNull(_cursorIndexOfHttpStartTime)) {
                    _tmpHttpStartTime = null;
                } else {
                    _tmpHttpStartTime = _cursor.getLong(_cursorIndexOfHttpStartTime);
                }
                _item.setHttpStartTime(_tmpHttpStartTime);
                final Long _tmpHttpEndTime;
                if (_cursor.isNull(_cursorIndexOfHttpEndTime)) {
                    _tmpHttpEndTime = null;
                } else {
                    _tmpHttpEndTime = _cursor.getLong(_cursorIndexOfHttpEndTime);
                }
                _item.setHttpEndTime(_tmpHttpEndTime);
                // mId is read with the same null check and stored back through setPrimaryKey, the
                // counterpart of getPrimaryKey used in bind.
                final Long _tmpPrimaryKey;
                if (_cursor.isNull(_cursorIndexOfPrimaryKey)) {
                    _tmpPrimaryKey = null;
                } else {
                    _tmpPrimaryKey = _cursor.getLong(_cursorIndexOfPrimaryKey);
                }
                _item.setPrimaryKey(_tmpPrimaryKey);
                final String _tmpUniqueId;
                _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                _item.setUniqueId(_tmpUniqueId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even if mapping throws. The cursor is closed first, and only then is the
            // statement returned to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        // COUNT(*) always yields exactly one row, so for a table with 3 rows moveToFirst succeeds
        // and getInt(0) returns 3. An empty table still yields one row holding 0.
        final String _sql = "select COUNT(*) from network";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                // Covers a cursor with no rows at all, so count never reads from an empty cursor.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
