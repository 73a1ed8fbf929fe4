/*
 * Implements MatchRuleDao on a RoomDatabase, turning MatchRuleModel objects into rows of
 * DB_MatchRule and rows back into models. The constructor builds three entity adapters (insert,
 * delete, update) and one shared delete-by-wardrobe statement, all bound to the same database
 * handle. Each suspend method wraps its work in a Callable and hands it to CoroutinesRoom.execute,
 * which delivers the result through the Continuation. Reads bind their one argument into a pooled
 * RoomSQLiteQuery, walk the Cursor and build each model from the three ID strings via the
 * constructor and the other columns via setters. The Flow variant re-runs the same wardrobe query
 * whenever DB_MatchRule changes.
 */
package com.torlenor.wardrobe.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torlenor.wardrobe.data.model.MatchRuleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MatchRuleDao_Impl implements MatchRuleDao {
  // Database handle shared by every adapter, statement and query below; all transactions are
  // opened and closed on it.
  private final RoomDatabase __db;

  // Compiles its INSERT once and reuses it for every insert call.
  private final EntityInsertionAdapter<MatchRuleModel> __insertionAdapterOfMatchRuleModel;

  // Deletes by primary key alone, so only the ID of the model passed in matters.
  private final EntityDeletionOrUpdateAdapter<MatchRuleModel> __deletionAdapterOfMatchRuleModel;

  // Rewrites every column of the row whose ID matches the model.
  private final EntityDeletionOrUpdateAdapter<MatchRuleModel> __updateAdapterOfMatchRuleModel;

  // A single compiled statement reused across calls, so each acquire must be paired with a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByWardrobeID;

  public MatchRuleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMatchRuleModel = new EntityInsertionAdapter<MatchRuleModel>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an ID of 0 into NULL, so a new model with ID 0 lets the database pick
        // the key, while any other ID is stored as given. OR ABORT makes a conflict such as a
        // duplicate ID fail with an exception instead of replacing the row.
        return "INSERT OR ABORT INTO `DB_MatchRule` (`itemIDs`,`classIDs`,`subclassIDs`,`wardrobeID`,`ID`,`userID`,`createDate`,`name`) VALUES (?,?,?,?,nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, MatchRuleModel value) {
        // Bind positions 1 to 8 must follow the column order in the query above; each nullable
        // string is bound with bindNull so a null field is stored as SQL NULL.
        if (value.getItemIDs() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getItemIDs());
        }
        if (value.getClassIDs() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getClassIDs());
        }
        if (value.getSubclassIDs() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getSubclassIDs());
        }
        statement.bindLong(4, value.getWardrobeID());
        // Position 5 feeds the nullif in the query, which is where an ID of 0 becomes NULL.
        statement.bindLong(5, value.getID());
        statement.bindLong(6, value.getUserID());
        statement.bindLong(7, value.getCreateDate());
        if (value.getName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getName());
        }
      }
    };
    this.__deletionAdapterOfMatchRuleModel = new EntityDeletionOrUpdateAdapter<MatchRuleModel>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `DB_MatchRule` WHERE `ID` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, MatchRuleModel value) {
        // Only the key is bound; a model whose ID matches no row deletes nothing and raises no
        // error.
        statement.bindLong(1, value.getID());
      }
    };
    this.__updateAdapterOfMatchRuleModel = new EntityDeletionOrUpdateAdapter<MatchRuleModel>(__db) {
      @Override
      protected String createQuery() {
        // The ID column is set as well, but it receives the same getID value that the WHERE clause
        // matches on, so the key is written back unchanged.
        return "UPDATE OR ABORT `DB_MatchRule` SET `itemIDs` = ?,`classIDs` = ?,`subclassIDs` = ?,`wardrobeID` = ?,`ID` = ?,`userID` = ?,`createDate` = ?,`name` = ? WHERE `ID` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, MatchRuleModel value) {
        // Positions 1 to 8 fill the SET list in column order, with nulls bound the same way as in
        // the insertion adapter.
        if (value.getItemIDs() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getItemIDs());
        }
        if (value.getClassIDs() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getClassIDs());
        }
        if (value.getSubclassIDs() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getSubclassIDs());
        }
        statement.bindLong(4, value.getWardrobeID());
        statement.bindLong(5, value.getID());
        statement.bindLong(6, value.getUserID());
        statement.bindLong(7, value.getCreateDate());
        if (value.getName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getName());
        }
        // Position 9 is the WHERE key; if no row has this ID, the update changes nothing without
        // failing.
        statement.bindLong(9, value.getID());
      }
    };
    this.__preparedStmtOfDeleteByWardrobeID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every rule of one wardrobe in a single statement rather than loading the models
        // and deleting them one by one.
        final String _query = "DELETE FROM DB_MatchRule WHERE wardrobeID = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final MatchRuleModel matchRule,
      final Continuation<? super Long> $completion) {
    // Passing true runs the callable in Room's transaction context; the explicit begin and end
    // below still define the transaction boundary.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the rowid of the new row, which for a model with ID 0 is the key the database
          // generated.
          final Long _result = __insertionAdapterOfMatchRuleModel.insertAndReturnId(matchRule);
          // Marking success before endTransaction commits the row; if the insert throws,
          // endTransaction runs without it and rolls back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final MatchRuleModel matchRule, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The number of rows affected is discarded, so the caller cannot tell whether a row was
          // actually removed.
          __deletionAdapterOfMatchRuleModel.handle(matchRule);
          __db.setTransactionSuccessful();
          // Unit.INSTANCE serves as the empty result expected by a Kotlin suspend function that
          // returns Unit.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final MatchRuleModel matchRule, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfMatchRuleModel.handle(matchRule);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByWardrobeID(final long wardrobeID,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is taken and bound before the transaction opens; it is handed back
        // in the outer finally whatever happens inside.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByWardrobeID.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, wardrobeID);
        try {
          // Beginning the transaction inside the outer try ensures the statement is released even
          // if beginTransaction throws.
          __db.beginTransaction();
          try {
            // The deleted row count is ignored; a wardrobe with no rules simply deletes zero rows.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returning the statement to its shared slot lets the next call reuse the compiled SQL.
          __preparedStmtOfDeleteByWardrobeID.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getByWardrobeID(final long wardrobeID,
      final Continuation<? super List<MatchRuleModel>> $completion) {
    // Rows come back sorted by name; in SQLite ascending order, rules with a NULL name come before
    // all named ones.
    final String _sql = "SELECT * FROM DB_MatchRule WHERE wardrobeID = ? ORDER BY name ASC";
    // Takes a pooled query sized for one argument; it is released in the finally below once the
    // cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wardrobeID);
    // The signal lets cancellation of the calling coroutine reach the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read does not run in a transaction context.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MatchRuleModel>>() {
      @Override
      public List<MatchRuleModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once before the loop, so the order of SELECT * does not
          // matter; a missing column throws at this point instead of returning wrong data.
          final int _cursorIndexOfItemIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIDs");
          final int _cursorIndexOfClassIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "classIDs");
          final int _cursorIndexOfSubclassIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "subclassIDs");
          final int _cursorIndexOfWardrobeID = CursorUtil.getColumnIndexOrThrow(_cursor, "wardrobeID");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // Capacity comes from the row count; a wardrobe with no rules yields an empty list, not
          // null.
          final List<MatchRuleModel> _result = new ArrayList<MatchRuleModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MatchRuleModel _item;
            final String _tmpItemIDs;
            if (_cursor.isNull(_cursorIndexOfItemIDs)) {
              _tmpItemIDs = null;
            } else {
              _tmpItemIDs = _cursor.getString(_cursorIndexOfItemIDs);
            }
            final String _tmpClassIDs;
            if (_cursor.isNull(_cursorIndexOfClassIDs)) {
              _tmpClassIDs = null;
            } else {
              _tmpClassIDs = _cursor.getString(_cursorIndexOfClassIDs);
            }
            final String _tmpSubclassIDs;
            if (_cursor.isNull(_cursorIndexOfSubclassIDs)) {
              _tmpSubclassIDs = null;
            } else {
              _tmpSubclassIDs = _cursor.getString(_cursorIndexOfSubclassIDs);
            }
            // The three ID strings go through the constructor, and every other column is applied
            // afterwards with setters.
            _item = new MatchRuleModel(_tmpItemIDs,_tmpClassIDs,_tmpSubclassIDs);
            _item.setWardrobeID(_cursor.getLong(_cursorIndexOfWardrobeID));
            _item.setID(_cursor.getLong(_cursorIndexOfID));
            _item.setUserID(_cursor.getLong(_cursorIndexOfUserID));
            _item.setCreateDate(_cursor.getLong(_cursorIndexOfCreateDate));
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            // name may be null here, matching the nullable binding used on insert.
            _item.setName(_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor is closed before the pooled query is released, and both happen on success
          // or failure.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<MatchRuleModel>> getByWardrobeIDFlow(final long wardrobeID) {
    final String _sql = "SELECT * FROM DB_MatchRule WHERE wardrobeID = ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wardrobeID);
    // createFlow watches the DB_MatchRule table, re-running call after each write to it and
    // emitting a fresh list, so inserts, updates and deletes through this class all trigger a new
    // emission.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"DB_MatchRule"}, new Callable<List<MatchRuleModel>>() {
      @Override
      public List<MatchRuleModel> call() throws Exception {
        // Each emission opens a new cursor over the same bound statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfItemIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIDs");
          final int _cursorIndexOfClassIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "classIDs");
          final int _cursorIndexOfSubclassIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "subclassIDs");
          final int _cursorIndexOfWardrobeID = CursorUtil.getColumnIndexOrThrow(_cursor, "wardrobeID");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<MatchRuleModel> _result = new ArrayList<MatchRuleModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MatchRuleModel _item;
            final String _tmpItemIDs;
            if (_cursor.isNull(_cursorIndexOfItemIDs)) {
              _tmpItemIDs = null;
            } else {
              _tmpItemIDs = _cursor.getString(_cursorIndexOfItemIDs);
            }
            final String _tmpClassIDs;
            if (_cursor.isNull(_cursorIndexOfClassIDs)) {
              _tmpClassIDs = null;
            } else {
              _tmpClassIDs = _cursor.getString(_cursorIndexOfClassIDs);
            }
            final String _tmpSubclassIDs;
            if (_cursor.isNull(_cursorIndexOfSubclassIDs)) {
              _tmpSubclassIDs = null;
            } else {
              _tmpSubclassIDs = _cursor.getString(_cursorIndexOfSubclassIDs);
            }
            _item = new MatchRuleModel(_tmpItemIDs,_tmpClassIDs,_tmpSubclassIDs);
            _item.setWardrobeID(_cursor.getLong(_cursorIndexOfWardrobeID));
            _item.setID(_cursor.getLong(_cursorIndexOfID));
            _item.setUserID(_cursor.getLong(_cursorIndexOfUserID));
            _item.setCreateDate(_cursor.getLong(_cursorIndexOfCreateDate));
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
          // Only the cursor is closed here; the query must stay alive because it is executed again
          // on every emission.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when this callable is finalized by the garbage
        // collector, so it lives as long as the flow's collector keeps the callable reachable.
        _statement.release();
      }
    });
  }

  @Override
  public Object getById(final long id, final Continuation<? super MatchRuleModel> $completion) {
    // Looks up a single rule by its primary key.
    final String _sql = "SELECT * FROM DB_MatchRule WHERE ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MatchRuleModel>() {
      @Override
      public MatchRuleModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfItemIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "itemIDs");
          final int _cursorIndexOfClassIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "classIDs");
          final int _cursorIndexOfSubclassIDs = CursorUtil.getColumnIndexOrThrow(_cursor, "subclassIDs");
          final int _cursorIndexOfWardrobeID = CursorUtil.getColumnIndexOrThrow(_cursor, "wardrobeID");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createDate");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final MatchRuleModel _result;
          // Only the first row is read; when no row has this ID, the result is null instead of an
          // exception.
          if(_cursor.moveToFirst()) {
            final String _tmpItemIDs;
            if (_cursor.isNull(_cursorIndexOfItemIDs)) {
              _tmpItemIDs = null;
            } else {
              _tmpItemIDs = _cursor.getString(_cursorIndexOfItemIDs);
            }
            final String _tmpClassIDs;
            if (_cursor.isNull(_cursorIndexOfClassIDs)) {
              _tmpClassIDs = null;
            } else {
              _tmpClassIDs = _cursor.getString(_cursorIndexOfClassIDs);
            }
            final String _tmpSubclassIDs;
            if (_cursor.isNull(_cursorIndexOfSubclassIDs)) {
              _tmpSubclassIDs = null;
            } else {
              _tmpSubclassIDs = _cursor.getString(_cursorIndexOfSubclassIDs);
            }
            // Builds the model the same way as the list queries: ID strings through the
            // constructor, the other fields through setters.
            _result = new MatchRuleModel(_tmpItemIDs,_tmpClassIDs,_tmpSubclassIDs);
            _result.setWardrobeID(_cursor.getLong(_cursorIndexOfWardrobeID));
            _result.setID(_cursor.getLong(_cursorIndexOfID));
            _result.setUserID(_cursor.getLong(_cursorIndexOfUserID));
            _result.setCreateDate(_cursor.getLong(_cursorIndexOfCreateDate));
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpName);
          } else {
            // A deleted or unknown ID reaches the caller as null, so callers must handle a missing
            // rule.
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

  // An empty list because every column maps directly to a String or a long, so no type converters
  // are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
