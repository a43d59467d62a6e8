/*
 * Stores, updates, deletes and reads meal distribution records in the SQLite table
 * distribution_record through Room, treating receiptHash as the value that picks out a record. The
 * constructor builds three shared pieces of state over one RoomDatabase: two reusable DELETE
 * statements and an upsertion adapter that pairs an INSERT with an UPDATE. The write methods each
 * wrap their statement in a transaction. The read methods bind their arguments into a pooled
 * query, resolve every column index by name, and turn each row into a DistributionRecordEntity
 * with the same field-by-field mapping. No call order is needed beyond constructing the object
 * with an open database.
 */
package com.selvarix.mealcompanion.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Silences unchecked and deprecation warnings for the whole class; it has no effect on how any
 * query runs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DistributionRecordDao_Impl implements DistributionRecordDao {
  // The single database every statement, query and transaction in this class goes through; the
  // write methods open and close their own transactions on it.
  private final RoomDatabase __db;

  // Holds one compiled DELETE keyed by receiptHash; acquire hands out the cached statement and
  // release gives it back, so every acquire here is paired with a release in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByReceiptHash;

  // Same acquire/release reuse as the keyed delete, but for a statement that clears the whole
  // table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Pairs an insert adapter with an update adapter: upsert first tries the INSERT and, if that
  // fails on a unique constraint, runs the UPDATE for the same entity instead, so callers never
  // need to know whether the record already exists.
  private final EntityUpsertionAdapter<DistributionRecordEntity> __upsertionAdapterOfDistributionRecordEntity;

  // Only builds the statement holders and adapters; SQL is compiled lazily when a statement is
  // first acquired, so constructing this object does no database work.
  public DistributionRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteByReceiptHash = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The one placeholder is filled by deleteByReceiptHash. The update adapter also finds its
        // row by receiptHash, so this deletes the same row that an upsert of that hash would
        // overwrite.
        final String _query = "DELETE FROM distribution_record WHERE receiptHash = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every row is removed, including rows that still have pendingSync set
        // and rows not yet canceled.
        final String _query = "DELETE FROM distribution_record";
        return _query;
      }
    };
    this.__upsertionAdapterOfDistributionRecordEntity = new EntityUpsertionAdapter<DistributionRecordEntity>(new EntityInsertionAdapter<DistributionRecordEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The twenty column names, the twenty placeholders and the bind indexes 1 to 20 must stay
        // in the same order; adding a column means changing all three together. This is a plain
        // INSERT with no conflict clause, so an existing key raises a constraint error, and the
        // upsertion adapter catches that to switch to the update.
        return "INSERT INTO `distribution_record` (`receiptHash`,`companyId`,`mealDate`,`mealShiftId`,`counterId`,`menuItemId`,`employeeId`,`globalEmployeeCode`,`rfidSnapshot`,`orderedMenuItemId`,`orderType`,`employeeName`,`avatarLink`,`internalEmployeeCode`,`status`,`collectedAtEpochMs`,`confirmedAtEpochMs`,`canceledAtEpochMs`,`deviceId`,`pendingSync`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the INSERT placeholders by 1-based position from the entity getters; position 1 is
      // receiptHash and position 20 is pendingSync.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DistributionRecordEntity entity) {
        // Columns that the code treats as required are bound directly with no null check, so the
        // entity must supply receiptHash, mealDate, orderType, status and deviceId.
        statement.bindString(1, entity.getReceiptHash());
        statement.bindLong(2, entity.getCompanyId());
        statement.bindString(3, entity.getMealDate());
        statement.bindLong(4, entity.getMealShiftId());
        statement.bindLong(5, entity.getCounterId());
        statement.bindLong(6, entity.getMenuItemId());
        statement.bindLong(7, entity.getEmployeeId());
        // Each nullable field is checked first and bound as SQL NULL when absent; for example an
        // entity with no globalEmployeeCode stores NULL in column 8 rather than an empty string.
        if (entity.getGlobalEmployeeCode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getGlobalEmployeeCode());
        }
        if (entity.getRfidSnapshot() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getRfidSnapshot());
        }
        // orderedMenuItemId is a boxed Integer; testing it for null before bindLong keeps the
        // unboxing from running on a missing value.
        if (entity.getOrderedMenuItemId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getOrderedMenuItemId());
        }
        // orderType is bound as text without a null check, unlike the optional employee fields
        // around it.
        statement.bindString(11, entity.getOrderType());
        if (entity.getEmployeeName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getEmployeeName());
        }
        if (entity.getAvatarLink() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getAvatarLink());
        }
        if (entity.getInternalEmployeeCode() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getInternalEmployeeCode());
        }
        // status and collectedAtEpochMs are always written; only the confirmation and cancellation
        // times may be absent.
        statement.bindString(15, entity.getStatus());
        statement.bindLong(16, entity.getCollectedAtEpochMs());
        if (entity.getConfirmedAtEpochMs() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getConfirmedAtEpochMs());
        }
        // Leaving canceledAtEpochMs null is what keeps a record in the activeRecords result,
        // because that query selects rows where this column IS NULL.
        if (entity.getCanceledAtEpochMs() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getCanceledAtEpochMs());
        }
        statement.bindString(19, entity.getDeviceId());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; pendingSync() later
        // matches on exactly 1, which is the value written here for true.
        final int _tmp = entity.getPendingSync() ? 1 : 0;
        statement.bindLong(20, _tmp);
      }
    }, new EntityDeletionOrUpdateAdapter<DistributionRecordEntity>(__db) {
      // Update half of the upsertion adapter; it runs only after the INSERT for the same entity
      // has failed on a unique constraint.
      @Override
      @NonNull
      protected String createQuery() {
        // Rewrites all twenty columns and finds the row by receiptHash in the WHERE clause.
        // Because both receiptHash values come from the same entity, the key stays as it was and
        // only the other columns change.
        return "UPDATE `distribution_record` SET `receiptHash` = ?,`companyId` = ?,`mealDate` = ?,`mealShiftId` = ?,`counterId` = ?,`menuItemId` = ?,`employeeId` = ?,`globalEmployeeCode` = ?,`rfidSnapshot` = ?,`orderedMenuItemId` = ?,`orderType` = ?,`employeeName` = ?,`avatarLink` = ?,`internalEmployeeCode` = ?,`status` = ?,`collectedAtEpochMs` = ?,`confirmedAtEpochMs` = ?,`canceledAtEpochMs` = ?,`deviceId` = ?,`pendingSync` = ? WHERE `receiptHash` = ?";
      }

      // Binds positions 1 to 20 exactly as the insert adapter does, then one extra position for
      // the WHERE clause; keep both bind methods in step when columns change.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DistributionRecordEntity entity) {
        statement.bindString(1, entity.getReceiptHash());
        statement.bindLong(2, entity.getCompanyId());
        statement.bindString(3, entity.getMealDate());
        statement.bindLong(4, entity.getMealShiftId());
        statement.bindLong(5, entity.getCounterId());
        statement.bindLong(6, entity.getMenuItemId());
        statement.bindLong(7, entity.getEmployeeId());
        if (entity.getGlobalEmployeeCode() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getGlobalEmployeeCode());
        }
        if (entity.getRfidSnapshot() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getRfidSnapshot());
        }
        if (entity.getOrderedMenuItemId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getOrderedMenuItemId());
        }
        statement.bindString(11, entity.getOrderType());
        if (entity.getEmployeeName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getEmployeeName());
        }
        if (entity.getAvatarLink() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getAvatarLink());
        }
        if (entity.getInternalEmployeeCode() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getInternalEmployeeCode());
        }
        statement.bindString(15, entity.getStatus());
        statement.bindLong(16, entity.getCollectedAtEpochMs());
        if (entity.getConfirmedAtEpochMs() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getConfirmedAtEpochMs());
        }
        if (entity.getCanceledAtEpochMs() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getCanceledAtEpochMs());
        }
        statement.bindString(19, entity.getDeviceId());
        final int _tmp = entity.getPendingSync() ? 1 : 0;
        statement.bindLong(20, _tmp);
        // Position 21 is the WHERE receiptHash value. Without it the statement would run with that
        // placeholder unbound and so would not match the intended row.
        statement.bindString(21, entity.getReceiptHash());
      }
    });
  }

  // Removes the record with the given receiptHash in its own transaction; a hash with no matching
  // row is not an error and simply changes nothing.
  @Override
  public void deleteByReceiptHash(@NonNull final String receiptHash) {
    // Refuses to run this blocking call from inside a suspending Room transaction, where it could
    // run outside that transaction.
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled DELETE and binds the hash to its only placeholder, position 1.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByReceiptHash.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, receiptHash);
    // The outer try exists so that the statement is released even if beginTransaction or the
    // delete itself throws.
    try {
      // setTransactionSuccessful must come before endTransaction for the delete to commit; if
      // executeUpdateDelete throws, endTransaction runs without the success flag and rolls the
      // change back.
      __db.beginTransaction();
      try {
        // The returned count of deleted rows is ignored, so callers cannot tell whether a row
        // existed.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Hands the statement back to its holder so the next call can reuse the compiled form
      // instead of compiling a fresh one.
      __preparedStmtOfDeleteByReceiptHash.release(_stmt);
    }
  }

  // Clears the table with the same acquire, transaction and release pattern as the keyed delete,
  // with nothing to bind.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // On an already empty table this deletes zero rows and still commits normally.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Inserts the record, or overwrites the row with the same receiptHash, inside one transaction so
  // the failed INSERT and the following UPDATE commit or roll back together.
  @Override
  public void upsert(@NonNull final DistributionRecordEntity record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Any exception other than the unique-constraint case the adapter handles propagates out of
      // this call; setTransactionSuccessful is then skipped and the transaction rolls back.
      __upsertionAdapterOfDistributionRecordEntity.upsert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the record whose receiptHash matches, or null when none does; a null result is the
  // normal answer for an unknown hash, not an error.
  @Override
  @Nullable
  public DistributionRecordEntity findByReceiptHash(@NonNull final String receiptHash) {
    // LIMIT 1 stops the scan at the first match, so at most one row is ever mapped.
    final String _sql = "SELECT * FROM distribution_record WHERE receiptHash = ? LIMIT 1";
    // Takes a pooled query object sized for one argument; it must be released in the finally block
    // so the pool can hand it out again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, receiptHash);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the database and returns the live cursor; no cancellation signal
    // is passed, so the read cannot be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up by name once, before any row is read. A column missing
      // from the table, for example after a schema mismatch, throws here rather than reading the
      // wrong data.
      final int _cursorIndexOfReceiptHash = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptHash");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfMealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate");
      final int _cursorIndexOfMealShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "mealShiftId");
      final int _cursorIndexOfCounterId = CursorUtil.getColumnIndexOrThrow(_cursor, "counterId");
      final int _cursorIndexOfMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuItemId");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
      final int _cursorIndexOfGlobalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "globalEmployeeCode");
      final int _cursorIndexOfRfidSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "rfidSnapshot");
      final int _cursorIndexOfOrderedMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemId");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeName");
      final int _cursorIndexOfAvatarLink = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLink");
      final int _cursorIndexOfInternalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmployeeCode");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCollectedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedAtEpochMs");
      final int _cursorIndexOfConfirmedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAtEpochMs");
      final int _cursorIndexOfCanceledAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "canceledAtEpochMs");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfPendingSync = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingSync");
      final DistributionRecordEntity _result;
      // moveToFirst is false for an empty result, which is how the no-match case ends with a null
      // result.
      if (_cursor.moveToFirst()) {
        final String _tmpReceiptHash;
        // Required text and numeric columns are read directly. employeeId is read as a long, while
        // companyId, mealShiftId, counterId and menuItemId are read as int.
        _tmpReceiptHash = _cursor.getString(_cursorIndexOfReceiptHash);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        final String _tmpMealDate;
        _tmpMealDate = _cursor.getString(_cursorIndexOfMealDate);
        final int _tmpMealShiftId;
        _tmpMealShiftId = _cursor.getInt(_cursorIndexOfMealShiftId);
        final int _tmpCounterId;
        _tmpCounterId = _cursor.getInt(_cursorIndexOfCounterId);
        final int _tmpMenuItemId;
        _tmpMenuItemId = _cursor.getInt(_cursorIndexOfMenuItemId);
        final long _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
        final String _tmpGlobalEmployeeCode;
        // Nullable columns are tested with isNull first, so a stored NULL comes back as Java null
        // instead of a default value.
        if (_cursor.isNull(_cursorIndexOfGlobalEmployeeCode)) {
          _tmpGlobalEmployeeCode = null;
        } else {
          _tmpGlobalEmployeeCode = _cursor.getString(_cursorIndexOfGlobalEmployeeCode);
        }
        final String _tmpRfidSnapshot;
        if (_cursor.isNull(_cursorIndexOfRfidSnapshot)) {
          _tmpRfidSnapshot = null;
        } else {
          _tmpRfidSnapshot = _cursor.getString(_cursorIndexOfRfidSnapshot);
        }
        // The isNull test keeps a missing orderedMenuItemId distinct from a real id such as 0,
        // which a plain getInt could not show.
        final Integer _tmpOrderedMenuItemId;
        if (_cursor.isNull(_cursorIndexOfOrderedMenuItemId)) {
          _tmpOrderedMenuItemId = null;
        } else {
          _tmpOrderedMenuItemId = _cursor.getInt(_cursorIndexOfOrderedMenuItemId);
        }
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEmployeeName;
        if (_cursor.isNull(_cursorIndexOfEmployeeName)) {
          _tmpEmployeeName = null;
        } else {
          _tmpEmployeeName = _cursor.getString(_cursorIndexOfEmployeeName);
        }
        final String _tmpAvatarLink;
        if (_cursor.isNull(_cursorIndexOfAvatarLink)) {
          _tmpAvatarLink = null;
        } else {
          _tmpAvatarLink = _cursor.getString(_cursorIndexOfAvatarLink);
        }
        final String _tmpInternalEmployeeCode;
        if (_cursor.isNull(_cursorIndexOfInternalEmployeeCode)) {
          _tmpInternalEmployeeCode = null;
        } else {
          _tmpInternalEmployeeCode = _cursor.getString(_cursorIndexOfInternalEmployeeCode);
        }
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final long _tmpCollectedAtEpochMs;
        _tmpCollectedAtEpochMs = _cursor.getLong(_cursorIndexOfCollectedAtEpochMs);
        // confirmedAtEpochMs and canceledAtEpochMs come back as boxed Long so that null can mean
        // not yet confirmed or not canceled.
        final Long _tmpConfirmedAtEpochMs;
        if (_cursor.isNull(_cursorIndexOfConfirmedAtEpochMs)) {
          _tmpConfirmedAtEpochMs = null;
        } else {
          _tmpConfirmedAtEpochMs = _cursor.getLong(_cursorIndexOfConfirmedAtEpochMs);
        }
        final Long _tmpCanceledAtEpochMs;
        if (_cursor.isNull(_cursorIndexOfCanceledAtEpochMs)) {
          _tmpCanceledAtEpochMs = null;
        } else {
          _tmpCanceledAtEpochMs = _cursor.getLong(_cursorIndexOfCanceledAtEpochMs);
        }
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final boolean _tmpPendingSync;
        // Decodes the stored flag: 0 becomes false, and 1 or any other non-zero value becomes
        // true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPendingSync);
        _tmpPendingSync = _tmp != 0;
        // Arguments are passed in the same order as the table columns; a change to the entity
        // constructor has to be mirrored here and in every other read method.
        _result = new DistributionRecordEntity(_tmpReceiptHash,_tmpCompanyId,_tmpMealDate,_tmpMealShiftId,_tmpCounterId,_tmpMenuItemId,_tmpEmployeeId,_tmpGlobalEmployeeCode,_tmpRfidSnapshot,_tmpOrderedMenuItemId,_tmpOrderType,_tmpEmployeeName,_tmpAvatarLink,_tmpInternalEmployeeCode,_tmpStatus,_tmpCollectedAtEpochMs,_tmpConfirmedAtEpochMs,_tmpCanceledAtEpochMs,_tmpDeviceId,_tmpPendingSync);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every record whose canceledAtEpochMs is NULL, meaning not canceled; there is no ORDER
  // BY, so callers should not rely on row order.
  @Override
  @NonNull
  public List<DistributionRecordEntity> activeRecords() {
    final String _sql = "SELECT * FROM distribution_record WHERE canceledAtEpochMs IS NULL";
    // The query has no placeholders, so the pooled object is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the database and returns the live cursor, which is closed in the
    // finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once per call, not once per row.
      final int _cursorIndexOfReceiptHash = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptHash");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfMealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate");
      final int _cursorIndexOfMealShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "mealShiftId");
      final int _cursorIndexOfCounterId = CursorUtil.getColumnIndexOrThrow(_cursor, "counterId");
      final int _cursorIndexOfMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuItemId");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
      final int _cursorIndexOfGlobalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "globalEmployeeCode");
      final int _cursorIndexOfRfidSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "rfidSnapshot");
      final int _cursorIndexOfOrderedMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemId");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeName");
      final int _cursorIndexOfAvatarLink = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLink");
      final int _cursorIndexOfInternalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmployeeCode");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCollectedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedAtEpochMs");
      final int _cursorIndexOfConfirmedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAtEpochMs");
      final int _cursorIndexOfCanceledAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "canceledAtEpochMs");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfPendingSync = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingSync");
      // The list is pre-sized to the row count; an empty result gives an empty list, never null.
      final List<DistributionRecordEntity> _result = new ArrayList<DistributionRecordEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once and returns
      // false after the last.
      while (_cursor.moveToNext()) {
        final DistributionRecordEntity _item;
        // The per-row mapping is the same as in findByReceiptHash, including the isNull checks on
        // optional columns and the 0 or non-zero decoding of pendingSync.
        final String _tmpReceiptHash;
        _tmpReceiptHash = _cursor.getString(_cursorIndexOfReceiptHash);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        final String _tmpMealDate;
        _tmpMealDate = _cursor.getString(_cursorIndexOfMealDate);
        final int _tmpMealShiftId;
        _tmpMealShiftId = _cursor.getInt(_cursorIndexOfMealShiftId);
        final int _tmpCounterId;
        _tmpCounterId = _cursor.getInt(_cursorIndexOfCounterId);
        final int _tmpMenuItemId;
        _tmpMenuItemId = _cursor.getInt(_cursorIndexOfMenuItemId);
        final long _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
        final String _tmpGlobalEmployeeCode;
        if (_cursor.isNull(_cursorIndexOfGlobalEmployeeCode)) {
          _tmpGlobalEmployeeCode = null;
        } else {
          _tmpGlobalEmployeeCode = _cursor.getString(_cursorIndexOfGlobalEmployeeCode);
        }
        final String _tmpRfidSnapshot;
        if (_cursor.isNull(_cursorIndexOfRfidSnapshot)) {
          _tmpRfidSnapshot = null;
        } else {
          _tmpRfidSnapshot = _cursor.getString(_cursorIndexOfRfidSnapshot);
        }
        final Integer _tmpOrderedMenuItemId;
        if (_cursor.isNull(_cursorIndexOfOrderedMenuItemId)) {
          _tmpOrderedMenuItemId = null;
        } else {
          _tmpOrderedMenuItemId = _cursor.getInt(_cursorIndexOfOrderedMenuItemId);
        }
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEmployeeName;
        if (_cursor.isNull(_cursorIndexOfEmployeeName)) {
          _tmpEmployeeName = null;
        } else {
          _tmpEmployeeName = _cursor.getString(_cursorIndexOfEmployeeName);
        }
        final String _tmpAvatarLink;
        if (_cursor.isNull(_cursorIndexOfAvatarLink)) {
          _tmpAvatarLink = null;
        } else {
          _tmpAvatarLink = _cursor.getString(_cursorIndexOfAvatarLink);
        }
        final String _tmpInternalEmployeeCode;
        if (_cursor.isNull(_cursorIndexOfInternalEmployeeCode)) {
          _tmpInternalEmployeeCode = null;
        } else {
          _tmpInternalEmployeeCode = _cursor.getString(_cursorIndexOfInternalEmployeeCode);
        }
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final long _tmpCollectedAtEpochMs;
        _tmpCollectedAtEpochMs = _cursor.getLong(_cursorIndexOfCollectedAtEpochMs);
        final Long _tmpConfirmedAtEpochMs;
        if (_cursor.isNull(_cursorIndexOfConfirmedAtEpochMs)) {
          _tmpConfirmedAtEpochMs = null;
        } else {
          _tmpConfirmedAtEpochMs = _cursor.getLong(_cursorIndexOfConfirmedAtEpochMs);
        }
        final Long _tmpCanceledAtEpochMs;
        if (_cursor.isNull(_cursorIndexOfCanceledAtEpochMs)) {
          _tmpCanceledAtEpochMs = null;
        } else {
          _tmpCanceledAtEpochMs = _cursor.getLong(_cursorIndexOfCanceledAtEpochMs);
        }
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final boolean _tmpPendingSync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPendingSync);
        _tmpPendingSync = _tmp != 0;
        // Every row becomes a new entity object; rows are not shared or cached between calls.
        _item = new DistributionRecordEntity(_tmpReceiptHash,_tmpCompanyId,_tmpMealDate,_tmpMealShiftId,_tmpCounterId,_tmpMenuItemId,_tmpEmployeeId,_tmpGlobalEmployeeCode,_tmpRfidSnapshot,_tmpOrderedMenuItemId,_tmpOrderType,_tmpEmployeeName,_tmpAvatarLink,_tmpInternalEmployeeCode,_tmpStatus,_tmpCollectedAtEpochMs,_tmpConfirmedAtEpochMs,_tmpCanceledAtEpochMs,_tmpDeviceId,_tmpPendingSync);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup matches the single-row query: close the cursor, then return the query object to
      // its pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the records whose pendingSync column holds exactly 1, which is what upsert writes for
  // true, so a record drops out of this list once it is upserted with the flag false.
  @Override
  @NonNull
  public List<DistributionRecordEntity> pendingSync() {
    final String _sql = "SELECT * FROM distribution_record WHERE pendingSync = 1";
    // No arguments to bind; the filter value 1 is written into the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same by-name column lookup as the other reads, so this query keeps working if the table's
      // column order changes.
      final int _cursorIndexOfReceiptHash = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptHash");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfMealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate");
      final int _cursorIndexOfMealShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "mealShiftId");
      final int _cursorIndexOfCounterId = CursorUtil.getColumnIndexOrThrow(_cursor, "counterId");
      final int _cursorIndexOfMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuItemId");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
      final int _cursorIndexOfGlobalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "globalEmployeeCode");
      final int _cursorIndexOfRfidSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "rfidSnapshot");
      final int _cursorIndexOfOrderedMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemId");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeName");
      final int _cursorIndexOfAvatarLink = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLink");
      final int _cursorIndexOfInternalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmployeeCode");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCollectedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedAtEpochMs");
      final int _cursorIndexOfConfirmedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAtEpochMs");
      final int _cursorIndexOfCanceledAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "canceledAtEpochMs");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfPendingSync = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingSync");
      // An empty list, not null, is returned when nothing is waiting to sync.
      final List<DistributionRecordEntity> _result = new ArrayList<DistributionRecordEntity>(_cursor.getCount());
      // Walks all matching rows with the same mapping as activeRecords.
      while (_cursor.moveToNext()) {
        final DistributionRecordEntity _item;
        final String _tmpReceiptHash;
        _tmpReceiptHash = _cursor.getString(_cursorIndexOfReceiptHash);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        final String _tmpMealDate;
        _tmpMealDate = _cursor.getString(_cursorIndexOfMealDate);
        final int _tmpMealShiftId;
        _tmpMealShiftId = _cursor.getInt(_cursorIndexOfMealShiftId);
        final int _tmpCounterId;
        _tmpCounterId = _cursor.getInt(_cursorIndexOfCounterId);
        final int _tmpMenuItemId;
        _tmpMenuItemId = _cursor.getInt(_cursorIndexOfMenuItemId);
        final long _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
        final String _tmpGlobalEmployeeCode;
        if (_cursor.isNull(_cursorIndexOfGlobalEmployeeCode)) {
          _tmpGlobalEmployeeCode = null;
        } else {
          _tmpGlobalEmployeeCode = _cursor.getString(_cursorIndexOfGlobalEmployeeCode);
        }
        final String _tmpRfidSnapshot;
        if (_cursor.isNull(_cursorIndexOfRfidSnapshot)) {
          _tmpRfidSnapshot = null;
        } else {
          _tmpRfidSnapshot = _cursor.getString(_cursorIndexOfRfidSnapshot);
        }
        final Integer _tmpOrderedMenuItemId;
        if (_cursor.isNull(_cursorIndexOfOrderedMenuItemId)) {
          _tmpOrderedMenuItemId = null;
        } else {
          _tmpOrderedMenuItemId = _cursor.getInt(_cursorIndexOfOrderedMenuItemId);
        }
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEmployeeName;
        if (_cursor.isNull(_cursorIndexOfEmployeeName)) {
          _tmpEmployeeName = null;
        } else {
          _tmpEmployeeName = _cursor.getString(_cursorIndexOfEmployeeName);
        }
        final String _tmpAvatarLink;
        if (_cursor.isNull(_cursorIndexOfAvatarLink)) {
          _tmpAvatarLink = null;
        } else {
          _tmpAvatarLink = _cursor.getString(_cursorIndexOfAvatarLink);
        }
        final String _tmpInternalEmployeeCode;
        if (_cursor.isNull(_cursorIndexOfInternalEmployeeCode)) {
          _tmpInternalEmployeeCode = null;
        } else {
          _tmpInternalEmployeeCode = _cursor.getString(_cursorIndexOfInternalEmployeeCode);
        }
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final long _tmpCollectedAtEpochMs;
        _tmpCollectedAtEpochMs = _cursor.getLong(_cursorIndexOfCollectedAtEpochMs);
        final Long _tmpConfirmedAtEpochMs;
        if (_cursor.isNull(_cursorIndexOfConfirmedAtEpochMs)) {
          _tmpConfirmedAtEpochMs = null;
        } else {
          _tmpConfirmedAtEpochMs = _cursor.getLong(_cursorIndexOfConfirmedAtEpochMs);
        }
        final Long _tmpCanceledAtEpochMs;
        if (_cursor.isNull(_cursorIndexOfCanceledAtEpochMs)) {
          _tmpCanceledAtEpochMs = null;
        } else {
          _tmpCanceledAtEpochMs = _cursor.getLong(_cursorIndexOfCanceledAtEpochMs);
        }
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final boolean _tmpPendingSync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPendingSync);
        // The flag decodes as true here, since the WHERE clause admitted only rows with value 1.
        _tmpPendingSync = _tmp != 0;
        _item = new DistributionRecordEntity(_tmpReceiptHash,_tmpCompanyId,_tmpMealDate,_tmpMealShiftId,_tmpCounterId,_tmpMenuItemId,_tmpEmployeeId,_tmpGlobalEmployeeCode,_tmpRfidSnapshot,_tmpOrderedMenuItemId,_tmpOrderType,_tmpEmployeeName,_tmpAvatarLink,_tmpInternalEmployeeCode,_tmpStatus,_tmpCollectedAtEpochMs,_tmpConfirmedAtEpochMs,_tmpCanceledAtEpochMs,_tmpDeviceId,_tmpPendingSync);
        _result.add(_item);
      }
      // The caller receives a fresh list on each call; changing it does not touch the database.
      return _result;
    } finally {
      // Cursor and pooled query are released even if mapping throws midway.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the records that match all five filters at once: company, meal date, shift, counter
  // and menu item. Leaving out any one of them is not possible, because every placeholder must be
  // bound.
  @Override
  @NonNull
  public List<DistributionRecordEntity> recordsForStation(final int companyId,
      @NonNull final String mealDate, final int mealShiftId, final int counterId,
      final int menuItemId) {
    final String _sql = "SELECT * FROM distribution_record WHERE companyId = ? AND mealDate = ? AND mealShiftId = ? AND counterId = ? AND menuItemId = ?";
    // Acquires a pooled query with five argument slots, one for each placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // The int ids are bound with bindLong, which widens them without changing their values.
    _statement.bindLong(_argIndex, companyId);
    _argIndex = 2;
    // mealDate is compared as text with =, so it must be written in exactly the same form as the
    // stored value; a differently formatted but equal date will not match.
    _statement.bindString(_argIndex, mealDate);
    _argIndex = 3;
    _statement.bindLong(_argIndex, mealShiftId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, counterId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, menuItemId);
    // The blocking-call guard runs after binding and before the query executes, as in the other
    // reads.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfReceiptHash = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptHash");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfMealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate");
      final int _cursorIndexOfMealShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "mealShiftId");
      final int _cursorIndexOfCounterId = CursorUtil.getColumnIndexOrThrow(_cursor, "counterId");
      final int _cursorIndexOfMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuItemId");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
      final int _cursorIndexOfGlobalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "globalEmployeeCode");
      final int _cursorIndexOfRfidSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "rfidSnapshot");
      final int _cursorIndexOfOrderedMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemId");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeName");
      final int _cursorIndexOfAvatarLink = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLink");
      final int _cursorIndexOfInternalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmployeeCode");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCollectedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedAtEpochMs");
      final int _cursorIndexOfConfirmedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAtEpochMs");
      final int _cursorIndexOfCanceledAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "canceledAtEpochMs");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfPendingSync = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingSync");
      // The result list is pre-sized from the cursor's row count; no matches gives an empty list.
      final List<DistributionRecordEntity> _result = new ArrayList<DistributionRecordEntity>(_cursor.getCount());
      // Each matching row is mapped with the same field order and null handling as in the other
      // read methods.
      while (_cursor.moveToNext()) {
        final DistributionRecordEntity _item;
        final String _tmpReceiptHash;
        _tmpReceiptHash = _cursor.getString(_cursorIndexOfReceiptHash);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        final String _tmpMealDate;
        _tmpMealDate = _cursor.getString(_cursorIndexOfMealDate);
        final int _tmpMealShiftId;
        _tmpMealShiftId = _cursor.getInt(_cursorIndexOfMealShiftId);
        final int _tmpCounterId;
        _tmpCounterId = _cursor.getInt(_cursorIndexOfCounterId);
        final int _tmpMenuItemId;
        _tmpMenuItemId = _cursor.getInt(_cursorIndexOfMenuItemId);
        final long _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
        final String _tmpGlobalEmployeeCode;
        if (_cursor.isNull(_cursorIndexOfGlobalEmployeeCode)) {
          _tmpGlobalEmployeeCode = null;
        } else {
          _tmpGlobalEmployeeCode = _cursor.getString(_cursorIndexOfGlobalEmployeeCode);
        }
        final String _tmpRfidSnapshot;
        if (_cursor.isNull(_cursorIndexOfRfidSnapshot)) {
          _tmpRfidSnapshot = null;
        } else {
          _tmpRfidSnapshot = _cursor.getString(_cursorIndexOfRfidSnapshot);
        }
        final Integer _tmpOrderedMenuItemId;
        if (_cursor.isNull(_cursorIndexOfOrderedMenuItemId)) {
          _tmpOrderedMenuItemId = null;
        } else {
          _tmpOrderedMenuItemId = _cursor.getInt(_cursorIndexOfOrderedMenuItemId);
        }
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEmployeeName;
        if (_cursor.isNull(_cursorIndexOfEmployeeName)) {
          _tmpEmployeeName = null;
        } else {
          _tmpEmployeeName = _cursor.getString(_cursorIndexOfEmployeeName);
        }
        final String _tmpAvatarLink;
        if (_cursor.isNull(_cursorIndexOfAvatarLink)) {
          _tmpAvatarLink = null;
        } else {
          _tmpAvatarLink = _cursor.getString(_cursorIndexOfAvatarLink);
        }
        final String _tmpInternalEmployeeCode;
        if (_cursor.isNull(_cursorIndexOfInternalEmployeeCode)) {
          _tmpInternalEmployeeCode = null;
        } else {
          _tmpInternalEmployeeCode = _cursor.getString(_cursorIndexOfInternalEmployeeCode);
        }
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final long _tmpCollectedAtEpochMs;
        _tmpCollectedAtEpochMs = _cursor.getLong(_cursorIndexOfCollectedAtEpochMs);
        final Long _tmpConfirmedAtEpochMs;
        if (_cursor.isNull(_cursorIndexOfConfirmedAtEpochMs)) {
          _tmpConfirmedAtEpochMs = null;
        } else {
          _tmpConfirmedAtEpochMs = _cursor.getLong(_cursorIndexOfConfirmedAtEpochMs);
        }
        final Long _tmpCanceledAtEpochMs;
        if (_cursor.isNull(_cursorIndexOfCanceledAtEpochMs)) {
          _tmpCanceledAtEpochMs = null;
        } else {
          _tmpCanceledAtEpochMs = _cursor.getLong(_cursorIndexOfCanceledAtEpochMs);
        }
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final boolean _tmpPendingSync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPendingSync);
        _tmpPendingSync = _tmp != 0;
        // Entity fields come straight from the row, so the five filter fields always equal the
        // arguments passed in.
        _item = new DistributionRecordEntity(_tmpReceiptHash,_tmpCompanyId,_tmpMealDate,_tmpMealShiftId,_tmpCounterId,_tmpMenuItemId,_tmpEmployeeId,_tmpGlobalEmployeeCode,_tmpRfidSnapshot,_tmpOrderedMenuItemId,_tmpOrderType,_tmpEmployeeName,_tmpAvatarLink,_tmpInternalEmployeeCode,_tmpStatus,_tmpCollectedAtEpochMs,_tmpConfirmedAtEpochMs,_tmpCanceledAtEpochMs,_tmpDeviceId,_tmpPendingSync);
        _result.add(_item);
      }
      // Row order follows SQLite's default, since the query has no ORDER BY.
      return _result;
    } finally {
      // Releases the cursor and the five-argument pooled query in the same way as the other reads.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row, including canceled records and records already synced; it is the only read
  // here with no filter.
  @Override
  @NonNull
  public List<DistributionRecordEntity> all() {
    final String _sql = "SELECT * FROM distribution_record";
    // Zero placeholders, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfReceiptHash = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptHash");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfMealDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate");
      final int _cursorIndexOfMealShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "mealShiftId");
      final int _cursorIndexOfCounterId = CursorUtil.getColumnIndexOrThrow(_cursor, "counterId");
      final int _cursorIndexOfMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuItemId");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
      final int _cursorIndexOfGlobalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "globalEmployeeCode");
      final int _cursorIndexOfRfidSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "rfidSnapshot");
      final int _cursorIndexOfOrderedMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemId");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeName");
      final int _cursorIndexOfAvatarLink = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLink");
      final int _cursorIndexOfInternalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmployeeCode");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCollectedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedAtEpochMs");
      final int _cursorIndexOfConfirmedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAtEpochMs");
      final int _cursorIndexOfCanceledAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "canceledAtEpochMs");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfPendingSync = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingSync");
      // The whole table is read into memory at once, so the list grows with the number of stored
      // records.
      final List<DistributionRecordEntity> _result = new ArrayList<DistributionRecordEntity>(_cursor.getCount());
      // Every row in the table is mapped with the shared row-to-entity logic.
      while (_cursor.moveToNext()) {
        final DistributionRecordEntity _item;
        final String _tmpReceiptHash;
        _tmpReceiptHash = _cursor.getString(_cursorIndexOfReceiptHash);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        final String _tmpMealDate;
        _tmpMealDate = _cursor.getString(_cursorIndexOfMealDate);
        final int _tmpMealShiftId;
        _tmpMealShiftId = _cursor.getInt(_cursorIndexOfMealShiftId);
        final int _tmpCounterId;
        _tmpCounterId = _cursor.getInt(_cursorIndexOfCounterId);
        final int _tmpMenuItemId;
        _tmpMenuItemId = _cursor.getInt(_cursorIndexOfMenuItemId);
        final long _tmpEmployeeId;
        _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
        final String _tmpGlobalEmployeeCode;
        if (_cursor.isNull(_cursorIndexOfGlobalEmployeeCode)) {
          _tmpGlobalEmployeeCode = null;
        } else {
          _tmpGlobalEmployeeCode = _cursor.getString(_cursorIndexOfGlobalEmployeeCode);
        }
        final String _tmpRfidSnapshot;
        if (_cursor.isNull(_cursorIndexOfRfidSnapshot)) {
          _tmpRfidSnapshot = null;
        } else {
          _tmpRfidSnapshot = _cursor.getString(_cursorIndexOfRfidSnapshot);
        }
        final Integer _tmpOrderedMenuItemId;
        if (_cursor.isNull(_cursorIndexOfOrderedMenuItemId)) {
          _tmpOrderedMenuItemId = null;
        } else {
          _tmpOrderedMenuItemId = _cursor.getInt(_cursorIndexOfOrderedMenuItemId);
        }
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEmployeeName;
        if (_cursor.isNull(_cursorIndexOfEmployeeName)) {
          _tmpEmployeeName = null;
        } else {
          _tmpEmployeeName = _cursor.getString(_cursorIndexOfEmployeeName);
        }
        final String _tmpAvatarLink;
        if (_cursor.isNull(_cursorIndexOfAvatarLink)) {
          _tmpAvatarLink = null;
        } else {
          _tmpAvatarLink = _cursor.getString(_cursorIndexOfAvatarLink);
        }
        final String _tmpInternalEmployeeCode;
        if (_cursor.isNull(_cursorIndexOfInternalEmployeeCode)) {
          _tmpInternalEmployeeCode = null;
        } else {
          _tmpInternalEmployeeCode = _cursor.getString(_cursorIndexOfInternalEmployeeCode);
        }
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final long _tmpCollectedAtEpochMs;
        _tmpCollectedAtEpochMs = _cursor.getLong(_cursorIndexOfCollectedAtEpochMs);
        final Long _tmpConfirmedAtEpochMs;
        if (_cursor.isNull(_cursorIndexOfConfirmedAtEpochMs)) {
          _tmpConfirmedAtEpochMs = null;
        } else {
          _tmpConfirmedAtEpochMs = _cursor.getLong(_cursorIndexOfConfirmedAtEpochMs);
        }
        final Long _tmpCanceledAtEpochMs;
        if (_cursor.isNull(_cursorIndexOfCanceledAtEpochMs)) {
          _tmpCanceledAtEpochMs = null;
        } else {
          _tmpCanceledAtEpochMs = _cursor.getLong(_cursorIndexOfCanceledAtEpochMs);
        }
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final boolean _tmpPendingSync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPendingSync);
        _tmpPendingSync = _tmp != 0;
        // Builds the entity in the same column order as the other read methods.
        _item = new DistributionRecordEntity(_tmpReceiptHash,_tmpCompanyId,_tmpMealDate,_tmpMealShiftId,_tmpCounterId,_tmpMenuItemId,_tmpEmployeeId,_tmpGlobalEmployeeCode,_tmpRfidSnapshot,_tmpOrderedMenuItemId,_tmpOrderType,_tmpEmployeeName,_tmpAvatarLink,_tmpInternalEmployeeCode,_tmpStatus,_tmpCollectedAtEpochMs,_tmpConfirmedAtEpochMs,_tmpCanceledAtEpochMs,_tmpDeviceId,_tmpPendingSync);
        _result.add(_item);
      }
      // The list is empty rather than null after deleteAll.
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: every column maps directly to String, int, long, a boxed number or a
  // 0/1 boolean, so this class needs no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
