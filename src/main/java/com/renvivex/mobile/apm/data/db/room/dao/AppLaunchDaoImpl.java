/*
 * Implements AppLaunchDao over one RoomDatabase. The constructor builds an insertion adapter and a
 * deletion adapter that bind AppLaunchRecord fields to statement parameters. Each write method
 * wraps its adapter call in a transaction, and the two queries read through a cursor they always
 * close. A record's primary key field maps to the mId column.
 */
package com.renvivex.mobile.apm.data.db.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvivex.mobile.apm.data.db.room.entity.AppLaunchRecord;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppLaunchDaoImpl implements AppLaunchDao {
  // Shared connection source for the adapters and queries, and the owner of the transactions the
  // write methods open.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppLaunchRecord;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppLaunchRecord;

  public AppLaunchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The six bind indices follow the column order in this SQL; getPrimaryKey maps to mId.
    this.__insertionAdapterOfAppLaunchRecord = new EntityInsertionAdapter<AppLaunchRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `appLaunch`(`traceId`,`spanId`,`startTime`,`launchCostTime`,`mId`,`uniqueId`) VALUES (?,?,?,?,?,?)";
      }

      // Indices 1 to 6 follow the column list in createQuery, and a null field is bound as SQL
      // NULL; a record with no launchCostTime, for example, stores NULL in column 4.
      @Override
      public void bind(SupportSQLiteStatement stmt, AppLaunchRecord value) {
        if (value.getTraceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTraceId());
        }
        if (value.getSpanId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSpanId());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getStartTime());
        }
        if (value.getLaunchCostTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getLaunchCostTime());
        }
        if (value.getPrimaryKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPrimaryKey());
        }
        if (value.getUniqueId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUniqueId());
        }
      }
    };
    this.__deletionAdapterOfAppLaunchRecord = new EntityDeletionOrUpdateAdapter<AppLaunchRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `appLaunch` WHERE `mId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppLaunchRecord value) {
        // A record with a null primary key binds NULL, and mId = NULL is never true in SQL, so
        // that record deletes nothing.
        if (value.getPrimaryKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPrimaryKey());
        }
      }
    };
  }

  // endTransaction commits only if setTransactionSuccessful was reached, so an exception during
  // the insert leaves the table unchanged.
  @Override
  public void insert(AppLaunchRecord eventData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppLaunchRecord.insert(eventData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The adapter executes the statement once per element inside one transaction, so a list of three
  // records adds all three or, if any insert throws, none.
  @Override
  public void insertAll(List<AppLaunchRecord> eventData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppLaunchRecord.insert(eventData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handleMultiple runs the delete once per record and all deletions commit together; an empty
  // list commits an empty transaction.
  @Override
  public void delete(List<AppLaunchRecord> eventData) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAppLaunchRecord.handleMultiple(eventData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppLaunchRecord> getAll() {
    final String _sql = "select * from appLaunch";
    // The query has no parameters, hence 0 arguments; the statement goes back to RoomSQLiteQuery's
    // pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indices are looked up by name, so the column order of select * does not matter;
      // getColumnIndexOrThrow throws if a column is missing.
      final int _cursorIndexOfTraceId = _cursor.getColumnIndexOrThrow("traceId");
      final int _cursorIndexOfSpanId = _cursor.getColumnIndexOrThrow("spanId");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfLaunchCostTime = _cursor.getColumnIndexOrThrow("launchCostTime");
      final int _cursorIndexOfPrimaryKey = _cursor.getColumnIndexOrThrow("mId");
      final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("uniqueId");
      final List<AppLaunchRecord> _result = new ArrayList<AppLaunchRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppLaunchRecord _item;
        _item = new AppLaunchRecord();
        final String _tmpTraceId;
        _tmpTraceId = _cursor.getString(_cursorIndexOfTraceId);
        _item.setTraceId(_tmpTraceId);
        final String _tmpSpanId;
        _tmpSpanId = _cursor.getString(_cursorIndexOfSpanId);
        _item.setSpanId(_tmpSpanId);
        final Long _tmpStartTime;
        // Long columns are checked with isNull first so a stored NULL stays null in the record
        // instead of being read as a number.
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _item.setStartTime(_tmpStartTime);
        final Long _tmpLaunchCostTime;
        if (_cursor.isNull(_cursorIndexOfLaunchCostTime)) {
          _tmpLaunchCostTime = null;
        } else {
          _tmpLaunchCostTime = _cursor.getLong(_cursorIndexOfLaunchCostTime);
        }
        _item.setLaunchCostTime(_tmpLaunchCostTime);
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
      // Runs even when mapping a row throws, so the cursor is closed and the statement released on
      // every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "select COUNT(*) from appLaunch";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns one row even for an empty table, holding 0; the 0 fallback covers a
      // cursor with no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
