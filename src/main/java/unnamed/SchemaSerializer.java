/*
 * Operations on message schemas: sizing, writing and reading through field readers and writers,
 * comparing schemas, and assign, remove and contains on schema objects.
 */
package unnamed;

import java.io.IOException;

public interface SchemaSerializer {

    LiteMessage getSchema();

    int getSerializedSize(LiteMessage schema);

    void writeTo(Object schema, FieldReader input, ExtensionLookup output)
            throws IOException;

    void readFrom(Object schema, FieldWriter input)
            throws IOException;

    boolean equalSchemas(LiteMessage a, LiteMessage b);

    int sizeOf(LiteMessage schema);

    void assign(Object schema, Object other);

    void remove(Object schema);

    boolean contains(Object schema);

}
