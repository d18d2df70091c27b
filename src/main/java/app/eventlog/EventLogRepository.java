package app.eventlog;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Store for the event logs. The underlying persistence system uses SQLite.
 */

public interface EventLogRepository {
  
  /**
   * Retrieves the logged events for the given context
   *
   * @param context     the context
   *
   * @return            the events logged
   */

  @NonNull
  List<EventLog> getEvents(@NonNull Context context, boolean ascending);

  /**
   * Removes all events for the given context
   *
   * @param context     the context
   *
   */

  void clear(@NonNull Context context);

  /**
   * Adds an event listener
   *
   * @param listener    the event listener
   */

  void addListener(@NonNull Listener listener);

  /**
   * Removes an event listener
   *
   * @param listener    the event listener
   */

  void removeListener(@NonNull Listener listener);

  /**
   *
   * Event listener
   *
   */

  interface Listener {

    /**
     * Callback for when a new event was logged for the given app
     *
     * @param context   the application context
     */

    void onLogged(@NonNull Context context);

    /**
     * Callback for when all events have been cleared for the given app
     *
     * @param context   the application context
     */

    void onCleared(@NonNull Context context);
  }
}
