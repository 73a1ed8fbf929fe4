/*
 * Maps rows of the DB_Location table to ItemLocationModel objects for Kotlin suspend callers, and
 * can also clear location references held in DB_Item. Each suspend method wraps its SQL in a
 * Callable that CoroutinesRoom.execute runs off the caller's thread, then resumes the Continuation
 * with the result. Writes pass true to execute and also open their own begin/setSuccessful/end
 * transaction, so a thrown exception rolls back the change. Reads take a pooled RoomSQLiteQuery,
 * bind its arguments, copy each cursor row into a model and release the query in a finally block.
 * The Flow query instead keeps its statement until its Callable is finalized, because it re-runs
 * whenever the table changes.
 */
package com.torlenor.wardrobe.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torlenor.wardrobe.data.model.ItemLocationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Holds one RoomDatabase and three statement holders, all built once in the constructor and shared
 * by every call on this instance.
 */
@SuppressWarnings({"unchecked", "deprecation", "this-escape"})
public final class ItemLocationDao_Impl implements ItemLocationDao {
  // Database that every query, statement and transaction goes through; it is set once in the
  // constructor and never replaced.
  private final RoomDatabase __db;

  // Builds and binds the INSERT used by insert(); being a shared statement, it is compiled once
  // and reused across calls.
  private final EntityInsertionAdapter<ItemLocationModel> __insertionAdapterOfItemLocationModel;

  // Builds and binds the UPDATE, keyed by ID, that update() runs.
  private final EntityDeletionOrUpdateAdapter<ItemLocationModel> __updateAdapterOfItemLocationModel;

  // Holder for the fixed idx UPDATE that updateIndex uses; acquire() lends its statement and
  // release() must give it back.
  private final SharedSQLiteStatement __preparedStmtOfUpdateIndex;

  // Only creates the statement wrappers; none of their SQL is compiled until a statement is first
  // acquired.
  public ItemLocationDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemLocationModel = new EntityInsertionAdapter<ItemLocationModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint conflict throw and undo this statement. nullif turns a bound
        // ID of 0 into NULL, so a model that still has ID 0 is stored with NULL in that column. If
        // ID is the integer primary key, the database then picks the key itself.
        return "INSERT OR ABORT INTO `DB_Location` (`parentID`,`idx`,`systemKey`,`wardrobeID`,`ID`,`userID`,`createDate`,`name`) VALUES (?,?,?,?,nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ItemLocationModel entity) {
        // Positions 1 to 8 follow the column list in the query text. Changing either side on its
        // own shifts values into the wrong columns.
        statement.bindLong(1, entity.getParentID());
        statement.bindLong(2, entity.getIdx());
        // systemKey and name are the only nullable strings, so null is bound explicitly as SQL
        // NULL. Every other column is bound as a long.
        if (entity.getSystemKey() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSystemKey());
        }
        statement.bindLong(4, entity.getWardrobeID());
        // A value of 0 here reaches the nullif in the SQL and is stored as NULL.
        statement.bindLong(5, entity.getID());
        statement.bindLong(6, entity.getUserID());
        statement.bindLong(7, entity.getCreateDate());
        if (entity.getName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getName());
        }
      }
    };
    this.__updateAdapterOfItemLocationModel = new EntityDeletionOrUpdateAdapter<ItemLocationModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rewrites all eight columns, ID included, and finds the row by ID. A model whose ID
        // matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `DB_Location` SET `parentID` = ?,`idx` = ?,`systemKey` = ?,`wardrobeID` = ?,`ID` = ?,`userID` = ?,`createDate` = ?,`name` = ? WHERE `ID` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ItemLocationModel entity) {
        statement.bindLong(1, entity.getParentID());
        statement.bindLong(2, entity.getIdx());
        if (entity.getSystemKey() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSystemKey());
        }
        statement.bindLong(4, entity.getWardrobeID());
        statement.bindLong(5, entity.getID());
        statement.bindLong(6, entity.getUserID());
        statement.bindLong(7, entity.getCreateDate());
        if (entity.getName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getName());
        }
        // Position 9 is the WHERE key. It gets the same ID as position 5, so the ID column is set
        // to its own value.
        statement.bindLong(9, entity.getID());
      }
    };
    this.__preparedStmtOfUpdateIndex = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // All three WHERE values must match. A location that now sits under another parent or in
        // another wardrobe is left unchanged, and the call reports 0 rows.
        final String _query = "UPDATE DB_Location SET idx = ? WHERE ID = ? AND wardrobeID = ? AND parentID = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ItemLocationModel location,
      final Continuation<? super Long> $completion) {
    // true routes the Callable through Room's transaction path, which matches the explicit
    // transaction opened inside it.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId returns the rowid of the new row. On a conflict it throws before
          // setTransactionSuccessful, so endTransaction rolls back and the exception reaches the
          // caller.
          final Long _result = __insertionAdapterOfItemLocationModel.insertAndReturnId(location);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final ItemLocationModel location,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE for this one entity. Its row count is discarded, so callers
          // cannot tell whether any row matched.
          __updateAdapterOfItemLocationModel.handle(location);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateIndex(final long locationID, final long wardrobeID, final long parentID,
      final long newIdx, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Binding happens before the try. The outer finally gives the statement back with release
        // even when the transaction or the bind throws afterwards, so the shared holder is never
        // left checked out.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIndex.acquire();
        int _argIndex = 1;
        // Bind order follows the placeholders: the new idx first, then ID, wardrobeID and
        // parentID. Example: updateIndex(locationID=12, wardrobeID=3, parentID=5, newIdx=2) binds
        // 2, 12, 3, 5.
        _stmt.bindLong(_argIndex, newIdx);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, locationID);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, wardrobeID);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, parentID);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns how many rows changed. It is 0 when no row matches all
            // three WHERE values.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateIndex.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getByWardrobeID(final long wardrobeID,
      final Continuation<? super List<ItemLocationModel>> $completion) {
    // Sorted by parentID, then idx, then ID, so siblings come out together in idx order, with ID
    // breaking ties. Example: rows (parent 0, idx 1, ID 5), (0, 1, 3) and (2, 0, 7) come back as
    // IDs 3, 5, 7.
    final String _sql = "SELECT * FROM DB_Location WHERE wardrobeID = ? ORDER BY parentID ASC, idx ASC, ID ASC";
    // The second argument is the number of placeholders. RoomSQLiteQuery objects come from a pool,
    // which is why the read path ends with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wardrobeID);
    // Handed to CoroutinesRoom.execute, which cancels it if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs this as a plain read, without the transaction path used by writes.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemLocationModel>>() {
      @Override
      @NonNull
      public List<ItemLocationModel> call() throws Exception {
        // maybeCopy is false, so the cursor is read directly rather than first copied into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name once, before the loop. A missing column throws
          // IllegalArgumentException instead of reading the wrong data.
          final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
          final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfSystemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "systemKey");
          final int _cursorIndexOfWardrobeID = CursorUtil.getColumnIndexOrThrow(_cursor, "wardrobeID");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // Capacity is the row count, so filling the list never resizes it. Zero rows gives an
          // empty list, never null.
          final List<ItemLocationModel> _result = new ArrayList<ItemLocationModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemLocationModel _item;
            final long _tmpParentID;
            _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
            final long _tmpIdx;
            _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
            final String _tmpSystemKey;
            // isNull is checked first so that a NULL systemKey stays null in the model.
            if (_cursor.isNull(_cursorIndexOfSystemKey)) {
              _tmpSystemKey = null;
            } else {
              _tmpSystemKey = _cursor.getString(_cursorIndexOfSystemKey);
            }
            // The constructor takes only parentID, idx and systemKey. The other five columns are
            // set afterwards through setters, so every column of the row ends up in the model.
            _item = new ItemLocationModel(_tmpParentID,_tmpIdx,_tmpSystemKey);
            final long _tmpWardrobeID;
            _tmpWardrobeID = _cursor.getLong(_cursorIndexOfWardrobeID);
            _item.setWardrobeID(_tmpWardrobeID);
            final long _tmpID;
            _tmpID = _cursor.getLong(_cursorIndexOfID);
            _item.setID(_tmpID);
            final long _tmpUserID;
            _tmpUserID = _cursor.getLong(_cursorIndexOfUserID);
            _item.setUserID(_tmpUserID);
            final long _tmpCreateDate;
            _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
            _item.setCreateDate(_tmpCreateDate);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed first, then the pooled query goes back. After this the bound
          // statement belongs to the pool again and must not be reused.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<ItemLocationModel>> getByWardrobeIDFlow(final long wardrobeID) {
    final String _sql = "SELECT * FROM DB_Location WHERE wardrobeID = ? ORDER BY parentID ASC, idx ASC, ID ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wardrobeID);
    // createFlow watches DB_Location. Each time that table is invalidated it runs the Callable
    // again and emits a fresh list, reusing the same bound statement every time.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"DB_Location"}, new Callable<List<ItemLocationModel>>() {
      @Override
      @NonNull
      public List<ItemLocationModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
          final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfSystemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "systemKey");
          final int _cursorIndexOfWardrobeID = CursorUtil.getColumnIndexOrThrow(_cursor, "wardrobeID");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<ItemLocationModel> _result = new ArrayList<ItemLocationModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemLocationModel _item;
            final long _tmpParentID;
            _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
            final long _tmpIdx;
            _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
            final String _tmpSystemKey;
            if (_cursor.isNull(_cursorIndexOfSystemKey)) {
              _tmpSystemKey = null;
            } else {
              _tmpSystemKey = _cursor.getString(_cursorIndexOfSystemKey);
            }
            _item = new ItemLocationModel(_tmpParentID,_tmpIdx,_tmpSystemKey);
            final long _tmpWardrobeID;
            _tmpWardrobeID = _cursor.getLong(_cursorIndexOfWardrobeID);
            _item.setWardrobeID(_tmpWardrobeID);
            final long _tmpID;
            _tmpID = _cursor.getLong(_cursorIndexOfID);
            _item.setID(_tmpID);
            final long _tmpUserID;
            _tmpUserID = _cursor.getLong(_cursorIndexOfUserID);
            _item.setUserID(_tmpUserID);
            final long _tmpCreateDate;
            _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
            _item.setCreateDate(_tmpCreateDate);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement has to outlive every emission.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement goes back to the pool only when this Callable is finalized, because any
        // later emission still needs it.
        _statement.release();
      }
    });
  }

  @Override
  public Object getChildren(final long wardrobeID, final long parentID,
      final Continuation<? super List<ItemLocationModel>> $completion) {
    // Same row mapping as getByWardrobeID but limited to one parent, so only idx and then ID
    // decide the order. Example: idx values 2, 0, 0 with IDs 4, 9, 6 come back as IDs 6, 9, 4.
    final String _sql = "SELECT * FROM DB_Location WHERE wardrobeID = ? AND parentID = ? ORDER BY idx ASC, ID ASC";
    // Two placeholders: wardrobeID at position 1 and parentID at position 2, in the order they
    // appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wardrobeID);
    _argIndex = 2;
    _statement.bindLong(_argIndex, parentID);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemLocationModel>>() {
      @Override
      @NonNull
      public List<ItemLocationModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
          final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfSystemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "systemKey");
          final int _cursorIndexOfWardrobeID = CursorUtil.getColumnIndexOrThrow(_cursor, "wardrobeID");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<ItemLocationModel> _result = new ArrayList<ItemLocationModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemLocationModel _item;
            final long _tmpParentID;
            _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
            final long _tmpIdx;
            _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
            final String _tmpSystemKey;
            if (_cursor.isNull(_cursorIndexOfSystemKey)) {
              _tmpSystemKey = null;
            } else {
              _tmpSystemKey = _cursor.getString(_cursorIndexOfSystemKey);
            }
            _item = new ItemLocationModel(_tmpParentID,_tmpIdx,_tmpSystemKey);
            final long _tmpWardrobeID;
            _tmpWardrobeID = _cursor.getLong(_cursorIndexOfWardrobeID);
            _item.setWardrobeID(_tmpWardrobeID);
            final long _tmpID;
            _tmpID = _cursor.getLong(_cursorIndexOfID);
            _item.setID(_tmpID);
            final long _tmpUserID;
            _tmpUserID = _cursor.getLong(_cursorIndexOfUserID);
            _item.setUserID(_tmpUserID);
            final long _tmpCreateDate;
            _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
            _item.setCreateDate(_tmpCreateDate);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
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

  @Override
  public Object getById(final long id, final long wardrobeID,
      final Continuation<? super ItemLocationModel> $completion) {
    // Filters on wardrobe as well as ID, so an ID that belongs to another wardrobe yields null.
    final String _sql = "SELECT * FROM DB_Location WHERE ID = ? AND wardrobeID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, wardrobeID);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ItemLocationModel>() {
      @Override
      @Nullable
      public ItemLocationModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
          final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfSystemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "systemKey");
          final int _cursorIndexOfWardrobeID = CursorUtil.getColumnIndexOrThrow(_cursor, "wardrobeID");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final ItemLocationModel _result;
          // Only the first row is read. With no match the Continuation receives null, which is why
          // this Callable is @Nullable.
          if (_cursor.moveToFirst()) {
            final ItemLocationModel _item;
            final long _tmpParentID;
            _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
            final long _tmpIdx;
            _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
            final String _tmpSystemKey;
            if (_cursor.isNull(_cursorIndexOfSystemKey)) {
              _tmpSystemKey = null;
            } else {
              _tmpSystemKey = _cursor.getString(_cursorIndexOfSystemKey);
            }
            _item = new ItemLocationModel(_tmpParentID,_tmpIdx,_tmpSystemKey);
            final long _tmpWardrobeID;
            _tmpWardrobeID = _cursor.getLong(_cursorIndexOfWardrobeID);
            _item.setWardrobeID(_tmpWardrobeID);
            final long _tmpID;
            _tmpID = _cursor.getLong(_cursorIndexOfID);
            _item.setID(_tmpID);
            final long _tmpUserID;
            _tmpUserID = _cursor.getLong(_cursorIndexOfUserID);
            _item.setUserID(_tmpUserID);
            final long _tmpCreateDate;
            _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
            _item.setCreateDate(_tmpCreateDate);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            _result = _item;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByIdUnscoped(final long id,
      final Continuation<? super ItemLocationModel> $completion) {
    // Matches on ID alone, with no wardrobe filter, unlike getById; otherwise the mapping is
    // identical.
    final String _sql = "SELECT * FROM DB_Location WHERE ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ItemLocationModel>() {
      @Override
      @Nullable
      public ItemLocationModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
          final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
          final int _cursorIndexOfSystemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "systemKey");
          final int _cursorIndexOfWardrobeID = CursorUtil.getColumnIndexOrThrow(_cursor, "wardrobeID");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final ItemLocationModel _result;
          if (_cursor.moveToFirst()) {
            final ItemLocationModel _item;
            final long _tmpParentID;
            _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
            final long _tmpIdx;
            _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
            final String _tmpSystemKey;
            if (_cursor.isNull(_cursorIndexOfSystemKey)) {
              _tmpSystemKey = null;
            } else {
              _tmpSystemKey = _cursor.getString(_cursorIndexOfSystemKey);
            }
            _item = new ItemLocationModel(_tmpParentID,_tmpIdx,_tmpSystemKey);
            final long _tmpWardrobeID;
            _tmpWardrobeID = _cursor.getLong(_cursorIndexOfWardrobeID);
            _item.setWardrobeID(_tmpWardrobeID);
            final long _tmpID;
            _tmpID = _cursor.getLong(_cursorIndexOfID);
            _item.setID(_tmpID);
            final long _tmpUserID;
            _tmpUserID = _cursor.getLong(_cursorIndexOfUserID);
            _item.setUserID(_tmpUserID);
            final long _tmpCreateDate;
            _tmpCreateDate = _cursor.getLong(_cursorIndexOfCreateDate);
            _item.setCreateDate(_tmpCreateDate);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            _result = _item;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getMaxIndex(final long wardrobeID, final long parentID,
      final Continuation<? super Long> $completion) {
    // MAX over zero matching rows still returns one row holding NULL. An empty parent therefore
    // gives null, not 0. Example: children with idx values 0, 1 and 4 give 4.
    final String _sql = "SELECT MAX(idx) FROM DB_Location WHERE wardrobeID = ? AND parentID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wardrobeID);
    _argIndex = 2;
    _statement.bindLong(_argIndex, parentID);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            // Column 0 is the only column, the MAX. Checking isNull keeps the empty case as null
            // instead of reading it as a number.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object isNameExists(final String name, final long wardrobeID, final long parentID,
      final long excludeID, final Continuation<? super Boolean> $completion) {
    // COLLATE NOCASE binds to the name comparison only, so "Shelf" matches "shelf". SQLite's
    // NOCASE folds ASCII letters only. ID != ? leaves one row out of the check.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM DB_Location WHERE wardrobeID = ? AND parentID = ? AND name = ? COLLATE NOCASE AND ID != ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wardrobeID);
    _argIndex = 2;
    _statement.bindLong(_argIndex, parentID);
    _argIndex = 3;
    // The name is bound as a string at position 3, between parentID and excludeID, in placeholder
    // order.
    _statement.bindString(_argIndex, name);
    _argIndex = 4;
    // excludeID lets a caller leave one location's own row out of the comparison. An ID that
    // matches no row makes every sibling count.
    _statement.bindLong(_argIndex, excludeID);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // EXISTS yields 0 or 1, which is mapped to false or true. An empty cursor also gives
            // false.
            _tmp = _cursor.getInt(0);
            _result = _tmp != 0;
          } else {
            _result = false;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByIDs(final long wardrobeID, final List<Long> locationIDs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The SQL is built on each call because the number of placeholders depends on the list
        // size. Example: IDs [4, 9] give "... AND ID IN (?,?)", binding the wardrobe at 1, 4 at 2
        // and 9 at 3.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM DB_Location WHERE wardrobeID = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND ID IN (");
        final int _inputSize = locationIDs.size();
        // With an empty list no placeholders are appended, leaving "IN ()", which SQLite accepts
        // and which matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled directly for this one call; it is not a shared holder, so no release follows.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, wardrobeID);
        _argIndex = 2;
        // Each Long is unboxed into a long, so a null element throws NullPointerException before
        // any row is touched.
        for (long _item : locationIDs) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          // The deleted-row count is ignored; callers only learn that the statement ran without
          // throwing.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearItemLocations(final long wardrobeID, final List<Long> locationIDs,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Writes to DB_Item, not DB_Location. Items in this wardrobe whose location is one of the
        // given IDs get location 0, and the location rows themselves are untouched.
        _stringBuilder.append("UPDATE DB_Item SET location = 0 WHERE wardrobeID = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND location IN (");
        final int _inputSize = locationIDs.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Same binding scheme as deleteByIDs: the wardrobe at position 1, then one list ID per
        // position starting at 2.
        _stmt.bindLong(_argIndex, wardrobeID);
        _argIndex = 2;
        for (long _item : locationIDs) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          // The updated-row count is ignored, as in deleteByIDs.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
