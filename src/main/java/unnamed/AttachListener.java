/*
 * Reports attachment to a callback: on attach it passes a handle created once in the constructor,
 * and on detach it passes null, so the callback can tell the two apart.
 */
package unnamed;

public final class AttachListener extends ModifierNode {
    public ValueCallback callback;
    public final NodeLambda attachHandle;

    public AttachListener(ValueCallback callback) {
        this.callback = callback;
        this.attachHandle = new NodeLambda(this, 7);
    }

    @Override
    public final void onAttach() {
        this.callback.invoke(this.attachHandle);
    }

    @Override
    public final void onDetach() {
        this.callback.invoke(null);
    }
}
