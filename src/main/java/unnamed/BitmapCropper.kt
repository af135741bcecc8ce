package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import kotlin.math.roundToInt

class BitmapCropper(
    private val scale: Float,
    private val offsetX: Float,
    private val offsetY: Float,
    private val source: Bitmap,
) {
    fun crop(): Bitmap {
        val outputSize = 1024
        val output = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // Black shows wherever the placed source does not cover the square.
        canvas.drawColor(android.graphics.Color.BLACK)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        // Scales below 1 are treated as 1, so factor never exceeds outputSize.
        val clampedScale = if (scale < 1f) 1f else scale
        val factor = outputSize.toFloat() / clampedScale

        // The source's longer side is one unit, so at scale 1 with no offset the whole photo
        // fits the square. Example: scale 2 gives factor 512; offsetX 0.5 then puts the left edge
        // at -256, outside the canvas.
        val unit = maxOf(source.width, source.height).toFloat()
        val left = (-offsetX * factor).roundToInt()
        val top = (-offsetY * factor).roundToInt()
        val right = ((source.width / unit - offsetX) * factor).roundToInt()
        val bottom = ((source.height / unit - offsetY) * factor).roundToInt()
        canvas.drawBitmap(source, null, Rect(left, top, right, bottom), paint)
        return BitmapCompressor.compress(output, 1_000_000)
    }
}
