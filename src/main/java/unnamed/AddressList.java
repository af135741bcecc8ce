/*
 * Immutable value holding a list of addresses with their attributes and a service config.
 * Equality, hash code and text form are all built from the same three fields, so two instances
 * with equal contents compare equal and hash alike.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AddressList {
    public final List addresses;
    public final Attributes attributes;
    public final ServiceConfig serviceConfig;

    public AddressList(List list, Attributes attributes, ServiceConfig serviceConfig) {
        // The list is copied first and then wrapped, so later changes to the caller's list do not
        // show here and callers cannot change this one.
        this.addresses = Collections.unmodifiableList(new ArrayList(list));
        // Only attributes is checked for null; the check runs after the list copy, which itself
        // throws on a null list.
        TaskAwaiter.checkNotNull(attributes, "attributes");
        this.attributes = attributes;
        this.serviceConfig = serviceConfig;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AddressList)) {
            return false;
        }
        AddressList addressList = (AddressList) obj;
        return Equality.equal(this.addresses, addressList.addresses) && Equality.equal(this.attributes, addressList.attributes) && Equality.equal(this.serviceConfig, addressList.serviceConfig);
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, which keeps hashCode consistent with
        // equals.
        return Arrays.hashCode(new Object[]{this.addresses, this.attributes, this.serviceConfig});
    }

    @Override
    public final String toString() {
        ToStringHelper helper = TaskAwaiter.toStringHelper(this);
        helper.add(this.addresses, "addresses");
        helper.add(this.attributes, "attributes");
        helper.add(this.serviceConfig, "serviceConfig");
        return helper.toString();
    }
}
