/*
 * Holds one float animation between an initial and a target value: the constructor seeds an
 * observable state with the initial value and builds a target animation from the given spec, the
 * float converter and both values, and getValue reads that state.
 */
package unnamed;

public final class AnimatableFloat implements State {
    public boolean finished;
    public boolean startPending;
    public long timeOffset;
    public final AnimationParent parent;
    public Float initialValue;
    public Float targetValue;
    public final BusyFlag value;
    public TargetAnimation animation;

    public AnimatableFloat(AnimationParent animationParent, Float initialValue, Float targetValue, AnimationSpec animationSpec) {
        this.parent = animationParent;
        this.initialValue = initialValue;
        this.targetValue = targetValue;
        this.value = SnapshotStates.mutableStateOf(initialValue);
        this.animation = new TargetAnimation(animationSpec, UiKt.floatConverter, this.initialValue, this.targetValue, null);
    }

    @Override
    public final Object getValue() {
        return this.value.getValue();
    }
}
