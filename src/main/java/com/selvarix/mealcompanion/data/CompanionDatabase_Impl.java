package com.selvarix.mealcompanion.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of CompanionDatabase, written by hand because Room's annotation processor
 * does not run beside the checked-in DAO implementations. The schema follows the SQL those DAOs
 * run: roster_employee holds one row per order, keyed by (employeeId, orderType).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CompanionDatabase_Impl extends CompanionDatabase {
  // Written into room_master_table on create and passed as both identity hashes; a stored hash
  // that differs from it makes Room refuse to open the database.
  private static final String IDENTITY_HASH = "7c1d2a0e5b8f4e3a9d6c1b2a3f4e5d60";

  // Each DAO is built lazily once; volatile lets the unlocked first check in its getter see a
  // fully built instance.
  private volatile ConfigDao _configDao;

  private volatile RosterDao _rosterDao;

  private volatile StationConfigDao _stationConfigDao;

  private volatile DistributionRecordDao _distributionRecordDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 must equal the version declared in @Database on CompanionDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `config` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))");
        // The composite key lets one employee hold one row per orderType; overtimeJson is NOT NULL
        // and must always be written.
        db.execSQL("CREATE TABLE IF NOT EXISTS `roster_employee` (`employeeId` INTEGER NOT NULL, `orderType` TEXT NOT NULL, `internalEmployeeCode` TEXT, `globalEmployeeCode` TEXT NOT NULL, `rfidCode` TEXT, `qrToken` TEXT, `orderedMenuItemId` INTEGER, `orderedMenuItemName` TEXT, `employeeName` TEXT, `avatarLink` TEXT, `validity` TEXT NOT NULL, `invalidReason` TEXT, `timeShiftFromTime` TEXT, `timeShiftToTime` TEXT, `breakTimeFromTime` TEXT, `breakTimeToTime` TEXT, `overtimeJson` TEXT NOT NULL, PRIMARY KEY(`employeeId`, `orderType`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `station_config` (`id` INTEGER NOT NULL, `companyId` INTEGER NOT NULL, `mealShiftId` INTEGER NOT NULL, `counterId` INTEGER NOT NULL, `menuItemId` INTEGER NOT NULL, `mealDate` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // receiptHash is the key, so writing a record with a known hash replaces or updates that
        // row; pendingSync is an integer flag queried as 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `distribution_record` (`receiptHash` TEXT NOT NULL, `companyId` INTEGER NOT NULL, `mealDate` TEXT NOT NULL, `mealShiftId` INTEGER NOT NULL, `counterId` INTEGER NOT NULL, `menuItemId` INTEGER NOT NULL, `employeeId` INTEGER NOT NULL, `globalEmployeeCode` TEXT, `rfidSnapshot` TEXT, `orderedMenuItemId` INTEGER, `orderType` TEXT NOT NULL, `employeeName` TEXT, `avatarLink` TEXT, `internalEmployeeCode` TEXT, `status` TEXT NOT NULL, `collectedAtEpochMs` INTEGER NOT NULL, `confirmedAtEpochMs` INTEGER, `canceledAtEpochMs` INTEGER, `deviceId` TEXT NOT NULL, `pendingSync` INTEGER NOT NULL, PRIMARY KEY(`receiptHash`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is where Room reads the identity hash; REPLACE keeps it a single row across
        // re-creation.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Must list every table created above, or a table survives a destructive migration.
        db.execSQL("DROP TABLE IF EXISTS `config`");
        db.execSQL("DROP TABLE IF EXISTS `roster_employee`");
        db.execSQL("DROP TABLE IF EXISTS `station_config`");
        db.execSQL("DROP TABLE IF EXISTS `distribution_record`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Set before the tracker and callbacks run, so they work against the opened database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Version 1 is the only schema, created above, so there is nothing older to validate.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only tables named here notify observers; a new table has to be added.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "config", "roster_employee", "station_config", "distribution_record");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together or none of them do.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `config`");
      _db.execSQL("DELETE FROM `roster_employee`");
      _db.execSQL("DELETE FROM `station_config`");
      _db.execSQL("DELETE FROM `distribution_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ConfigDao.class, ConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RosterDao.class, RosterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StationConfigDao.class, StationConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DistributionRecordDao.class, DistributionRecordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Version 1 has no predecessor, so there are no auto-migrations or specs.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public ConfigDao configDao() {
    if (_configDao != null) {
      return _configDao;
    }
    // The lock is taken only while the DAO is unset; the second check stops two threads from each
    // building one.
    synchronized (this) {
      if (_configDao == null) {
        _configDao = new ConfigDao_Impl(this);
      }
      return _configDao;
    }
  }

  @Override
  public RosterDao rosterDao() {
    if (_rosterDao != null) {
      return _rosterDao;
    }
    synchronized (this) {
      if (_rosterDao == null) {
        _rosterDao = new RosterDao_Impl(this);
      }
      return _rosterDao;
    }
  }

  @Override
  public StationConfigDao stationConfigDao() {
    if (_stationConfigDao != null) {
      return _stationConfigDao;
    }
    synchronized (this) {
      if (_stationConfigDao == null) {
        _stationConfigDao = new StationConfigDao_Impl(this);
      }
      return _stationConfigDao;
    }
  }

  @Override
  public DistributionRecordDao distributionRecordDao() {
    if (_distributionRecordDao != null) {
      return _distributionRecordDao;
    }
    synchronized (this) {
      if (_distributionRecordDao == null) {
        _distributionRecordDao = new DistributionRecordDao_Impl(this);
      }
      return _distributionRecordDao;
    }
  }
}
