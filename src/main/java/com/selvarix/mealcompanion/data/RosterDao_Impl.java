/*
 * Stores and reads roster rows for employees in the SQLite table roster_employee through Room,
 * turning each RosterEmployeeEntity into seventeen columns and back. Writes go through one
 * insertion adapter and one reusable delete statement, both created once in the constructor and
 * bound to the same RoomDatabase. Reads build a fresh query for each call, run it off the caller's
 * thread through CoroutinesRoom.execute, and map each cursor row back into an entity in a fixed
 * column order. Every public method is a suspend function seen from Java, so each takes a
 * Continuation and returns an Object that Room's coroutine bridge supplies. The lookups by scanned
 * code and by employee id both rank rows so that NORMAL_SHIFT entries come before OT entries, and
 * those come before any other order type.
 */
package com.selvarix.mealcompanion.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RosterDao_Impl implements RosterDao {
  // The single database handle shared by the adapter, the delete statement and every query; all
  // transactions in this class begin and end on it.
  private final RoomDatabase __db;

  // Turns one entity, or a list of them, into executions of the INSERT below; it is reused across
  // calls, so its bind method must not keep any state between rows.
  private final EntityInsertionAdapter<RosterEmployeeEntity> __insertionAdapterOfRosterEmployeeEntity;

  // A prepared DELETE that Room hands out with acquire and takes back with release, so repeated
  // calls to deleteAll can reuse one compiled statement instead of compiling it again each time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds both write helpers right away against the given database, so an instance is only usable
  // once that database object exists; no query is compiled until a method first runs.
  public RosterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRosterEmployeeEntity = new EntityInsertionAdapter<RosterEmployeeEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT means a row that breaks a table constraint makes that insert fail with an
        // exception instead of replacing or skipping the row. The seventeen column names and
        // seventeen placeholders must stay in the same order as the bind calls below.
        return "INSERT OR ABORT INTO `roster_employee` (`employeeId`,`orderType`,`internalEmployeeCode`,`globalEmployeeCode`,`rfidCode`,`qrToken`,`orderedMenuItemId`,`orderedMenuItemName`,`employeeName`,`avatarLink`,`validity`,`invalidReason`,`timeShiftFromTime`,`timeShiftToTime`,`breakTimeFromTime`,`breakTimeToTime`,`overtimeJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, RosterEmployeeEntity value) {
        // Placeholders are numbered from 1, so index 1 is employeeId and index 17 is overtimeJson;
        // adding a column means renumbering every later bind here.
        stmt.bindLong(1, value.getEmployeeId());
        // orderType, globalEmployeeCode, validity and overtimeJson are bound without a null check,
        // so the entity is expected to always hold non-null values for these four fields.
        stmt.bindString(2, value.getOrderType());
        // Nullable fields are bound with bindNull when absent so the column stores SQL NULL rather
        // than a text value.
        if (value.getInternalEmployeeCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInternalEmployeeCode());
        }
        stmt.bindString(4, value.getGlobalEmployeeCode());
        if (value.getRfidCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRfidCode());
        }
        if (value.getQrToken() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getQrToken());
        }
        if (value.getOrderedMenuItemId() == null) {
          stmt.bindNull(7);
        } else {
          // The menu item id is an Integer on the entity but bound with bindLong, which widens it;
          // the read side narrows it back with getInt.
          stmt.bindLong(7, value.getOrderedMenuItemId());
        }
        if (value.getOrderedMenuItemName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOrderedMenuItemName());
        }
        if (value.getEmployeeName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEmployeeName());
        }
        if (value.getAvatarLink() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAvatarLink());
        }
        stmt.bindString(11, value.getValidity());
        if (value.getInvalidReason() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getInvalidReason());
        }
        if (value.getTimeShiftFromTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTimeShiftFromTime());
        }
        if (value.getTimeShiftToTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTimeShiftToTime());
        }
        if (value.getBreakTimeFromTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBreakTimeFromTime());
        }
        if (value.getBreakTimeToTime() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBreakTimeToTime());
        }
        stmt.bindString(17, value.getOvertimeJson());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in roster_employee is removed each time this statement
        // runs.
        final String _query = "DELETE FROM roster_employee";
        return _query;
      }
    };
  }

  // Inserts the whole list as one unit: the explicit transaction means that if, say, the second of
  // three rows aborts, endTransaction runs without setTransactionSuccessful and the first row is
  // rolled back too, so none of the three are stored.
  @Override
  public Object insertAll(final List<RosterEmployeeEntity> rows,
      final Continuation<? super Unit> $completion) {
    // The true flag tells Room this block writes inside a transaction, so it is run on Room's
    // transaction path rather than the plain query path.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter runs its INSERT once per element in list order; an empty list runs no
          // insert and still commits an empty transaction.
          __insertionAdapterOfRosterEmployeeEntity.insert(rows);
          // Marking success must come after the insert and before endTransaction; if insert
          // throws, this line is skipped and the finally block rolls everything back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object replaceAll(final List<RosterEmployeeEntity> rows,
      final Continuation<? super Unit> $completion) {
    // Runs the default replaceAll body declared on RosterDao inside withTransaction, passing this
    // object so that body calls back into the methods of this class. Every write that body makes
    // on this database then commits or rolls back together, and a failure part way through leaves
    // the table as it was before the call.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RosterDao.DefaultImpls.replaceAll(RosterDao_Impl.this, rows, __cont), $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    // Clears the table inside its own transaction and returns Unit once the delete has committed.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is taken from the shared pool first and given back in the outer finally,
        // so it is released even when beginTransaction or the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // The number of removed rows that executeUpdateDelete returns is dropped here; callers
            // that need it can use count before clearing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Finds every row where the scanned code equals any one of the four identifier columns; a NULL
  // column never equals the parameter, so a row with no rfidCode cannot match through that column.
  @Override
  public Object findByScan(final String code, final Continuation<? super List<RosterEmployeeEntity>> $completion) {
    // The CASE ranks NORMAL_SHIFT as 0, OT as 1 and anything else as 2, so if one code matches an
    // OT row and a NORMAL_SHIFT row, the NORMAL_SHIFT row is first in the list. Rows with the same
    // rank have no order fixed by this query.
    final String _sql = "SELECT * FROM roster_employee WHERE internalEmployeeCode = ? OR globalEmployeeCode = ? OR rfidCode = ? OR qrToken = ? ORDER BY CASE orderType WHEN 'NORMAL_SHIFT' THEN 0 WHEN 'OT' THEN 1 ELSE 2 END";
    // The second argument is the number of placeholders, four here, and must match the question
    // marks in the SQL; the statement is released in the finally block of call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // The same code is bound four times because each question mark is its own parameter; SQLite
    // does not share a value across positional placeholders.
    _statement.bindString(_argIndex, code);
    _argIndex = 2;
    _statement.bindString(_argIndex, code);
    _argIndex = 3;
    _statement.bindString(_argIndex, code);
    _argIndex = 4;
    _statement.bindString(_argIndex, code);
    // The signal lets a cancelled coroutine cancel the running query instead of waiting for it to
    // finish.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks this as a read outside any transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RosterEmployeeEntity>>() {
      @Override
      public List<RosterEmployeeEntity> call() throws Exception {
        // The cursor is opened inside call so the query runs on the executor Room picks, not on
        // the thread that called findByScan.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name once before the loop, so SELECT * still maps
          // correctly even if the table's column order changes; a missing column throws here
          // instead of giving wrong data.
          final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
          final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
          final int _cursorIndexOfInternalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmployeeCode");
          final int _cursorIndexOfGlobalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "globalEmployeeCode");
          final int _cursorIndexOfRfidCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rfidCode");
          final int _cursorIndexOfQrToken = CursorUtil.getColumnIndexOrThrow(_cursor, "qrToken");
          final int _cursorIndexOfOrderedMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemId");
          final int _cursorIndexOfOrderedMenuItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemName");
          final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeName");
          final int _cursorIndexOfAvatarLink = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLink");
          final int _cursorIndexOfValidity = CursorUtil.getColumnIndexOrThrow(_cursor, "validity");
          final int _cursorIndexOfInvalidReason = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidReason");
          final int _cursorIndexOfTimeShiftFromTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timeShiftFromTime");
          final int _cursorIndexOfTimeShiftToTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timeShiftToTime");
          final int _cursorIndexOfBreakTimeFromTime = CursorUtil.getColumnIndexOrThrow(_cursor, "breakTimeFromTime");
          final int _cursorIndexOfBreakTimeToTime = CursorUtil.getColumnIndexOrThrow(_cursor, "breakTimeToTime");
          final int _cursorIndexOfOvertimeJson = CursorUtil.getColumnIndexOrThrow(_cursor, "overtimeJson");
          // Sizing the list to the cursor's row count avoids growing it inside the loop; zero
          // matches gives an empty list, never null.
          final List<RosterEmployeeEntity> _result = new ArrayList<RosterEmployeeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RosterEmployeeEntity _item;
            final long _tmpEmployeeId;
            // Non-null columns are read directly, while each nullable column is checked with
            // isNull first so that SQL NULL becomes a Java null rather than a default value such
            // as 0 or an empty string.
            _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
            final String _tmpOrderType;
            _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
            final String _tmpInternalEmployeeCode;
            if (_cursor.isNull(_cursorIndexOfInternalEmployeeCode)) {
              _tmpInternalEmployeeCode = null;
            } else {
              _tmpInternalEmployeeCode = _cursor.getString(_cursorIndexOfInternalEmployeeCode);
            }
            final String _tmpGlobalEmployeeCode;
            _tmpGlobalEmployeeCode = _cursor.getString(_cursorIndexOfGlobalEmployeeCode);
            final String _tmpRfidCode;
            if (_cursor.isNull(_cursorIndexOfRfidCode)) {
              _tmpRfidCode = null;
            } else {
              _tmpRfidCode = _cursor.getString(_cursorIndexOfRfidCode);
            }
            final String _tmpQrToken;
            if (_cursor.isNull(_cursorIndexOfQrToken)) {
              _tmpQrToken = null;
            } else {
              _tmpQrToken = _cursor.getString(_cursorIndexOfQrToken);
            }
            final Integer _tmpOrderedMenuItemId;
            if (_cursor.isNull(_cursorIndexOfOrderedMenuItemId)) {
              _tmpOrderedMenuItemId = null;
            } else {
              // Read as int and boxed into the Integer field, matching the widening bindLong on
              // insert.
              _tmpOrderedMenuItemId = _cursor.getInt(_cursorIndexOfOrderedMenuItemId);
            }
            final String _tmpOrderedMenuItemName;
            if (_cursor.isNull(_cursorIndexOfOrderedMenuItemName)) {
              _tmpOrderedMenuItemName = null;
            } else {
              _tmpOrderedMenuItemName = _cursor.getString(_cursorIndexOfOrderedMenuItemName);
            }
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
            final String _tmpValidity;
            _tmpValidity = _cursor.getString(_cursorIndexOfValidity);
            final String _tmpInvalidReason;
            if (_cursor.isNull(_cursorIndexOfInvalidReason)) {
              _tmpInvalidReason = null;
            } else {
              _tmpInvalidReason = _cursor.getString(_cursorIndexOfInvalidReason);
            }
            final String _tmpTimeShiftFromTime;
            if (_cursor.isNull(_cursorIndexOfTimeShiftFromTime)) {
              _tmpTimeShiftFromTime = null;
            } else {
              _tmpTimeShiftFromTime = _cursor.getString(_cursorIndexOfTimeShiftFromTime);
            }
            final String _tmpTimeShiftToTime;
            if (_cursor.isNull(_cursorIndexOfTimeShiftToTime)) {
              _tmpTimeShiftToTime = null;
            } else {
              _tmpTimeShiftToTime = _cursor.getString(_cursorIndexOfTimeShiftToTime);
            }
            final String _tmpBreakTimeFromTime;
            if (_cursor.isNull(_cursorIndexOfBreakTimeFromTime)) {
              _tmpBreakTimeFromTime = null;
            } else {
              _tmpBreakTimeFromTime = _cursor.getString(_cursorIndexOfBreakTimeFromTime);
            }
            final String _tmpBreakTimeToTime;
            if (_cursor.isNull(_cursorIndexOfBreakTimeToTime)) {
              _tmpBreakTimeToTime = null;
            } else {
              _tmpBreakTimeToTime = _cursor.getString(_cursorIndexOfBreakTimeToTime);
            }
            final String _tmpOvertimeJson;
            _tmpOvertimeJson = _cursor.getString(_cursorIndexOfOvertimeJson);
            // Constructor arguments follow the entity's declared field order, which is also the
            // column order of the INSERT; a new field must be added in the same position in all
            // three places.
            _item = new RosterEmployeeEntity(_tmpEmployeeId,_tmpOrderType,_tmpInternalEmployeeCode,_tmpGlobalEmployeeCode,_tmpRfidCode,_tmpQrToken,_tmpOrderedMenuItemId,_tmpOrderedMenuItemName,_tmpEmployeeName,_tmpAvatarLink,_tmpValidity,_tmpInvalidReason,_tmpTimeShiftFromTime,_tmpTimeShiftToTime,_tmpBreakTimeFromTime,_tmpBreakTimeToTime,_tmpOvertimeJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement in finally runs even when a column
          // lookup throws, so neither the cursor nor the pooled query object is left held.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every row stored for one employee id, ranked by order type the same way as findByScan;
  // an unknown id gives an empty list.
  @Override
  public Object findById(final long employeeId,
      final Continuation<? super List<RosterEmployeeEntity>> $completion) {
    final String _sql = "SELECT * FROM roster_employee WHERE employeeId = ? ORDER BY CASE orderType WHEN 'NORMAL_SHIFT' THEN 0 WHEN 'OT' THEN 1 ELSE 2 END";
    // One placeholder, bound as a long so the comparison is numeric against employeeId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound before the query is handed to the executor, so the Callable only reads the
    // statement and does not change it.
    _statement.bindLong(_argIndex, employeeId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RosterEmployeeEntity>>() {
      @Override
      public List<RosterEmployeeEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
          final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
          final int _cursorIndexOfInternalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmployeeCode");
          final int _cursorIndexOfGlobalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "globalEmployeeCode");
          final int _cursorIndexOfRfidCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rfidCode");
          final int _cursorIndexOfQrToken = CursorUtil.getColumnIndexOrThrow(_cursor, "qrToken");
          final int _cursorIndexOfOrderedMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemId");
          final int _cursorIndexOfOrderedMenuItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemName");
          final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeName");
          final int _cursorIndexOfAvatarLink = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLink");
          final int _cursorIndexOfValidity = CursorUtil.getColumnIndexOrThrow(_cursor, "validity");
          final int _cursorIndexOfInvalidReason = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidReason");
          final int _cursorIndexOfTimeShiftFromTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timeShiftFromTime");
          final int _cursorIndexOfTimeShiftToTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timeShiftToTime");
          final int _cursorIndexOfBreakTimeFromTime = CursorUtil.getColumnIndexOrThrow(_cursor, "breakTimeFromTime");
          final int _cursorIndexOfBreakTimeToTime = CursorUtil.getColumnIndexOrThrow(_cursor, "breakTimeToTime");
          final int _cursorIndexOfOvertimeJson = CursorUtil.getColumnIndexOrThrow(_cursor, "overtimeJson");
          // Mapping below is field for field the same as in findByScan; a change to the entity or
          // table must be made in both loops and in the one in all.
          final List<RosterEmployeeEntity> _result = new ArrayList<RosterEmployeeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RosterEmployeeEntity _item;
            final long _tmpEmployeeId;
            _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
            final String _tmpOrderType;
            _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
            final String _tmpInternalEmployeeCode;
            if (_cursor.isNull(_cursorIndexOfInternalEmployeeCode)) {
              _tmpInternalEmployeeCode = null;
            } else {
              _tmpInternalEmployeeCode = _cursor.getString(_cursorIndexOfInternalEmployeeCode);
            }
            final String _tmpGlobalEmployeeCode;
            _tmpGlobalEmployeeCode = _cursor.getString(_cursorIndexOfGlobalEmployeeCode);
            final String _tmpRfidCode;
            if (_cursor.isNull(_cursorIndexOfRfidCode)) {
              _tmpRfidCode = null;
            } else {
              _tmpRfidCode = _cursor.getString(_cursorIndexOfRfidCode);
            }
            final String _tmpQrToken;
            if (_cursor.isNull(_cursorIndexOfQrToken)) {
              _tmpQrToken = null;
            } else {
              _tmpQrToken = _cursor.getString(_cursorIndexOfQrToken);
            }
            final Integer _tmpOrderedMenuItemId;
            if (_cursor.isNull(_cursorIndexOfOrderedMenuItemId)) {
              _tmpOrderedMenuItemId = null;
            } else {
              _tmpOrderedMenuItemId = _cursor.getInt(_cursorIndexOfOrderedMenuItemId);
            }
            final String _tmpOrderedMenuItemName;
            if (_cursor.isNull(_cursorIndexOfOrderedMenuItemName)) {
              _tmpOrderedMenuItemName = null;
            } else {
              _tmpOrderedMenuItemName = _cursor.getString(_cursorIndexOfOrderedMenuItemName);
            }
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
            final String _tmpValidity;
            _tmpValidity = _cursor.getString(_cursorIndexOfValidity);
            final String _tmpInvalidReason;
            if (_cursor.isNull(_cursorIndexOfInvalidReason)) {
              _tmpInvalidReason = null;
            } else {
              _tmpInvalidReason = _cursor.getString(_cursorIndexOfInvalidReason);
            }
            final String _tmpTimeShiftFromTime;
            if (_cursor.isNull(_cursorIndexOfTimeShiftFromTime)) {
              _tmpTimeShiftFromTime = null;
            } else {
              _tmpTimeShiftFromTime = _cursor.getString(_cursorIndexOfTimeShiftFromTime);
            }
            final String _tmpTimeShiftToTime;
            if (_cursor.isNull(_cursorIndexOfTimeShiftToTime)) {
              _tmpTimeShiftToTime = null;
            } else {
              _tmpTimeShiftToTime = _cursor.getString(_cursorIndexOfTimeShiftToTime);
            }
            final String _tmpBreakTimeFromTime;
            if (_cursor.isNull(_cursorIndexOfBreakTimeFromTime)) {
              _tmpBreakTimeFromTime = null;
            } else {
              _tmpBreakTimeFromTime = _cursor.getString(_cursorIndexOfBreakTimeFromTime);
            }
            final String _tmpBreakTimeToTime;
            if (_cursor.isNull(_cursorIndexOfBreakTimeToTime)) {
              _tmpBreakTimeToTime = null;
            } else {
              _tmpBreakTimeToTime = _cursor.getString(_cursorIndexOfBreakTimeToTime);
            }
            final String _tmpOvertimeJson;
            _tmpOvertimeJson = _cursor.getString(_cursorIndexOfOvertimeJson);
            // Argument order here must match the RosterEmployeeEntity constructor exactly, as in
            // the other two read methods.
            _item = new RosterEmployeeEntity(_tmpEmployeeId,_tmpOrderType,_tmpInternalEmployeeCode,_tmpGlobalEmployeeCode,_tmpRfidCode,_tmpQrToken,_tmpOrderedMenuItemId,_tmpOrderedMenuItemName,_tmpEmployeeName,_tmpAvatarLink,_tmpValidity,_tmpInvalidReason,_tmpTimeShiftFromTime,_tmpTimeShiftToTime,_tmpBreakTimeFromTime,_tmpBreakTimeToTime,_tmpOvertimeJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the whole table with no filter; large tables are read fully into memory in one list.
  @Override
  public Object all(final Continuation<? super List<RosterEmployeeEntity>> $completion) {
    // COALESCE sorts by internalEmployeeCode and uses globalEmployeeCode only when the internal
    // code is NULL. Example: a row with internal NULL and global "B2" and a row with internal "A9"
    // come out as "A9" then "B2". Codes compare as text, so "10" sorts before "9".
    final String _sql = "SELECT * FROM roster_employee ORDER BY COALESCE(internalEmployeeCode, globalEmployeeCode)";
    // Zero placeholders, since the query takes no arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RosterEmployeeEntity>>() {
      @Override
      public List<RosterEmployeeEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
          final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
          final int _cursorIndexOfInternalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "internalEmployeeCode");
          final int _cursorIndexOfGlobalEmployeeCode = CursorUtil.getColumnIndexOrThrow(_cursor, "globalEmployeeCode");
          final int _cursorIndexOfRfidCode = CursorUtil.getColumnIndexOrThrow(_cursor, "rfidCode");
          final int _cursorIndexOfQrToken = CursorUtil.getColumnIndexOrThrow(_cursor, "qrToken");
          final int _cursorIndexOfOrderedMenuItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemId");
          final int _cursorIndexOfOrderedMenuItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "orderedMenuItemName");
          final int _cursorIndexOfEmployeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeName");
          final int _cursorIndexOfAvatarLink = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLink");
          final int _cursorIndexOfValidity = CursorUtil.getColumnIndexOrThrow(_cursor, "validity");
          final int _cursorIndexOfInvalidReason = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidReason");
          final int _cursorIndexOfTimeShiftFromTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timeShiftFromTime");
          final int _cursorIndexOfTimeShiftToTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timeShiftToTime");
          final int _cursorIndexOfBreakTimeFromTime = CursorUtil.getColumnIndexOrThrow(_cursor, "breakTimeFromTime");
          final int _cursorIndexOfBreakTimeToTime = CursorUtil.getColumnIndexOrThrow(_cursor, "breakTimeToTime");
          final int _cursorIndexOfOvertimeJson = CursorUtil.getColumnIndexOrThrow(_cursor, "overtimeJson");
          // An empty table gives an empty list, never null.
          final List<RosterEmployeeEntity> _result = new ArrayList<RosterEmployeeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RosterEmployeeEntity _item;
            final long _tmpEmployeeId;
            _tmpEmployeeId = _cursor.getLong(_cursorIndexOfEmployeeId);
            final String _tmpOrderType;
            _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
            final String _tmpInternalEmployeeCode;
            if (_cursor.isNull(_cursorIndexOfInternalEmployeeCode)) {
              _tmpInternalEmployeeCode = null;
            } else {
              _tmpInternalEmployeeCode = _cursor.getString(_cursorIndexOfInternalEmployeeCode);
            }
            final String _tmpGlobalEmployeeCode;
            _tmpGlobalEmployeeCode = _cursor.getString(_cursorIndexOfGlobalEmployeeCode);
            final String _tmpRfidCode;
            if (_cursor.isNull(_cursorIndexOfRfidCode)) {
              _tmpRfidCode = null;
            } else {
              _tmpRfidCode = _cursor.getString(_cursorIndexOfRfidCode);
            }
            final String _tmpQrToken;
            if (_cursor.isNull(_cursorIndexOfQrToken)) {
              _tmpQrToken = null;
            } else {
              _tmpQrToken = _cursor.getString(_cursorIndexOfQrToken);
            }
            final Integer _tmpOrderedMenuItemId;
            if (_cursor.isNull(_cursorIndexOfOrderedMenuItemId)) {
              _tmpOrderedMenuItemId = null;
            } else {
              _tmpOrderedMenuItemId = _cursor.getInt(_cursorIndexOfOrderedMenuItemId);
            }
            final String _tmpOrderedMenuItemName;
            if (_cursor.isNull(_cursorIndexOfOrderedMenuItemName)) {
              _tmpOrderedMenuItemName = null;
            } else {
              _tmpOrderedMenuItemName = _cursor.getString(_cursorIndexOfOrderedMenuItemName);
            }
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
            final String _tmpValidity;
            _tmpValidity = _cursor.getString(_cursorIndexOfValidity);
            final String _tmpInvalidReason;
            if (_cursor.isNull(_cursorIndexOfInvalidReason)) {
              _tmpInvalidReason = null;
            } else {
              _tmpInvalidReason = _cursor.getString(_cursorIndexOfInvalidReason);
            }
            final String _tmpTimeShiftFromTime;
            if (_cursor.isNull(_cursorIndexOfTimeShiftFromTime)) {
              _tmpTimeShiftFromTime = null;
            } else {
              _tmpTimeShiftFromTime = _cursor.getString(_cursorIndexOfTimeShiftFromTime);
            }
            final String _tmpTimeShiftToTime;
            if (_cursor.isNull(_cursorIndexOfTimeShiftToTime)) {
              _tmpTimeShiftToTime = null;
            } else {
              _tmpTimeShiftToTime = _cursor.getString(_cursorIndexOfTimeShiftToTime);
            }
            final String _tmpBreakTimeFromTime;
            if (_cursor.isNull(_cursorIndexOfBreakTimeFromTime)) {
              _tmpBreakTimeFromTime = null;
            } else {
              _tmpBreakTimeFromTime = _cursor.getString(_cursorIndexOfBreakTimeFromTime);
            }
            final String _tmpBreakTimeToTime;
            if (_cursor.isNull(_cursorIndexOfBreakTimeToTime)) {
              _tmpBreakTimeToTime = null;
            } else {
              _tmpBreakTimeToTime = _cursor.getString(_cursorIndexOfBreakTimeToTime);
            }
            final String _tmpOvertimeJson;
            _tmpOvertimeJson = _cursor.getString(_cursorIndexOfOvertimeJson);
            // Same constructor call as the other two read loops; keep all three in step with the
            // entity.
            _item = new RosterEmployeeEntity(_tmpEmployeeId,_tmpOrderType,_tmpInternalEmployeeCode,_tmpGlobalEmployeeCode,_tmpRfidCode,_tmpQrToken,_tmpOrderedMenuItemId,_tmpOrderedMenuItemName,_tmpEmployeeName,_tmpAvatarLink,_tmpValidity,_tmpInvalidReason,_tmpTimeShiftFromTime,_tmpTimeShiftToTime,_tmpBreakTimeFromTime,_tmpBreakTimeToTime,_tmpOvertimeJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the number of rows in the table as a boxed Integer through the continuation.
  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roster_employee";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields one row even on an empty table, so the first branch normally runs and
          // returns 0 itself; the else branch only returns 0 when the cursor has no row at all.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Column 0 is read by position because the result of COUNT(*) has no table column name
            // to look up.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column here maps straight to a long, an int or a String,
  // so no type converter classes are needed to read or write this entity.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
