package com.renvivex.mobile.apm.data.db.room;

import androidx.m.c.b_2;
import androidx.m.c.b_2.a_2;
import androidx.m.c.b_2.b_3;
import androidx.m.c.b_2.d_2;
import androidx.m.n;
import androidx.m.x;
import androidx.n.a.c_2;

import com.renvivex.mobile.apm.data.db.room.dao.AppLaunchDao;
import com.renvivex.mobile.apm.data.db.room.dao.AppLaunchDaoImpl;
import com.renvivex.mobile.apm.data.db.room.dao.NetworkDao;
import com.renvivex.mobile.apm.data.db.room.dao.NetworkDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema version 4 with tables network and appLaunch. Column definitions appear in the CREATE
 * statements in b, the checks in e and the DAO SQL, and all three must change together.
 */
public final class APMDatabase_Impl extends APMDatabase {
  private volatile NetworkDao _networkDao;

  private volatile AppLaunchDao _appLaunchDao;

  @Override
  protected androidx.n.a.d_2 createOpenHelper(androidx.m.d_2 config) {
    // The first hash after this callback must equal the one written into room_master_table in b;
    // change both together when the schema changes.
    final x _openCallback = new x(config, new x.a_2(4) {
      @Override
      public void b(c_2 _db) {
        // mId is the primary key. Only statusCode, responseSize, requestSize and mId are NOT NULL,
        // and e expects exactly these flags.
        _db.c("CREATE TABLE IF NOT EXISTS `network` (`traceId` TEXT, `requestSpanId` TEXT, `host` TEXT, `path` TEXT, `dnsIPAddress` TEXT, `connectIPAddress` TEXT, `networkType` TEXT, `httpMethod` TEXT, `statusCode` INTEGER NOT NULL, `responseSize` INTEGER NOT NULL, `requestSize` INTEGER NOT NULL, `dnsStartTime` INTEGER, `dnsEndTime` INTEGER, `connectStartTime` INTEGER, `secureConnectStartTime` INTEGER, `secureConnectEndTime` INTEGER, `connectEndTime` INTEGER, `httpStartTime` INTEGER, `httpEndTime` INTEGER, `mId` INTEGER NOT NULL, `uniqueId` TEXT, PRIMARY KEY(`mId`))");
        _db.c("CREATE TABLE IF NOT EXISTS `appLaunch` (`traceId` TEXT, `spanId` TEXT, `startTime` INTEGER, `launchCostTime` INTEGER, `mId` INTEGER NOT NULL, `uniqueId` TEXT, PRIMARY KEY(`mId`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema hash; OR REPLACE keeps a single row when b runs again.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3110abeb67d6d925a9143212ab2708b6\")");
      }

      @Override
      public void a(c_2 _db) {
        // Both tables are dropped, so all stored records are lost.
        _db.c("DROP TABLE IF EXISTS `network`");
        _db.c("DROP TABLE IF EXISTS `appLaunch`");
      }

      @Override
      protected void d(c_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void c(c_2 _db) {
        // mDatabase is assigned before the tracker and callbacks run, so they see the opened
        // database.
        mDatabase = _db;
        APMDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      // Compares the expected layout with the one read from _db and throws on any difference. The
      // third a_2 argument is true only for the NOT NULL columns, and the last is 1 only for mId,
      // the primary key.
      @Override
      protected void e(c_2 _db) {
        // Capacity 21 matches the 21 network columns; the appLaunch map below uses 6.
        final HashMap<String, a_2> _columnsNetwork = new HashMap<String, a_2>(21);
        _columnsNetwork.put("traceId", new a_2("traceId", "TEXT", false, 0));
        _columnsNetwork.put("requestSpanId", new a_2("requestSpanId", "TEXT", false, 0));
        _columnsNetwork.put("host", new a_2("host", "TEXT", false, 0));
        _columnsNetwork.put("path", new a_2("path", "TEXT", false, 0));
        _columnsNetwork.put("dnsIPAddress", new a_2("dnsIPAddress", "TEXT", false, 0));
        _columnsNetwork.put("connectIPAddress", new a_2("connectIPAddress", "TEXT", false, 0));
        _columnsNetwork.put("networkType", new a_2("networkType", "TEXT", false, 0));
        _columnsNetwork.put("httpMethod", new a_2("httpMethod", "TEXT", false, 0));
        _columnsNetwork.put("statusCode", new a_2("statusCode", "INTEGER", true, 0));
        _columnsNetwork.put("responseSize", new a_2("responseSize", "INTEGER", true, 0));
        _columnsNetwork.put("requestSize", new a_2("requestSize", "INTEGER", true, 0));
        _columnsNetwork.put("dnsStartTime", new a_2("dnsStartTime", "INTEGER", false, 0));
        _columnsNetwork.put("dnsEndTime", new a_2("dnsEndTime", "INTEGER", false, 0));
        _columnsNetwork.put("connectStartTime", new a_2("connectStartTime", "INTEGER", false, 0));
        _columnsNetwork.put("secureConnectStartTime", new a_2("secureConnectStartTime", "INTEGER", false, 0));
        _columnsNetwork.put("secureConnectEndTime", new a_2("secureConnectEndTime", "INTEGER", false, 0));
        _columnsNetwork.put("connectEndTime", new a_2("connectEndTime", "INTEGER", false, 0));
        _columnsNetwork.put("httpStartTime", new a_2("httpStartTime", "INTEGER", false, 0));
        _columnsNetwork.put("httpEndTime", new a_2("httpEndTime", "INTEGER", false, 0));
        _columnsNetwork.put("mId", new a_2("mId", "INTEGER", true, 1));
        _columnsNetwork.put("uniqueId", new a_2("uniqueId", "TEXT", false, 0));
        // Both sets are empty because the CREATE statement declares no foreign keys or indices.
        final HashSet<b_3> _foreignKeysNetwork = new HashSet<b_3>(0);
        final HashSet<d_2> _indicesNetwork = new HashSet<d_2>(0);
        final b_2 _infoNetwork = new b_2("network", _columnsNetwork, _foreignKeysNetwork, _indicesNetwork);
        final b_2 _existingNetwork = b_2.a(_db, "network");
        // The message carries both layouts, so a mismatch shows which column differs.
        if (! _infoNetwork.equals(_existingNetwork)) {
          throw new IllegalStateException("Migration didn't properly handle network(com.renvivex.mobile.apm.data.db.room.model.NetworkEvent).\n"
                  + " Expected:\n" + _infoNetwork + "\n"
                  + " Found:\n" + _existingNetwork);
        }
        final HashMap<String, a_2> _columnsAppLaunch = new HashMap<String, a_2>(6);
        _columnsAppLaunch.put("traceId", new a_2("traceId", "TEXT", false, 0));
        _columnsAppLaunch.put("spanId", new a_2("spanId", "TEXT", false, 0));
        _columnsAppLaunch.put("startTime", new a_2("startTime", "INTEGER", false, 0));
        _columnsAppLaunch.put("launchCostTime", new a_2("launchCostTime", "INTEGER", false, 0));
        _columnsAppLaunch.put("mId", new a_2("mId", "INTEGER", true, 1));
        _columnsAppLaunch.put("uniqueId", new a_2("uniqueId", "TEXT", false, 0));
        final HashSet<b_3> _foreignKeysAppLaunch = new HashSet<b_3>(0);
        final HashSet<d_2> _indicesAppLaunch = new HashSet<d_2>(0);
        final b_2 _infoAppLaunch = new b_2("appLaunch", _columnsAppLaunch, _foreignKeysAppLaunch, _indicesAppLaunch);
        final b_2 _existingAppLaunch = b_2.a(_db, "appLaunch");
        if (! _infoAppLaunch.equals(_existingAppLaunch)) {
          throw new IllegalStateException("Migration didn't properly handle appLaunch(com.renvivex.mobile.apm.data.db.room.model.AppLaunchEvent).\n"
                  + " Expected:\n" + _infoAppLaunch + "\n"
                  + " Found:\n" + _existingAppLaunch);
        }
      }
    }, "3110abeb67d6d925a9143212ab2708b6", "a9f926f484d114e7e295e42df27c5339");
    final androidx.n.a.d_2.b_2 _sqliteConfig = androidx.n.a.d_2.b_2.a(config.b).a(config.c).a(_openCallback).a();
    final androidx.n.a.d_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected n createInvalidationTracker() {
    // These names must match the created tables; only these two are tracked.
    return new n(this, "network","appLaunch");
  }

  @Override
  public void clearAllTables() {
    // Clearing blocks on disk work, so it must not run on the main thread.
    super.assertNotMainThread();
    final c_2 _db = super.getOpenHelper().b();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.c("DELETE FROM `network`");
      _db.c("DELETE FROM `appLaunch`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends, even when a delete threw. VACUUM
      // cannot run inside a transaction, and it is skipped when _db.e() returns true.
      _db.b("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.e()) {
        _db.c("VACUUM");
      }
    }
  }

  @Override
  public NetworkDao networkDao() {
    // Double-checked creation: the volatile field lets this unlocked read see a fully built DAO,
    // and the lock stops two threads from each building one.
    if (_networkDao != null) {
      return _networkDao;
    } else {
      synchronized(this) {
        if(_networkDao == null) {
          _networkDao = new NetworkDaoImpl(this);
        }
        return _networkDao;
      }
    }
  }

  @Override
  public AppLaunchDao appLaunchDao() {
    if (_appLaunchDao != null) {
      return _appLaunchDao;
    } else {
      synchronized(this) {
        if(_appLaunchDao == null) {
          _appLaunchDao = new AppLaunchDaoImpl(this);
        }
        return _appLaunchDao;
      }
    }
  }
}
