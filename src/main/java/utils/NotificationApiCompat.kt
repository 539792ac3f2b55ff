/*
 * Builds an Android notification through one of two builders: the framework Notification.Builder
 * with a channel on Android O and later, or NotificationCompat.Builder on older releases.
 * Builder.init picks the builder once by SDK_INT, and each setter repeats the same check, so calls
 * always reach the non-null builder. build() registers the channel on O and later, produces the
 * Notification, and wraps it in NotificationApiCompat. That wrapper posts the notification with
 * notify or startForeground. Setters must be called before build(), because the wrapper keeps the
 * notification built at that moment.
 */
package utils

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.zm.libSettings.R

/**
 * Holds the manager and the built Notification taken from a Builder, and posts or withdraws that
 * notification.
 */
class NotificationApiCompat(private val builder: NotificationApiCompat.Builder) {
    companion object {
        private const val TAG = "NotificationApiCompat"

        /**
         * These live in the companion, so each is one process-wide value shared by all instances.
         */
        var contentViews: RemoteViews? = null
        var bigContentViews: RemoteViews? = null
        var headsUpViews: RemoteViews? = null
    }

    private val notificationManager: NotificationManager
    /**
     * Copied from the Builder in init, so setters called on the Builder afterwards don't change
     * it.
     */
    var notification: Notification? = null
        private set
    /**
     * Only one of the two builders is non-null, matching the SDK branch Builder.init took.
     */
    private val frameworkBuilder: Notification.Builder?
    private val compatBuilder: NotificationCompat.Builder?

    class Builder(mContext: Context, manager: NotificationManager, mChannelId: String, channelName: String, smallIcon: Int) {
        val notificationManager: NotificationManager = manager
        private val context = mContext
        private val channelId = mChannelId
        // Created only on O and later, then registered with the manager in build().
        private var channel: NotificationChannel? = null
        // Stays null until build() runs.
        var notification: Notification? = null
        var frameworkBuilder: Notification.Builder?
        var compatBuilder: NotificationCompat.Builder?

        private fun createCompatBuilder(context: Context): NotificationCompat.Builder {
            // Uses the constructor without a channel id, since notifications before O have no
            // channels.
            return NotificationCompat.Builder(context)
        }

        // The two-argument constructor exists only from O, so it is called only inside the SDK
        // check.
        @TargetApi(Build.VERSION_CODES.O)
        private fun createFrameworkBuilder(context: Context, channelId: String): Notification.Builder {
            return Notification.Builder(context, channelId)
        }

        // The small icon is set here because the system rejects a notification posted without one.
        init {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later, IMPORTANCE_DEFAULT fixes how the channel alerts, so setPriority
                // only has an effect on older releases.
                channel = NotificationChannel(mChannelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)

                frameworkBuilder = createFrameworkBuilder(context, mChannelId)
                frameworkBuilder?.setSmallIcon(smallIcon)
                compatBuilder = null
            } else {

                compatBuilder = createCompatBuilder(context)
                compatBuilder?.setSmallIcon(smallIcon)
                frameworkBuilder = null
            }
        }

        fun setContentText(text: CharSequence): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setContentText(text)
            else
                compatBuilder?.setContentText(text)
            return this
        }

        fun setTicker(tickerText: CharSequence): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setTicker(tickerText)
            else
                compatBuilder?.setTicker(tickerText)
            return this
        }

        fun setLargeIcon(icon: Bitmap): Builder {
            // The icon is applied only when ROMUtil.isMiui() is true. Otherwise the call changes
            // nothing and still returns this for chaining.
            if (ROMUtil.isMiui()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    frameworkBuilder?.setLargeIcon(icon)
                else
                    compatBuilder?.setLargeIcon(icon)
            }
            return this
        }

        fun setServiceCategory(): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setCategory(Notification.CATEGORY_SERVICE)
            else
                compatBuilder?.setCategory(NotificationCompat.CATEGORY_SERVICE)
            return this
        }

        fun build(): NotificationApiCompat {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel has to be registered before anything is posted on it, or O and later
                // won't show the notification.
                channel?.let { notificationManager.createNotificationChannel(it) }
                notification = frameworkBuilder?.build()
            } else notification = compatBuilder?.build()

            // The wrapper copies the fields as they are now, so after further setters build() must
            // be called again.
            return NotificationApiCompat(this)
        }

        fun setWhen(w: Long): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setWhen(w)
            else
                compatBuilder?.setWhen(w)
            return this
        }

        fun setAutoCancel(autoCancel: Boolean): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setAutoCancel(autoCancel)
            else
                compatBuilder?.setAutoCancel(autoCancel)
            return this
        }

        fun setMediaStyle(): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                // The style depends on the release: MediaStyle on O and later, BigPictureStyle
                // before O.
                frameworkBuilder?.setStyle(Notification.MediaStyle())
            else
                compatBuilder?.setStyle(NotificationCompat.BigPictureStyle())
            return this
        }

        fun setContentIntent(intent: PendingIntent): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setContentIntent(intent)
            else
                compatBuilder?.setContentIntent(intent)
            return this
        }

        fun setOngoing(ongoing: Boolean): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setOngoing(ongoing)
            else
                compatBuilder?.setOngoing(ongoing)
            return this
        }

        fun setPriority(pri: Int): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setPriority(pri)
            else
                compatBuilder?.setPriority(pri)
            return this
        }

        fun setColorPrimary(): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                // Reads the library's colorPrimary through Resources.getColor(int), which takes no
                // theme.
                frameworkBuilder?.setColor(context.resources.getColor(R.color.colorPrimary))
            else
                compatBuilder?.setColor(context.resources.getColor(R.color.colorPrimary))
            return this
        }

        // For example, max 100 and progress 40 show a bar 40% full. With indeterminate set to
        // true, both numbers are ignored.
        fun setProgress(max: Int, progress: Int, indeterminate: Boolean): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setProgress(max, progress, indeterminate)
            else
                compatBuilder?.setProgress(max, progress, indeterminate)
            return this
        }

        fun setContentTitle(title: CharSequence): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setContentTitle(title)
            else
                compatBuilder?.setContentTitle(title)
            return this
        }

        fun setOnlyAlertOnce(onlyAlertOnce: Boolean): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                frameworkBuilder?.setOnlyAlertOnce(onlyAlertOnce)
            else
                compatBuilder?.setOnlyAlertOnce(onlyAlertOnce)
            return this
        }

    }

    /**
     * The copied notification is non-null only after build() has run, and build() is the code that
     * constructs this object.
     */
    init {
        this.notificationManager = builder.notificationManager
        notification = builder.notification
        frameworkBuilder = builder.frameworkBuilder
        compatBuilder = builder.compatBuilder
    }

    fun startForeground(service: Service, id: Int) {
        // Posts the stored notification under id. Android requires a non-zero id here.
        service.startForeground(id, notification)
    }

    fun notify(id: Int) {
        // Posting again with the same id replaces the notification already shown.
        notificationManager.notify(id, notification)
    }

    fun stopForeground(service: Service) {
        // Passing true also removes the notification that startForeground posted.
        service.stopForeground(true)
    }


}
