/*
 * On each broadcast, the title, description, templateId, view and type string extras and the
 * notificationId int, 0 when absent, are handed to showNotification on a SyncManager built from
 * the receiving context.
 */
package com.daldadex.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import sync.SyncManager

class NotificationPublisher : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val title = intent.getStringExtra("title")
        val description = intent.getStringExtra("description")
        val templateId = intent.getStringExtra("templateId")
        val view = intent.getStringExtra("view")
        val type = intent.getStringExtra("type")
        val notificationId = intent.getIntExtra("notificationId", 0)
        val syncManager = SyncManager(context)
        syncManager.showNotification(title,description,templateId,notificationId,view,type)
    }
}
