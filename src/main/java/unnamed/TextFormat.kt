package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** True for the address a rider's app writes when the pickup or drop-off is their GPS position. */
fun isCurrentLocationAddress(address: String): Boolean = address.trim().equals("Current location", ignoreCase = true)

/** A booking's scheduled time for display, or null when it has none. */
fun formatScheduledTime(millis: Long?): String? =
    millis?.let { SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(Date(it)) }
