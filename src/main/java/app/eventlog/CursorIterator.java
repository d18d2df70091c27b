/*
 * Supplies a cursor-advancing function for generateSequence: each call steps the cursor and
 * returns it, or null when rows run out, ending the sequence.
 */
package app.eventlog;

import android.database.Cursor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CursorIterator extends Lambda<Cursor> implements Function0<Cursor> {
  public final Cursor cursor;

  @Override
  public Cursor invoke() {
    return cursor.moveToNext()
        ? this.cursor
        : null;
  }

  public CursorIterator(Cursor cursor) {
    super(0);
    this.cursor = cursor;
  }
}
