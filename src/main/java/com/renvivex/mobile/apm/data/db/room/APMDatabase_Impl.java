/*
 * Implements APMDatabase for Room. createOpenHelper wraps a RoomOpenHelper delegate that creates,
 * drops and validates the network and appLaunch tables and, on each open, stores the connection
 * and starts the invalidation tracker. The tracker watches both tables, and clearAllTables empties
 * them in one transaction. The two DAO getters each hand out a single instance, built on first
 * request with this database as its shared connection source.
 */
package com.renvivex.mobile.apm.data.db.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.renvivex.mobile.apm.data.db.room.dao.AppLaunchDao;
import com.renvivex.mobile.apm.data.db.room.dao.AppLaunchDaoImpl;
import com.renvivex.mobile.apm.data.db.room.dao.NetworkDao;
import com.renvivex.mobile.apm.data.db.room.dao.NetworkDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema version 4 with tables network and appLaunch. Column definitions appear in the CREATE
 * statements in createAllTables, the checks in validateMigration and the DAO SQL, and all three must change together.
 */
public final class APMDatabase_Impl extends APMDatabase {
  /**
   * Volatile so that the unlocked read in networkDao sees a fully constructed NetworkDaoImpl once
   * another thread has published it.
   */
  private volatile NetworkDao _networkDao;

  /**
   * Same role as _networkDao, for appLaunchDao.
   */
  private volatile AppLaunchDao _appLaunchDao;

  /**
   * Builds the SQLite open helper through the configured factory; the delegate hooks below run
   * later, when the helper opens the database file.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The first hash after this callback must equal the one written into room_master_table in createAllTables;
    // change both together when the schema changes.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      // Uses CREATE TABLE IF NOT EXISTS, so running it against a database that already has these
      // tables leaves their rows untouched.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // mId is the primary key. Only statusCode, responseSize, requestSize and mId are NOT NULL,
        // and validateMigration expects exactly these flags.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `network` (`traceId` TEXT, `requestSpanId` TEXT, `host` TEXT, `path` TEXT, `dnsIPAddress` TEXT, `connectIPAddress` TEXT, `networkType` TEXT, `httpMethod` TEXT, `statusCode` INTEGER NOT NULL, `responseSize` INTEGER NOT NULL, `requestSize` INTEGER NOT NULL, `dnsStartTime` INTEGER, `dnsEndTime` INTEGER, `connectStartTime` INTEGER, `secureConnectStartTime` INTEGER, `secureConnectEndTime` INTEGER, `connectEndTime` INTEGER, `httpStartTime` INTEGER, `httpEndTime` INTEGER, `mId` INTEGER NOT NULL, `uniqueId` TEXT, PRIMARY KEY(`mId`))");
        // appLaunch has six columns; only mId, its primary key, is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `appLaunch` (`traceId` TEXT, `spanId` TEXT, `startTime` INTEGER, `launchCostTime` INTEGER, `mId` INTEGER NOT NULL, `uniqueId` TEXT, PRIMARY KEY(`mId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema hash; OR REPLACE keeps a single row when createAllTables runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3110abeb67d6d925a9143212ab2708b6\")");
      }

      // Drops only the two data tables; room_master_table stays, and its hash row is overwritten
      // when createAllTables runs again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `network`");
        _db.execSQL("DROP TABLE IF EXISTS `appLaunch`");
      }

      // Forwards creation to each registered RoomDatabase.Callback in list order, and does nothing
      // when mCallbacks is null.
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
        // The open connection is recorded before the tracker is set up and before the callbacks
        // get onOpen.
        mDatabase = _db;
        APMDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Compares the expected layout with the one read from _db and throws on any difference. The
      // third Column argument is true only for the NOT NULL columns, and the last is 1 only for mId,
      // the primary key.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 21 matches the 21 network columns listed below; a column added to the CREATE
        // statement needs a matching entry here or validation fails.
        final HashMap<String, Column> _columnsNetwork = new HashMap<String, Column>(21);
        _columnsNetwork.put("traceId", new Column("traceId", "TEXT", false, 0));
        _columnsNetwork.put("requestSpanId", new Column("requestSpanId", "TEXT", false, 0));
        _columnsNetwork.put("host", new Column("host", "TEXT", false, 0));
        _columnsNetwork.put("path", new Column("path", "TEXT", false, 0));
        _columnsNetwork.put("dnsIPAddress", new Column("dnsIPAddress", "TEXT", false, 0));
        _columnsNetwork.put("connectIPAddress", new Column("connectIPAddress", "TEXT", false, 0));
        _columnsNetwork.put("networkType", new Column("networkType", "TEXT", false, 0));
        _columnsNetwork.put("httpMethod", new Column("httpMethod", "TEXT", false, 0));
        _columnsNetwork.put("statusCode", new Column("statusCode", "INTEGER", true, 0));
        _columnsNetwork.put("responseSize", new Column("responseSize", "INTEGER", true, 0));
        _columnsNetwork.put("requestSize", new Column("requestSize", "INTEGER", true, 0));
        _columnsNetwork.put("dnsStartTime", new Column("dnsStartTime", "INTEGER", false, 0));
        _columnsNetwork.put("dnsEndTime", new Column("dnsEndTime", "INTEGER", false, 0));
        _columnsNetwork.put("connectStartTime", new Column("connectStartTime", "INTEGER", false, 0));
        _columnsNetwork.put("secureConnectStartTime", new Column("secureConnectStartTime", "INTEGER", false, 0));
        _columnsNetwork.put("secureConnectEndTime", new Column("secureConnectEndTime", "INTEGER", false, 0));
        _columnsNetwork.put("connectEndTime", new Column("connectEndTime", "INTEGER", false, 0));
        _columnsNetwork.put("httpStartTime", new Column("httpStartTime", "INTEGER", false, 0));
        _columnsNetwork.put("httpEndTime", new Column("httpEndTime", "INTEGER", false, 0));
        _columnsNetwork.put("mId", new Column("mId", "INTEGER", true, 1));
        _columnsNetwork.put("uniqueId", new Column("uniqueId", "TEXT", false, 0));
        // Empty sets: the expected network table has no foreign keys and no indices, so an index
        // present in the database but not listed here makes equals fail.
        final HashSet<ForeignKey> _foreignKeysNetwork = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesNetwork = new HashSet<Index>(0);
        final TableInfo _infoNetwork = new TableInfo("network", _columnsNetwork, _foreignKeysNetwork, _indicesNetwork);
        // TableInfo.read takes the actual layout of the network table from the open database for
        // the comparison below.
        final TableInfo _existingNetwork = TableInfo.read(_db, "network");
        if (! _infoNetwork.equals(_existingNetwork)) {
          // The message names the model class NetworkEvent and prints both layouts, so the
          // differing columns can be found by comparing them.
          throw new IllegalStateException("Migration didn't properly handle network(com.renvivex.mobile.apm.data.db.room.model.NetworkEvent).\n"
                  + " Expected:\n" + _infoNetwork + "\n"
                  + " Found:\n" + _existingNetwork);
        }
        // Capacity 6 matches the six appLaunch columns; as with network, no foreign keys or
        // indices are expected.
        final HashMap<String, Column> _columnsAppLaunch = new HashMap<String, Column>(6);
        _columnsAppLaunch.put("traceId", new Column("traceId", "TEXT", false, 0));
        _columnsAppLaunch.put("spanId", new Column("spanId", "TEXT", false, 0));
        _columnsAppLaunch.put("startTime", new Column("startTime", "INTEGER", false, 0));
        _columnsAppLaunch.put("launchCostTime", new Column("launchCostTime", "INTEGER", false, 0));
        _columnsAppLaunch.put("mId", new Column("mId", "INTEGER", true, 1));
        _columnsAppLaunch.put("uniqueId", new Column("uniqueId", "TEXT", false, 0));
        final HashSet<ForeignKey> _foreignKeysAppLaunch = new HashSet<ForeignKey>(0);
        final HashSet<Index> _indicesAppLaunch = new HashSet<Index>(0);
        final TableInfo _infoAppLaunch = new TableInfo("appLaunch", _columnsAppLaunch, _foreignKeysAppLaunch, _indicesAppLaunch);
        final TableInfo _existingAppLaunch = TableInfo.read(_db, "appLaunch");
        if (! _infoAppLaunch.equals(_existingAppLaunch)) {
          throw new IllegalStateException("Migration didn't properly handle appLaunch(com.renvivex.mobile.apm.data.db.room.model.AppLaunchEvent).\n"
                  + " Expected:\n" + _infoAppLaunch + "\n"
                  + " Found:\n" + _existingAppLaunch);
        }
      }
    }, "3110abeb67d6d925a9143212ab2708b6", "a9f926f484d114e7e295e42df27c5339");
    // The helper gets the database name from config and _openCallback as its callback, so the
    // schema checks above run whenever the helper opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Registers both table names so the tracker can report changes in network and appLaunch to
   * observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "network","appLaunch");
  }

  /**
   * Removes every row from both tables but keeps the tables and the schema hash.
   * assertNotMainThread rejects a call on the main thread, and both DELETEs share one transaction,
   * so an exception in the second rolls back the first.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `network`");
      _db.execSQL("DELETE FROM `appLaunch`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends, even when a delete threw. VACUUM
      // cannot run inside a transaction, and it is skipped when _db.inTransaction() returns true.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation: the first test avoids the lock once the DAO exists, and the
   * second, under the lock on this, stops two racing threads from each building a NetworkDaoImpl.
   */
  @Override
  public NetworkDao networkDao() {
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

  /**
   * Same double-checked creation as networkDao, so all callers share one AppLaunchDaoImpl.
   */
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
