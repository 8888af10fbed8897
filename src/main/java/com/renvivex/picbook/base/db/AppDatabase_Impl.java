package com.renvivex.picbook.base.db;

import androidx.m.n;
import androidx.m.x;

import com.renvivex.picbook.base.db.dao.UserDao;
import com.renvivex.picbook.base.db.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Declares one table, user; the create statement, the expected column map checked in e and the
 * table named in createInvalidationTracker must describe the same schema.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked null check in userDao() sees an instance fully built by another
   * thread.
   */
  private volatile UserDao _userDao;

  @Override
  protected androidx.n.a.d_2 createOpenHelper(androidx.m.d_2 configuration) {
    final x _openCallback = new x(configuration, new x.a_2(2) {
      @Override
      public void b(androidx.n.a.c_2 _db) {
        _db.c("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `tokenId` TEXT, `phone` TEXT, `username` TEXT, `photoUrl` TEXT, `accountType` TEXT)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal is the same one passed after the callback below; change both together.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"966f16bd251da458258f47ecb3f65a62\")");
      }

      @Override
      public void a(androidx.n.a.c_2 _db) {
        _db.c("DROP TABLE IF EXISTS `user`");
      }

      @Override
      protected void d(androidx.n.a.c_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void c(androidx.n.a.c_2 _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void e(androidx.n.a.c_2 _db) {
        // Expected layout of user, one entry per column of the create statement above. A column
        // added there but not here, or the reverse, makes the comparison below fail.
        final HashMap<String, androidx.m.c.b_2.a_2> _columnsUser = new HashMap<String, androidx.m.c.b_2.a_2>(7);
        // Only id has true and 1, matching its NOT NULL PRIMARY KEY; the other six are nullable
        // TEXT with 0.
        _columnsUser.put("id", new androidx.m.c.b_2.a_2("id", "INTEGER", true, 1));
        _columnsUser.put("uid", new androidx.m.c.b_2.a_2("uid", "TEXT", false, 0));
        _columnsUser.put("tokenId", new androidx.m.c.b_2.a_2("tokenId", "TEXT", false, 0));
        _columnsUser.put("phone", new androidx.m.c.b_2.a_2("phone", "TEXT", false, 0));
        _columnsUser.put("username", new androidx.m.c.b_2.a_2("username", "TEXT", false, 0));
        _columnsUser.put("photoUrl", new androidx.m.c.b_2.a_2("photoUrl", "TEXT", false, 0));
        _columnsUser.put("accountType", new androidx.m.c.b_2.a_2("accountType", "TEXT", false, 0));
        final HashSet<androidx.m.c.b_2.b_3> _foreignKeysUser = new HashSet<androidx.m.c.b_2.b_3>(0);
        final HashSet<androidx.m.c.b_2.d_2> _indicesUser = new HashSet<androidx.m.c.b_2.d_2>(0);
        final androidx.m.c.b_2 _infoUser = new androidx.m.c.b_2("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final androidx.m.c.b_2 _existingUser = androidx.m.c.b_2.a(_db, "user");
        // Any difference between the expected layout and the table read from the database stops
        // with an exception that lists both.
        if (!_infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.renvivex.picbook.base.db.entity.UserEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
      }
    }, "966f16bd251da458258f47ecb3f65a62", "0cfa114e299da0db54188aab52c036b1");
    final androidx.n.a.d_2.b_2 _sqliteConfig = androidx.n.a.d_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final androidx.n.a.d_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected n createInvalidationTracker() {
    // user is the only table created, and the only one listed here.
    return new n(this, "user");
  }

  @Override
  public void clearAllTables() {
    // Comes first so a call on the main thread fails before any row is touched.
    super.assertNotMainThread();
    final androidx.n.a.c_2 _db = super.getOpenHelper().b();
    try {
      super.beginTransaction();
      _db.c("DELETE FROM `user`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction, outside the delete transaction. The returned cursor is closed
      // at once because its result is not used.
      _db.b("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.e()) {
        // SQLite refuses VACUUM inside an open transaction, so it has to follow endTransaction.
        _db.c("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      // The second check under the lock means two threads that both pass the first check still
      // build only one UserDao_Impl.
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
