package fr.calrevio.reminder

import analytics.AnalyticsHolder
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.analytics.FirebaseAnalytics
import eventlog.EventLog
import fr.calrevio.player.R

class ReminderWorker(appContext: Context, workerParams: WorkerParameters)
  : Worker(appContext, workerParams) {

  override fun doWork(): Result {
    val context = applicationContext
    EventLog.log(context, "ReminderWorker - doWork")
    val sp = context.getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE)
    // With no stored next turn there is nothing to announce, so the work reports failure and posts
    // no notification.
    val nextTurn = sp.getString("NvS.NextTurn", null) ?: return Result.failure()
    // doWork runs off the main thread; the notification is built on the main thread, so success is
    // returned before it is shown.
    Handler(Looper.getMainLooper()).post { createAndShowNotification(context, nextTurn) }
    AnalyticsHolder.wrapper?.let {
      (it.firebaseAnalytics as FirebaseAnalytics).a("reminder_display", null)
    }
    return Result.success()
  }

  companion object {
    @JvmStatic
    fun createNotificationChannel2(context: Context) {
      // Notification channels exist only from API 26; on older versions this does nothing. The
      // channel id must match the one used when posting.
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
