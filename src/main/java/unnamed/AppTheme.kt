package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LaynTeal = Color(0xFF00695C)

/** The app's Material theme; [darkTheme] picks the dark colour scheme. */
@Composable
fun AppTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    val colors = if (darkTheme) {
        darkColorScheme(primary = Color(0xFF4DB6AC))
    } else {
        lightColorScheme(primary = LaynTeal)
    }
    MaterialTheme(colorScheme = colors, content = content)
}
