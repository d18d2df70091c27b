package app.eventlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Wrapper around the SQLite database used to store event logs.
 */

public final class EventDatabase implements Closeable {

  public final EventDbHelper dbHelper;
  public SQLiteDatabase database;

  public EventDatabase(@NonNull Context context) {
    dbHelper = new EventDbHelper(context);

    database = dbHelper.getWritableDatabase();
  }

  /**
   * Inserts an event log into the database.
   *
   * @param date        the date of the event to be logged
   * @param message     the description of the event to be logged
   *
   */

  public void insert(long date, @NonNull String message) {
    ContentValues values = new ContentValues();
    values.put(EventDbHelper.COLUMN_DATE, date);
    values.put(EventDbHelper.COLUMN_MESSAGE, message);

    if (database != null) {
      // Date is the primary key, so a second event in the same millisecond is silently dropped
      // rather than failing.
      database.insertWithOnConflict(
          EventDbHelper.TABLE_NAME,
          null,
          values,
          SQLiteDatabase.CONFLICT_IGNORE
      );
    }

    int count = 0;
    Cursor cursor = database == null
        ? null 
        : database.rawQuery("SELECT COUNT (*) FROM " + EventDbHelper.TABLE_NAME, null);

    if (cursor != null) {
      //noinspection TryFinallyCanBeTryWithResources
      try {
        // COUNT(*) always yields one row; the check only guards moveToFirst on an empty cursor.
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          count = cursor.getInt(0);
        }
      } finally {
        cursor.close();
      }
    }

    // The table is capped at 1024 rows; with 1030 rows after an insert, limit is 6 and the six
    // oldest dates are deleted.
    if (count > 1024) {
      // remove the oldest items beyond the limit
      int limit = count - 1024;

      if (database != null) {
        //language=RoomSql
        String sql = String.format(
            Locale.US,
            "DELETE FROM events WHERE date IN (SELECT date FROM events ORDER BY date ASC LIMIT %d);",
            limit
        );
  
        database.execSQL(sql);
      }
    }
  }

  /**
   * Obtains event logs from the database ordered by date.
   *
   * @param ascending    if true, events will be returned with oldest ones first,
   *                     otherwise newest ones are returned first
   *
   * @return             the event logs from the database or an empty list if none are available
   */

  @NonNull

  public List<EventLog> getEvents(boolean ascending) {
    String orderBy = ascending
        ? EventDbHelper.COLUMN_DATE + " ASC"
        : EventDbHelper.COLUMN_DATE + " DESC";

    Cursor cursor = database == null
        ? null
        : database.query(EventDbHelper.TABLE_NAME, EventDbHelper.COLUMNS,
        null, new String[0], null, null, orderBy);

    List<EventLog> events = null;

    if (cursor != null) {
      //noinspection TryFinallyCanBeTryWithResources
      try {
        // The sequence ends when CursorIterator returns null after the last row, so the cursor
        // must stay open until toList finishes.
        Sequence<Cursor> cursorSequence = SequencesKt.generateSequence(
            new CursorIterator(cursor)
        );

        // constrainOnce makes a second iteration throw, since the cursor cannot be rewound by the
        // sequence.
        Sequence<EventLog> items = SequencesKt.map(
          SequencesKt.constrainOnce(cursorSequence), EventMapper.INSTANCE
        );

        events = SequencesKt.toList(items);
      } finally {
        cursor.close();
      }
    }

    return events == null ? Collections.emptyList() : events;
  }

  @Override
  public void close() {
    // Closing the helper closes the shared database; nulling the field makes later insert and
    // getEvents calls do nothing.
    if (database != null && database.isOpen()) {
      dbHelper.close();
      database = null;
    }
  }
}
