/*
 * Paints a vector image through a VectorRenderer, keeping the alpha and color filter handed to the
 * Painter apply hooks and reporting the intrinsic size held in observable state. onDraw uses the
 * explicit color filter or falls back to the renderer's intrinsic one, mirrors the canvas for
 * right-to-left layouts when enabled, and then reads the invalidation state. The renderer's
 * invalidate callback, set in the constructor, links the renderer back to this painter.
 */
package unnamed;

import kotlin.Unit;

public final class DrawablePainter extends Painter {
    /**
     * The packed size starts at 0 until something writes a real size.
     */
    public final BusyFlag size = SnapshotStates.mutableStateOf(new PackedSize(0L));
    public final BusyFlag mirrorInRtl = SnapshotStates.mutableStateOf(Boolean.FALSE);
    public final VectorRenderer renderer;
    public final BusyFlag invalidation;
    public float alpha;
    public ColorFilter colorFilter;

    public DrawablePainter(VectorGroup vectorGroup) {
        VectorRenderer vectorRenderer = new VectorRenderer(vectorGroup);
        vectorRenderer.invalidateCallback = new PainterLambda(this, 20);
        this.renderer = vectorRenderer;
        MutationPolicy policy = MutationPolicy.NEVER_EQUAL;
        // NEVER_EQUAL makes every write count as a change, even when Unit is written again, so
        // each write notifies readers.
        this.invalidation = new BusyFlag(Unit.INSTANCE, policy);
        this.alpha = 1.0f;
    }

    @Override
    public final boolean applyAlpha(float f) {
        this.alpha = f;
        // Returning true reports that the painter applies alpha itself.
        return true;
    }

    @Override
    public final boolean applyColorFilter(ColorFilter filter) {
        this.colorFilter = filter;
        return true;
    }

    @Override
    public final long getIntrinsicSize_NH_jbRc() {
        return ((PackedSize) this.size.getValue()).packedValue;
    }

    @Override
    public final void onDraw(DrawScope scope) {
        ColorFilter filter = this.colorFilter;
        VectorRenderer vectorRenderer = this.renderer;
        if (filter == null) {
            filter = (ColorFilter) vectorRenderer.intrinsicColorFilter.getValue();
        }
        if ((Boolean) this.mirrorInRtl.getValue() && scope.getLayoutDirection() == LayoutDirection.Rtl) {
            // Mirror horizontally around the center for right-to-left layouts
            long center = scope.getCenter();
            CanvasDrawContext drawContext = scope.getDrawContext();
            long previousSize = drawContext.getSize();
            drawContext.getCanvas().save();
            try {
                ((DrawTransform) drawContext.transform).scale(-1.0f, 1.0f, center);
                vectorRenderer.draw(scope, this.alpha, filter);
            } finally {
                // Restoring in finally undoes the scale and resets the size even if drawing
                // throws.
                DrawHelpers.restoreCanvas(drawContext, previousSize);
            }
        } else {
            vectorRenderer.draw(scope, this.alpha, filter);
        }
        // Reading the invalidation state during draw registers it as read by this draw.
        this.invalidation.getValue();
    }
}
