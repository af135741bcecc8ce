/*
 * Writes int, long or object values keyed by a field descriptor, returning a writer so calls can
 * be chained; any write may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter writeInt(FieldDescriptor fieldDescriptor, int i) throws IOException;

    ValueWriter writeLong(FieldDescriptor fieldDescriptor, long j) throws IOException;

    ValueWriter writeObject(FieldDescriptor fieldDescriptor, Object obj) throws IOException;
}
