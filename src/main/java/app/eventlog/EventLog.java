/*
 * Immutable value holding one logged event's timestamp and message, with equality over both fields
 * so lists read back from the database compare by content.
 */
package app.eventlog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Represents an event.
 */

public final class EventLog {

  /** the date of the event, in milliseconds from epoch */
  public final long date;

  /** the message representing the event */
  @NonNull public final String message;

  public EventLog(long date, @NonNull String message) {
    this.date = date;
    this.message = message;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (!(o instanceof EventLog)) return false;

    EventLog eventLog = (EventLog) o;

    if (date != eventLog.date) return false;
    return Objects.equals(message, eventLog.message);
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit date into an int by XORing its high and low halves, then mixes in the
    // message hash.
    int result = (int) (date ^ (date >>> 32));
    result = 31 * result + message.hashCode();
    return result;
  }

  @NonNull
  @Override
  public String toString() {
      return "EventLog(date=" + date + ", message=" + message + ')';
  }
}
