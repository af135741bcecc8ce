/*
 * Reports a density and a font scale of 1, so sizes pass through unscaled.
 */
package unnamed;

public final class DensityProvider implements DensityScope {
    @Override
    public float getDensity() {
        return 1.0f;
    }

    @Override
    public float getFontScale() {
        return 1.0f;
    }
}
