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

    public AnimatableFloat(AnimationParent animationParent, Float f, Float f2, AnimationSpec animationSpec) {
        this.parent = animationParent;
        this.initialValue = f;
        this.targetValue = f2;
        this.value = SnapshotStates.mutableStateOf(f);
        Float f3 = this.initialValue;
        Float f4 = this.targetValue;
        FloatConverter floatConverter = UiKt.floatConverter;
        this.animation = new TargetAnimation(animationSpec, floatConverter, f3, f4, null);
    }

    @Override
    public final Object getValue() {
        return this.value.getValue();
    }
}
