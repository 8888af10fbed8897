/*
 * Room DAO for the user table, working through the RoomDatabase passed to its constructor. Inserts
 * and deletes each run inside beginTransaction, setTransactionSuccessful and endTransaction, so an
 * exception before the success mark rolls the write back. Lookups bind a uid into a pooled
 * RoomSQLiteQuery, map only the first matching row into a UserEntity, and close the cursor and
 * release the query in finally. Column names in the SQL and in the cursor lookups must match the
 * table created in AppDatabase_Impl.
 */
package com.renvivex.picbook.base.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvivex.picbook.base.db.entity.UserEntity;

import java.util.List;

public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement used by both insert methods and binds one UserEntity per
   * execution.
   */
  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  /**
   * One compiled DELETE statement reused across calls. Each acquire must be matched by a release,
   * or the statement is not returned for reuse.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so AUTOINCREMENT assigns a fresh id. With any
        // other id, OR REPLACE overwrites that row. Example: id 0 inserts a new row; id 5 replaces
        // row 5.
        return "INSERT OR REPLACE INTO `user`(`id`,`uid`,`tokenId`,`phone`,`username`,`photoUrl`,`accountType`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        // Bind positions 1 to 7 follow the column order in createQuery. Each nullable string field
        // is bound with bindNull rather than passing null to bindString.
        stmt.bindLong(1, value.getId());
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        if (value.getTokenId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTokenId());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhone());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUsername());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhotoUrl());
        }
        if (value.getAccountType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAccountType());
        }
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user where uid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<UserEntity> users) {
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so a failure on any row leaves none of the list
      // stored.
      __insertionAdapterOfUserEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(UserEntity user) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserEntity.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser(String uid) {
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    __db.beginTransaction();
    try {
      // A null uid binds SQL NULL. Since uid = NULL is never true in SQL, nothing is deleted.
      if (uid == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, uid);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public UserEntity loadUser(String uid) {
    // uid has neither a unique constraint nor an index, so several rows may match; only the first
    // row the cursor returns is mapped. A null uid matches no row and yields null.
    final String _sql = "SELECT * FROM user where uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (uid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before reading any row, and a missing column throws
      // immediately.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("tokenId");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfPhotoUrl = _cursor.getColumnIndexOrThrow("photoUrl");
      final int _cursorIndexOfAccountType = _cursor.getColumnIndexOrThrow("accountType");
      final UserEntity _result;
      // With no matching row the result is null rather than an empty entity.
      if(_cursor.moveToFirst()) {
        _result = new UserEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setUid(_cursor.getString(_cursorIndexOfUid));
        _result.setTokenId(_cursor.getString(_cursorIndexOfTokenId));
        _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _result.setPhotoUrl(_cursor.getString(_cursorIndexOfPhotoUrl));
        _result.setAccountType(_cursor.getString(_cursorIndexOfAccountType));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released back to RoomSQLiteQuery's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserEntity loadUserSync(String uid) {
    final String _sql = "SELECT * FROM user where uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (uid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("tokenId");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfPhotoUrl = _cursor.getColumnIndexOrThrow("photoUrl");
      final int _cursorIndexOfAccountType = _cursor.getColumnIndexOrThrow("accountType");
      final UserEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new UserEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setUid(_cursor.getString(_cursorIndexOfUid));
        _result.setTokenId(_cursor.getString(_cursorIndexOfTokenId));
        _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
        _result.setUsername(_cursor.getString(_cursorIndexOfUsername));
        _result.setPhotoUrl(_cursor.getString(_cursorIndexOfPhotoUrl));
        _result.setAccountType(_cursor.getString(_cursorIndexOfAccountType));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
