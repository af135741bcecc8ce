/*
 * Holds an optional listener that dispatch calls with the holder itself and skips when null.
 * dispatch reads it through getListener, so a subclass override decides which listener runs.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public abstract class ListenerHolder {
    public InvalidationCallback listener;

    public abstract void bind(DrawingScope binding);

    public Function1 getListener() {
        return this.listener;
    }

    public void setListener(InvalidationCallback listener) {
        this.listener = listener;
    }

    public final void dispatch() {
        Function1 listener = getListener();
        if (listener != null) {
            listener.invoke(this);
        }
    }
}
