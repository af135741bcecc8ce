/*
 * A view over len bytes starting at off inside a shared array; callers pass indexes relative to
 * the window, and each read adds offset before indexing the array.
 */
package unnamed;

public final class ByteArraySlice
        extends ByteArrayView {
    public final int offset;
    public final int length;

    public ByteArraySlice(byte[] bytes, int off, int len) {
        super(bytes);
        // Checks the range before the fields are set; e.g. off 4 and len 8 on a 10-byte array are
        // rejected because the end, 12, passes 10.
        ByteSequence.checkRange(off, off + len, bytes.length);

        this.offset = off;
        this.length = len;
    }

    @Override
    public final int getOffset() {
        return this.offset;
    }

    @Override
    public final byte byteAt(int index) {
        // Only byteAt checks the index against the slice length; unsafeByteAt reads the array
        // directly at offset plus index.
        ByteSequence.checkIndex(index, this.length);
        return this.bytes[this.offset + index];
    }

    @Override
    public final void copyInto(int offset, byte[] target, int targetOffset, int length) {
        System.arraycopy(this.bytes, this.offset + offset, target, targetOffset, length);
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final byte unsafeByteAt(int index) {
        return this.bytes[this.offset + index];
    }
}
