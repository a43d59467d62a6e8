package com.selvarix.mealcompanion.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Room implementation of StationConfigDao, written by hand in the style of the generated DAOs. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StationConfigDao_Impl implements StationConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<StationConfigEntity> __insertionAdapterOfStationConfigEntity;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public StationConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStationConfigEntity = new EntityInsertionAdapter<StationConfigEntity>(__db) {
      @Override
      protected String createQuery() {
        // REPLACE means putting a config with an id already stored overwrites that row.
        return "INSERT OR REPLACE INTO `station_config` (`id`,`companyId`,`mealShiftId`,`counterId`,`menuItemId`,`mealDate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, StationConfigEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCompanyId());
        stmt.bindLong(3, value.getMealShiftId());
        stmt.bindLong(4, value.getCounterId());
        stmt.bindLong(5, value.getMenuItemId());
        // mealDate is NOT NULL in the table, so it is bound without a null check.
        stmt.bindString(6, value.getMealDate());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears every station config at once, not only one id.
        return "DELETE FROM station_config";
      }
    };
  }

  @Override
  public Object put(final StationConfigEntity config, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfStationConfigEntity.insert(config);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object get(final int id, final Continuation<? super StationConfigEntity> $completion) {
    final String _sql = "SELECT * FROM station_config WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StationConfigEntity>() {
      @Override
      public StationConfigEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An unknown id returns null rather than throwing.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          // Columns are found by name, so SELECT * column order does not matter; a missing column
          // throws.
          return new StationConfigEntity(
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "companyId")),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "mealShiftId")),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "counterId")),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "menuItemId")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "mealDate")));
        } finally {
          _cursor.close();
          // The query is released only after the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
