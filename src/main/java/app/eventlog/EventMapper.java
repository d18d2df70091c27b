/*
 * Adapts EventDbHelper.transform to a Kotlin one-argument function, so EventDatabase's cursor
 * sequence can map each row to an EventLog.
 */
package app.eventlog;

import android.database.Cursor;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EventMapper extends Lambda<EventLog> implements Function1<Cursor, EventLog> {
  public static final EventMapper INSTANCE = new EventMapper();

  @Override
  @NonNull
  public EventLog invoke(Cursor it) {
    return EventDbHelper.transform(it);
  }

  public EventMapper() {
    super(1);
  }
}
