/*
 * Stores and reads BookEntity rows of the SQLite table book through a RoomDatabase. The
 * constructor builds one insertion adapter, two deletion-or-update adapters and two shared
 * statements on that database, and each write method runs one of them inside its own transaction.
 * The three read methods return LiveData whose compute step queries the table again. On its first
 * run, each compute step registers a weak invalidation observer on book, so a change to the table
 * reported by the tracker leads to a fresh query. Columns map to fields by name, with the boolean
 * flag stored as 1 or 0 and dates stored as Long timestamps through Converters.
 */
package com.miritro.buddhawajana.entity;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.miritro.buddhawajana.Converters;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements BookDao. All SQL is built once in the constructor and reused, so every method shares
 * the adapters and statements held in the final fields below.
 */
@SuppressWarnings("unchecked")
public class BookDao_Impl implements BookDao {
  /**
   * Every adapter, shared statement and query below runs against this database, and transactions
   * and the invalidation tracker are also taken from it.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insert, and binds all fifteen columns of a BookEntity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBookEntity;

  /**
   * Used only by delete, and binds just the book_id of the entity.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBookEntity;

  /**
   * Used only by update, and binds all fifteen columns plus book_id a second time for the WHERE
   * clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookEntity;

  /**
   * One compiled statement reused across calls to updateProgress. Every acquire must be matched by
   * a release, which the method does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  /**
   * One compiled statement reused across calls to updateStatus, with the same acquire and release
   * pairing.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  public BookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookEntity = new EntityInsertionAdapter<BookEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a key is replaced instead of failing the
        // insert. The column list fixes the meaning of bind slots 1 to 15 in bind below, so the
        // two must change together.
        return "INSERT OR REPLACE INTO `book`(`title`,`cover_url`,`book_url`,`order_number`,`is_updated`,`detail`,`total_page`,`producer`,`version`,`request_id`,`progress`,`added_at`,`updated_at`,`status`,`book_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookEntity value) {
        // A null string field is bound as SQL NULL rather than passed to bindString, and the same
        // pattern repeats for each nullable text column.
        if (value.title == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.title);
        }
        if (value.coverUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.coverUrl);
        }
        if (value.bookUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bookUrl);
        }
        // The position value goes into order_number, the column that list sorts by.
        stmt.bindLong(4, value.getPosition());
        final int _tmp;
        // The boolean is stored as an integer: true binds 1 and false binds 0. The read methods
        // treat any nonzero value as true.
        _tmp = value.getUpdated() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.detail == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.detail);
        }
        stmt.bindLong(7, value.getPages());
        if (value.getProducer() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProducer());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVersion());
        }
        stmt.bindLong(10, value.getRequestId());
        stmt.bindLong(11, value.getProgress());
        final Long _tmp_1;
        // Converters turns the Date into a Long. When it gives null, the column gets SQL NULL, and
        // the read side turns a NULL back into a null date.
        _tmp_1 = Converters.dateToTimestamp(value.addedAt);
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = Converters.dateToTimestamp(value.updatedAt);
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_2);
        }
        stmt.bindLong(14, value.getStatus());
        // book_id is bound last because it is the last column in the INSERT list.
        stmt.bindLong(15, value.getBookId());
      }
    };
    this.__deletionAdapterOfBookEntity = new EntityDeletionOrUpdateAdapter<BookEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the key matters here, so the other fields of the entity have no effect on which row
        // is deleted.
        return "DELETE FROM `book` WHERE `book_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookEntity value) {
        stmt.bindLong(1, value.getBookId());
      }
    };
    this.__updateAdapterOfBookEntity = new EntityDeletionOrUpdateAdapter<BookEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values clash with a uniqueness constraint, SQLite
        // deletes the other conflicting row instead of failing the update.
        return "UPDATE OR REPLACE `book` SET `title` = ?,`cover_url` = ?,`book_url` = ?,`order_number` = ?,`is_updated` = ?,`detail` = ?,`total_page` = ?,`producer` = ?,`version` = ?,`request_id` = ?,`progress` = ?,`added_at` = ?,`updated_at` = ?,`status` = ?,`book_id` = ? WHERE `book_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookEntity value) {
        if (value.title == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.title);
        }
        if (value.coverUrl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.coverUrl);
        }
        if (value.bookUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bookUrl);
        }
        stmt.bindLong(4, value.getPosition());
        final int _tmp;
        _tmp = value.getUpdated() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.detail == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.detail);
        }
        stmt.bindLong(7, value.getPages());
        if (value.getProducer() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProducer());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVersion());
        }
        stmt.bindLong(10, value.getRequestId());
        stmt.bindLong(11, value.getProgress());
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.addedAt);
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = Converters.dateToTimestamp(value.updatedAt);
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_2);
        }
        stmt.bindLong(14, value.getStatus());
        // Slot 15 writes book_id and slot 16 selects the row by the same value, so the id of the
        // row never changes. A book with no matching row updates nothing.
        stmt.bindLong(15, value.getBookId());
        stmt.bindLong(16, value.getBookId());
      }
    };
    this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SQL order is progress first, then request_id, which is the reverse of the parameter
        // order of updateProgress.
        final String _query = "UPDATE book SET progress = ? WHERE request_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same layout as the progress statement: the new status goes in slot 1 and request_id in
        // slot 2.
        final String _query = "UPDATE book SET status = ? WHERE request_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(BookEntity book) {
    // If the adapter throws before setTransactionSuccessful, endTransaction in the finally block
    // rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookEntity.insert(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(BookEntity book) {
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this single entity. Deleting a book whose id has no row changes
      // nothing and raises no error.
      __deletionAdapterOfBookEntity.handle(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(BookEntity book) {
    __db.beginTransaction();
    try {
      // The whole row is rewritten from the entity, so fields left unset on it overwrite the
      // stored values.
      __updateAdapterOfBookEntity.handle(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateProgress(int requestId, int progress) {
    // The statement is acquired before the transaction starts. Because of that, release in the
    // finally block also runs if beginTransaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The bind order follows the SQL, not the argument list. For example, requestId 7 and
      // progress 40 put 40 in slot 1 and 7 in slot 2, giving SET progress = 40 WHERE request_id =
      // 7.
      _stmt.bindLong(_argIndex, progress);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, requestId);
      // This changes every row with that request_id. Zero matches is not an error, and the
      // affected-row count is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the statement for reuse even when the update
      // throws.
      __preparedStmtOfUpdateProgress.release(_stmt);
    }
  }

  @Override
  public void updateStatus(int requestId, int status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Status goes to slot 1 and requestId to slot 2, the same swap as in updateProgress.
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, requestId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public LiveData<BookEntity> get(long bookId) {
    final String _sql = "SELECT * from book WHERE book_id = ?";
    // The query is taken from a pool with one argument slot and bound once here. The same bound
    // statement is reused on every recompute and returned to the pool only by finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    // getLiveData exposes the result, and compute runs again whenever invalidate is called.
    return new ComputableLiveData<BookEntity>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected BookEntity compute() {
        // The observer is created on the first compute and kept in this field. Later computes skip
        // registration, so each LiveData registers at most one observer.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("book") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds the observer weakly, so it is kept alive by the _observer field of
          // this object and not by the tracker.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in the finally block even if mapping throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are located by name, so the column order of SELECT * does not matter. A
          // missing column makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover_url");
          final int _cursorIndexOfBookUrl = _cursor.getColumnIndexOrThrow("book_url");
          final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("order_number");
          final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("is_updated");
          final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
          final int _cursorIndexOfPages = _cursor.getColumnIndexOrThrow("total_page");
          final int _cursorIndexOfProducer = _cursor.getColumnIndexOrThrow("producer");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("request_id");
          final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
          final int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("added_at");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
          final BookEntity _result;
          // Only the first row is read. When no row matches, the LiveData value is null rather
          // than an exception.
          if(_cursor.moveToFirst()) {
            final long _tmpBookId;
            _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
            // The entity is built from its id first, and the remaining columns are then copied in
            // through fields and setters.
            _result = new BookEntity(_tmpBookId);
            _result.title = _cursor.getString(_cursorIndexOfTitle);
            _result.coverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            _result.bookUrl = _cursor.getString(_cursorIndexOfBookUrl);
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _result.setPosition(_tmpPosition);
            final boolean _tmpUpdated;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUpdated);
            // Any nonzero stored value reads as true, not just 1.
            _tmpUpdated = _tmp != 0;
            _result.setUpdated(_tmpUpdated);
            _result.detail = _cursor.getString(_cursorIndexOfDetail);
            final int _tmpPages;
            _tmpPages = _cursor.getInt(_cursorIndexOfPages);
            _result.setPages(_tmpPages);
            final String _tmpProducer;
            _tmpProducer = _cursor.getString(_cursorIndexOfProducer);
            _result.setProducer(_tmpProducer);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _result.setVersion(_tmpVersion);
            final int _tmpRequestId;
            _tmpRequestId = _cursor.getInt(_cursorIndexOfRequestId);
            _result.setRequestId(_tmpRequestId);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _result.setProgress(_tmpProgress);
            final Long _tmp_1;
            // isNull is checked before getLong so that a stored NULL reaches fromTimestamp as null
            // and does not turn into a numeric timestamp.
            if (_cursor.isNull(_cursorIndexOfAddedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfAddedAt);
            }
            _result.addedAt = Converters.fromTimestamp(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _result.updatedAt = Converters.fromTimestamp(_tmp_2);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once this object is garbage-collected. Until then, the
        // statement stays bound for recomputes.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<BookEntity> getByRequestId(int requestId) {
    // request_id is not the key used by delete and update, and the UPDATE statements above change
    // every row that shares one.
    final String _sql = "SELECT * from book WHERE request_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, requestId);
    return new ComputableLiveData<BookEntity>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected BookEntity compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("book") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover_url");
          final int _cursorIndexOfBookUrl = _cursor.getColumnIndexOrThrow("book_url");
          final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("order_number");
          final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("is_updated");
          final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
          final int _cursorIndexOfPages = _cursor.getColumnIndexOrThrow("total_page");
          final int _cursorIndexOfProducer = _cursor.getColumnIndexOrThrow("producer");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("request_id");
          final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
          final int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("added_at");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
          final BookEntity _result;
          // If several rows share the request_id, the query has no ORDER BY, so which row comes
          // first is not fixed.
          if(_cursor.moveToFirst()) {
            final long _tmpBookId;
            _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
            _result = new BookEntity(_tmpBookId);
            _result.title = _cursor.getString(_cursorIndexOfTitle);
            _result.coverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            _result.bookUrl = _cursor.getString(_cursorIndexOfBookUrl);
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _result.setPosition(_tmpPosition);
            final boolean _tmpUpdated;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUpdated);
            _tmpUpdated = _tmp != 0;
            _result.setUpdated(_tmpUpdated);
            _result.detail = _cursor.getString(_cursorIndexOfDetail);
            final int _tmpPages;
            _tmpPages = _cursor.getInt(_cursorIndexOfPages);
            _result.setPages(_tmpPages);
            final String _tmpProducer;
            _tmpProducer = _cursor.getString(_cursorIndexOfProducer);
            _result.setProducer(_tmpProducer);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _result.setVersion(_tmpVersion);
            final int _tmpRequestId;
            _tmpRequestId = _cursor.getInt(_cursorIndexOfRequestId);
            _result.setRequestId(_tmpRequestId);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _result.setProgress(_tmpProgress);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAddedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfAddedAt);
            }
            _result.addedAt = Converters.fromTimestamp(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _result.updatedAt = Converters.fromTimestamp(_tmp_2);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<BookEntity>> list() {
    // Rows come back in ascending order_number, which is the value set through setPosition.
    final String _sql = "SELECT * from book ORDER BY order_number";
    // There are no parameters, so the query is acquired with zero argument slots and nothing is
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<BookEntity>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<BookEntity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("book") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover_url");
          final int _cursorIndexOfBookUrl = _cursor.getColumnIndexOrThrow("book_url");
          final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("order_number");
          final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("is_updated");
          final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("detail");
          final int _cursorIndexOfPages = _cursor.getColumnIndexOrThrow("total_page");
          final int _cursorIndexOfProducer = _cursor.getColumnIndexOrThrow("producer");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfRequestId = _cursor.getColumnIndexOrThrow("request_id");
          final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
          final int _cursorIndexOfAddedAt = _cursor.getColumnIndexOrThrow("added_at");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("book_id");
          // The list is sized to the row count up front. An empty table yields an empty list,
          // never null.
          final List<BookEntity> _result = new ArrayList<BookEntity>(_cursor.getCount());
          // A fresh cursor sits before the first row, so moveToNext visits every row, starting
          // with the first.
          while(_cursor.moveToNext()) {
            final BookEntity _item;
            final long _tmpBookId;
            _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
            _item = new BookEntity(_tmpBookId);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.coverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            _item.bookUrl = _cursor.getString(_cursorIndexOfBookUrl);
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _item.setPosition(_tmpPosition);
            final boolean _tmpUpdated;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUpdated);
            _tmpUpdated = _tmp != 0;
            _item.setUpdated(_tmpUpdated);
            _item.detail = _cursor.getString(_cursorIndexOfDetail);
            final int _tmpPages;
            _tmpPages = _cursor.getInt(_cursorIndexOfPages);
            _item.setPages(_tmpPages);
            final String _tmpProducer;
            _tmpProducer = _cursor.getString(_cursorIndexOfProducer);
            _item.setProducer(_tmpProducer);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final int _tmpRequestId;
            _tmpRequestId = _cursor.getInt(_cursorIndexOfRequestId);
            _item.setRequestId(_tmpRequestId);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAddedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfAddedAt);
            }
            _item.addedAt = Converters.fromTimestamp(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _item.updatedAt = Converters.fromTimestamp(_tmp_2);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            // Each row becomes a new entity, and the list keeps the cursor order, which is
            // order_number.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Hands the pooled query back when this object is collected, as in the single-row queries.
        _statement.release();
      }
    }.getLiveData();
  }
}
