package com.beldania.laynfleet.core.model

/** Remote app configuration: maintenance switch, minimum versions and store links. */
data class AppConfig(
    val maintenanceMode: Boolean = false,
    val maintenanceMessage: String = "",
    val minVersionAndroid: String = "",
    val minVersionWeb: String = "",
    val storeUrlPlay: String = "",
    val storeUrlWeb: String = "",
) {
    /**
     * True when [currentVersion] is lower than the minimum version set for [platform], compared
     * by semantic-version precedence. A blank minimum or a blank current version never requires
     * an upgrade.
     */
    fun requiresUpgrade(currentVersion: String, platform: Platform): Boolean {
        val minimum = when (platform) {
            Platform.ANDROID -> minVersionAndroid
            Platform.WEB -> minVersionWeb
        }
        if (minimum.isBlank() || currentVersion.isBlank()) return false
        return compareVersions(currentVersion, minimum) < 0
    }
}

/**
 * Compares two versions such as "1.4.2", "v1.4", "1.5.0-beta.2+77" or "2.0.1 (41)". Missing
 * numeric parts count as 0, build metadata is ignored, and a pre-release ranks below the same
 * release.
 */
private fun compareVersions(a: String, b: String): Int {
    val left = ParsedVersion.parse(a)
    val right = ParsedVersion.parse(b)
    for (i in 0 until maxOf(left.core.size, right.core.size)) {
        val cmp = left.core.getOrElse(i) { 0L }.compareTo(right.core.getOrElse(i) { 0L })
        if (cmp != 0) return cmp
    }
    return comparePreRelease(left.preRelease, right.preRelease)
}

private class ParsedVersion(val core: List<Long>, val preRelease: List<String>) {
    companion object {
        fun parse(raw: String): ParsedVersion {
            val text = raw.trim().removePrefix("v").removePrefix("V")
                .substringBefore(' ')
                .substringBefore('+')
            val coreText = text.substringBefore('-')
            val preText = if ('-' in text) text.substringAfter('-') else ""
            // Each part keeps its leading digits only, so "3rc1" reads as 3.
            val core = coreText.split('.').map { part ->
                part.takeWhile { it.isDigit() }.toLongOrNull() ?: 0L
            }
            val pre = if (preText.isEmpty()) emptyList() else preText.split('.')
            return ParsedVersion(core, pre)
        }
    }
}

private fun comparePreRelease(a: List<String>, b: List<String>): Int {
    // A release outranks any pre-release of the same core version.
    if (a.isEmpty() && b.isEmpty()) return 0
    if (a.isEmpty()) return 1
    if (b.isEmpty()) return -1
    for (i in 0 until minOf(a.size, b.size)) {
        val x = a[i]
        val y = b[i]
        val xNum = x.toLongOrNull()
        val yNum = y.toLongOrNull()
        val cmp = when {
            xNum != null && yNum != null -> xNum.compareTo(yNum)
            xNum != null -> -1
            yNum != null -> 1
            else -> x.compareTo(y)
        }
        if (cmp != 0) return cmp
    }
    return a.size.compareTo(b.size)
}
