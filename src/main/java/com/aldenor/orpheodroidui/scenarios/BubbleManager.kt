/*
 * Posts tap-to-open notifications on one channel. Each push uses a new id, so earlier
 * notifications stay shown rather than being replaced.
 */
package com.aldenor.orpheodroidui.scenarios

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon

/**
 * Bubbles: notifications whose tap starts the given intent.
 */
class BubbleManager {

    companion object {
        const val CHANNEL_ID = "bubbles"

        @JvmStatic
        val instance = BubbleManager()
    }

    private var nextId = 0

    fun push(context: Context?, text: String, icon: Drawable, intent: Intent) {
        if (context == null) return
        val manager = context.getSystemService(NotificationManager::class.java)
        // Creating an existing channel again does not reset its importance.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT))
        // The icon must be a BitmapDrawable, or the cast fails.
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(Icon.createWithBitmap((icon as BitmapDrawable).bitmap))
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, nextId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        // The same id also serves as the PendingIntent request code, so each notification keeps
        // its own intent.
        manager.notify(nextId++, notification)
    }
}
