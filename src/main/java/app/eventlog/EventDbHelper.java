/*
 * Creates and opens the SQLite file that holds events in a two-column table keyed by date, and
 * turns the cursor's current row into an EventLog.
 */
package app.eventlog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class EventDbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "events";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_MESSAGE = "message";

    public static final String[] COLUMNS = new String[] {COLUMN_DATE, COLUMN_MESSAGE};

    public EventDbHelper(@Nullable Context context) {
        super(context, "Console.Events", null, 1);
    }

    /**
     * Columns are looked up by name, so any projection order works; the cursor must already be
     * positioned on a row.
     */
    public static EventLog transform(@NonNull Cursor cursor) {
      return new EventLog(
          cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)),
          cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE))
      );
    }
    
    /**
     * Date is the integer primary key, so two events in the same millisecond collide;
     * EventDatabase.insert ignores the conflict and keeps the first.
     */
    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        //language=RoomSql
        String createSql = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_DATE + " integer primary key, " +
            COLUMN_MESSAGE + " text" +
        ");";

        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {}
  }
