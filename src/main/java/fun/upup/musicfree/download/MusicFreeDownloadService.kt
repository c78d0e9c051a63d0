/*
 * Any start intent without the STOP action promotes the service to the foreground with a
 * low-priority ongoing notification on the musicfree_download channel. On Android 8+ the channel
 * must exist before that notification can appear, which is what ensureChannel sets up. Other code
 * drives the service only through the companion: startDownloadService launches it and
 * stopDownloadService sends STOP. When the system reports a foreground timeout, DownloadEngine
 * receives a callback that removes the notification and stops the service.
 */
package `fun`.upup.musicfree.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

/**
 * 下载进行期间以前台服务运行，并显示常驻通知。
 */
class MusicFreeDownloadService : Service() {

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onTimeout(startId: Int, fgsType: Int) {
    // The engine decides when to run the callback; once it runs, it drops the notification and
    // stops the service.
    DownloadEngine.onServiceTimeout { stopAndDismiss(this) }
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    if (intent?.action == "fun.upup.musicfree.download.STOP") {
      // stopSelfResult stops the service only when startId is the latest start, so a newer start
      // request keeps it alive.
      stopSelfResult(startId)
      return START_NOT_STICKY
    }
    // startForegroundService obliges the service to call startForeground soon after, so every
    // non-STOP start reaches it.
    val notification = buildNotification(this)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // From Android Q on, startForeground takes an explicit service type, and this call passes
      // data sync.
      startForeground(19782, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    } else {
      startForeground(19782, notification)
    }
    return START_NOT_STICKY
  }

  companion object {
    fun ensureChannel(context: Context) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel is created only when missing, so repeated calls are harmless, and a null
        // NotificationManager skips creation.
        context.getSystemService(NotificationManager::class.java)
          ?.also { if (it.getNotificationChannel("musicfree_download") == null) {
            it.createNotificationChannel(
              NotificationChannel("musicfree_download", "MusicFree", NotificationManager.IMPORTANCE_LOW)
            )
          } }
      }
    }

    fun startDownloadService(context: Context) {
      val intent = Intent(context, MusicFreeDownloadService::class.java)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
      } else {
        context.startService(intent)
      }
    }

    fun stopDownloadService(context: Context) {
      val intent = Intent(context, MusicFreeDownloadService::class.java)
        .setAction("fun.upup.musicfree.download.STOP")
      try {
        // A plain startService delivers STOP, and any exception it throws, for example under
        // background start limits, is ignored.
        context.startService(intent)
      } catch (_: Exception) {}
    }

    private fun buildNotification(context: Context): Notification =
      NotificationCompat.Builder(context, "musicfree_download")
        .setContentTitle("MusicFree")
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setOngoing(true)
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .build()

    private fun stopAndDismiss(service: MusicFreeDownloadService) {
      // STOP_FOREGROUND_REMOVE also dismisses the ongoing notification before the service stops
      // itself.
      service.stopForeground(STOP_FOREGROUND_REMOVE)
      service.stopSelf()
    }
  }
}
