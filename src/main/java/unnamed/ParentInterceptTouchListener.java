/*
 * Keeps a view's parent from intercepting touch events while a gesture runs on the view, and lets
 * it intercept again once the gesture ends or is cancelled.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class ParentInterceptTouchListener implements View.OnTouchListener {

  @Override
  public final boolean onTouch(View view, MotionEvent event) {

    switch (event.getAction()) {
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        ViewParent parent = view.getParent();
        if (parent != null) {
          // Gesture over: let the parent intercept again
          parent.requestDisallowInterceptTouchEvent(false);
        }
        break;
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        ViewParent parent1 = view.getParent();
        if (parent1 != null) {
          // Keep the parent from stealing the gesture
          parent1.requestDisallowInterceptTouchEvent(true);
        }
        break;
    }
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    // Other actions leave the parent's setting unchanged.
    return false;
  }
}
