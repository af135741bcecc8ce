/*
 * Supplies one shared GrowableArray built with 0 and a factory that returns a new one on each
 * call.
 */
package unnamed;

public abstract class Defaults {
    public static final GrowableArray defaultInstance = new GrowableArray(0);

    public static final GrowableArray createInstance() {
        return new GrowableArray();
    }

}
