/*
 * Implements the event store by opening a fresh EventDatabase for each call, running one read,
 * insert or delete, and closing it in a finally block. Listeners live in one static list shared by
 * every instance. log and clear notify them only after the database is closed, and only if the
 * operation did not throw.
 */
package app.eventlog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * Store for the event logs. The underlying persistence system uses SQLite.
 */
public final class EventLogRepositoryImpl implements EventLogRepository {
  
  public static final EventLogRepositoryImpl INSTANCE = new EventLogRepositoryImpl();

  /**
   * Copy-on-write lets a listener add or remove listeners during a notification loop without a
   * ConcurrentModificationException, because each loop walks a snapshot.
   */
  public static final List<Listener> listeners = new CopyOnWriteArrayList<>();

  @NonNull
  @Override
  public List<EventLog> getEvents(@NonNull Context context, boolean ascending) {
    EventDatabase eventDatabase = new EventDatabase(context);

    List<EventLog> list;
    //noinspection TryFinallyCanBeTryWithResources
    try {
      list = eventDatabase.getEvents(ascending);
    } finally {
      eventDatabase.close();
    }

    return list;
  }

  /**
   * Stores a message with the current time and notifies the listeners.
   *
   * @param context     the context
   * @param message     the message to be stored
   */
  public void log(@NonNull Context context, @NonNull String message) {
    EventDatabase eventDatabase = new EventDatabase(context);
    //noinspection TryFinallyCanBeTryWithResources
    try {
      // The key is the wall clock at insert time, so a second log within the same millisecond is
      // silently dropped by the conflict rule.
      eventDatabase.insert(System.currentTimeMillis(), message);
    } finally {
      eventDatabase.close();
    }

    for (Listener listener : listeners) {
      listener.onLogged(context);
    }
  }

  @Override
  public void clear(@NonNull Context context) {
    EventDatabase eventDatabase = new EventDatabase(context);
    //noinspection TryFinallyCanBeTryWithResources
    try {
      SQLiteDatabase database = eventDatabase.database;
      if (database != null) {
        database.delete(EventDbHelper.TABLE_NAME, null, null);
      }
    } finally {
      eventDatabase.close();
    }

    for (Listener listener : listeners) {
      listener.onCleared(context);
    }
  }

  @Override
  public void addListener(@NonNull Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(@NonNull Listener listener) {
    listeners.remove(listener);
  }
}
