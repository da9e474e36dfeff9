package repository;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.fenretec.camera.models.GalleryItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of CacheRepository. Each write runs in its own transaction, and rows come
 * back as GalleryItem.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheRepository_Impl implements CacheRepository {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<GalleryItem> __insertionAdapterOfGalleryItem;

    private final EntityDeletionOrUpdateAdapter<GalleryItem> __deletionAdapterOfGalleryItem;

    private final SharedSQLiteStatement __preparedStmtOfClear;

    public CacheRepository_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGalleryItem = new EntityInsertionAdapter<GalleryItem>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `galleriesItems` (`idPhone`,`name`,`typeData`,`typeRecord`,`date`,`duration`,`imageData`,`group`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GalleryItem value) {
                // Placeholders 1 to 9 follow the column list order above; the `group` column is
                // filled from getNameGroup.
                bindString(stmt, 1, value.getIdPhone());
                bindString(stmt, 2, value.getName());
                bindInt(stmt, 3, value.getTypeData());
                bindInt(stmt, 4, value.getTypeRecord());
                bindString(stmt, 5, value.getDate());
                bindString(stmt, 6, value.getDuration());
                bindString(stmt, 7, value.getImageData());
                bindString(stmt, 8, value.getNameGroup());
                // The id goes last, into the nullif placeholder.
                stmt.bindLong(9, value.getId());
            }
        };
        this.__deletionAdapterOfGalleryItem = new EntityDeletionOrUpdateAdapter<GalleryItem>(__db) {
            @Override
            public String createQuery() {
                // Only the id matters. An id with no row deletes nothing and does not throw.
                return "DELETE FROM `galleriesItems` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GalleryItem value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // One statement is shared across calls and handed out by acquire and release in clear.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM galleriesItems";
            }
        };
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        // Null fields become SQL NULL, because bindString and bindLong do not take null.
        if (value == null) stmt.bindNull(index); else stmt.bindString(index, value);
    }

    private static void bindInt(SupportSQLiteStatement stmt, int index, Integer value) {
        if (value == null) stmt.bindNull(index); else stmt.bindLong(index, value);
    }

    @Override
    public long insert(final GalleryItem item) {
        // Blocking DAO call: it must not run inside a suspending Room transaction on this thread.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfGalleryItem.insertAndReturnId(item);
            // Without this mark, endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final GalleryItem item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfGalleryItem.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after endTransaction, so it goes
        // back even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public List<GalleryItem> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM galleriesItems", 0);
        __db.assertNotSuspendingTransaction();
        // Runs with no cancellation signal and outside any transaction.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIdPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "idPhone");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTypeData = CursorUtil.getColumnIndexOrThrow(_cursor, "typeData");
            final int _cursorIndexOfTypeRecord = CursorUtil.getColumnIndexOrThrow(_cursor, "typeRecord");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfImageData = CursorUtil.getColumnIndexOrThrow(_cursor, "imageData");
            // The `group` column maps to the nameGroup property.
            final int _cursorIndexOfNameGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // An empty table gives an empty list, never null.
            final List<GalleryItem> _result = new ArrayList<GalleryItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Nullable columns are read as null rather than 0 or an empty string. The id is
                // not a constructor argument.
                final GalleryItem _item = new GalleryItem(
                        _cursor.isNull(_cursorIndexOfIdPhone) ? null : _cursor.getString(_cursorIndexOfIdPhone),
                        _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                        _cursor.isNull(_cursorIndexOfTypeData) ? null : _cursor.getInt(_cursorIndexOfTypeData),
                        _cursor.isNull(_cursorIndexOfTypeRecord) ? null : _cursor.getInt(_cursorIndexOfTypeRecord),
                        _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate),
                        _cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getString(_cursorIndexOfDuration),
                        _cursor.isNull(_cursorIndexOfImageData) ? null : _cursor.getString(_cursorIndexOfImageData),
                        _cursor.isNull(_cursorIndexOfNameGroup) ? null : _cursor.getString(_cursorIndexOfNameGroup));
                // The id is set after construction, from the `id` column.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if getColumnIndexOrThrow throws on
            // a missing column.
            _cursor.close();
            _statement.release();
        }
    }
}
