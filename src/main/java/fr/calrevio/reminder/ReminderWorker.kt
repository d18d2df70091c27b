/*
 * Runs as background work that shows a reminder notification with the stored next-turn text and
 * records an analytics event. doWork reads the value, posts the notification to the main thread
 * and returns. createNotificationChannel sets up the channel that the notification uses on API 26
 * and later.
 */
package fr.calrevio.reminder

import analytics.AnalyticsHolder
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.eventlog.EventLogRepositoryImpl
import fr.calrevio.player.MainActivity
import fr.calrevio.player.R

class ReminderWorker(appContext: Context, workerParams: WorkerParameters)
  : Worker(appContext, workerParams) {

  override fun doWork(): Result {
    val context = applicationContext
    EventLogRepositoryImpl.INSTANCE.log(context, "ReminderWorker - doWork")
    val sp = context.getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE)
    // With no stored value the work fails and nothing is shown.
    val nextTurn = sp.getString("NvS.NextTurn", null) ?: return Result.failure()
    // The notification is posted asynchronously, so success can be returned before it appears.
    Handler(Looper.getMainLooper()).post { createAndShowNotification(context, nextTurn) }
    AnalyticsHolder.wrapper?.let {
      it.analytics.logEvent("reminder_display", null)
    }
    return Result.success()
  }

  /**
   * Posts notification 100, which MainActivity removes on resume; a tap opens MainActivity for a
   * forced login with the saved credentials.
   */
  private fun createAndShowNotification(context: Context, nextTurn: String) {
    val intent = Intent(context, MainActivity::class.java).setAction("fr.calrevio.player.FORCE_LOGIN")
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across reminders, and
    // FLAG_IMMUTABLE stops the receiving side from altering it.
    val pendingIntent = PendingIntent.getActivity(context, 0, intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    // This channel id must match the one in createNotificationChannel, or the notification is not
    // shown on API 26 and later.
    val notification = NotificationCompat.Builder(context, "NVS.Reminder")
      .setSmallIcon(R.drawable.ic_notification)
      .setContentTitle(context.getString(R.string.reminder_notification_title))
      .setContentText(context.getString(R.string.reminder_notification_text, nextTurn))
      .setContentIntent(pendingIntent)
      .setAutoCancel(true)
      .build()
    NotificationManagerCompat.from(context).notify(100, notification)
  }

  companion object {
    @JvmStatic
    fun createNotificationChannel(context: Context) {
      // Channels exist only from API 26, so older versions skip this setup.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val name = context.getString(R.string.reminder_channel_name)
        val description = context.getString(R.string.reminder_channel_description)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel("NVS.Reminder", name, importance)
        channel.setDescription(description)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
      }
    }
  }

}
