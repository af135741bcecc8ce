/*
 * Base for named comparators that test an invocation, build a result from a context, or supply a
 * default.
 */
package unnamed;

import java.util.Comparator;

public abstract class FilterSpec implements Comparator {
    public abstract String getName();

    public abstract FilterResult getDefault();

    public abstract boolean matches(Invocation inv);

    public abstract FilterResult create(CreationContext ctx, Invocation inv);
}
