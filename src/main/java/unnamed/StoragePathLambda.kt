/*
 * One helper returns producePath's result normalised, or logs a warning and returns null when that
 * path is relative. The other removes the current path from the shared activePaths while holding
 * activePathsLock.
 */
package unnamed

import okio.Path
import okio.Path.Companion.toPath

internal fun FileStorage.canonicalPathProducer(): () -> Path? = {
    val path = producePath()
    if (path.isAbsolute) {
        // normalize = true collapses . and .. segments.
        path.toString().toPath(normalize = true)
    } else {
        Log2.warn(
            "OkioStorage requires absolute paths, but did not get an absolute path from producePath = ",
            producePath,
            ", instead got ",
            path,
        )
        null
    }
}

internal fun FileStorage.pathReleaser(): () -> Unit = {
    synchronized(FileStorage.activePathsLock) {
        FileStorage.activePaths.remove(pathFlow.value.toString())
    }
}
