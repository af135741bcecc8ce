/*
 * Key for a set of server socket addresses, compared by their string forms. The strings are
 * sorted, so the same addresses in any order give equal keys, and the hash is computed once.
 */
package unnamed;

import java.net.SocketAddress;
import java.util.Arrays;
import java.util.List;

public final class SocketAddressKey {
    public final String[] addresses;
    public final int hash;

    public SocketAddressKey(ServerAddresses serverAddress) {
        TaskAwaiter.requireNonNull(serverAddress, "");

        List<SocketAddress> entries = serverAddress.addresses;
        addresses = new String[entries.size()];

        int i = 0;
        for (SocketAddress address : entries) {
            addresses[i] = address.toString();
            i++;
        }
        // Sorting makes the key independent of list order. Duplicates are kept, so the list [a, a]
        // and the list [a] give different keys.
        Arrays.sort(addresses);
        hash = Arrays.hashCode(addresses);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof SocketAddressKey) {
            SocketAddressKey that = (SocketAddressKey) obj;
            // The cached hash and the array length are quick checks for a mismatch before every
            // string is compared.
            if (that.hash != hash || that.addresses.length != addresses.length) {
                return false;
            }
            return Arrays.equals(that.addresses, addresses);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return Arrays.toString(addresses);
    }
}
