/*
 * Exposes child lookup by index, a view's decorated start and end, the start after padding, and
 * the total space.
 */
package unnamed;

import android.view.View;

public interface ViewOrientationHelper {
    View getChildAt(int i);

    int getDecoratedEnd(View view);

    int getDecoratedStart(View view);

    int getStartAfterPadding();

    int getTotalSpace();
}
