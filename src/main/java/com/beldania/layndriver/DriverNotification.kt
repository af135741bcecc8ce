package com.beldania.layndriver

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** A driver notification's extras, as DriverActivity.parseNotification reads them. */
data class DriverNotification(
    val type: String,
    val bookingId: String?,
    val chatId: String?,
    val status: String?,
    val driverUid: String?,
    val driverName: String?,
    val requesterUid: String?,
    val requesterName: String?,
    val otherUserUid: String?,
    val otherUserName: String?,
)

/** DriverActivity's content: the notification it was opened with, if any. */
@Composable
fun DriverNotificationScreen(notification: DriverNotification?) {
    Column(Modifier.padding(24.dp)) {
        if (notification == null) {
            Text(stringResource(R.string.driver_notification_none))
            return@Column
        }
        Text(notification.type, style = MaterialTheme.typography.titleMedium)
        notification.otherUserName?.let { Text(it) }
        notification.chatId?.let { Text(stringResource(R.string.driver_notification_chat, it)) }
        notification.bookingId?.let { Text(stringResource(R.string.driver_notification_booking, it)) }
    }
}
