// Stand-in for the news push server, which can't be had here: it delivers the push to this device as a
// notification that opens the news in DetailActivity.
package push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.ixsarex.ui.detail.DetailActivity
import app.ixsarex.ui.detail.DetailActivityArgs

object PushServer {

    fun push(context: Context, url: String, title: String) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel("news", "新聞推送", NotificationManager.IMPORTANCE_DEFAULT))
        val open = Intent(context, DetailActivity::class.java).putExtras(DetailActivityArgs(url).toBundle())
        manager.notify(
            url.hashCode(), Notification.Builder(context, "news")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(url)
                .setContentIntent(PendingIntent.getActivity(context, url.hashCode(), open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build()
        )
    }
}
