// Stand-in for Minecraft 1.21.1's LongArrayTag: plain, only what Sydaza calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LongArrayTag extends CollectionTag<LongTag> {
    private long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public LongArrayTag(List<Long> data) {
        this.data = new long[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i);
    }

    public long[] getAsLongArray() { return data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public byte getElementType() { return TAG_LONG; }
    @Override public LongArrayTag copy() { return new LongArrayTag(data.clone()); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }

    @Override public int size() { return data.length; }
    @Override public LongTag get(int i) { return LongTag.valueOf(data[i]); }

    @Override
    public LongTag set(int i, LongTag tag) {
        long old = data[i];
        data[i] = tag.getAsLong();
        return LongTag.valueOf(old);
    }

    @Override
    public void add(int i, LongTag tag) {
        long[] n = Arrays.copyOf(data, data.length + 1);
        System.arraycopy(data, i, n, i + 1, data.length - i);
        n[i] = tag.getAsLong();
        data = n;
    }

    @Override
    public LongTag remove(int i) {
        long old = data[i];
        long[] n = new long[data.length - 1];
        System.arraycopy(data, 0, n, 0, i);
        System.arraycopy(data, i + 1, n, i, data.length - i - 1);
        data = n;
        return LongTag.valueOf(old);
    }

    @Override
    public boolean setTag(int i, Tag tag) {
        if (!(tag instanceof NumericTag)) return false;
        set(i, LongTag.valueOf(((long) ((NumericTag) tag).getAsLong())));
        return true;
    }

    @Override
    public boolean addTag(int i, Tag tag) {
        if (!(tag instanceof NumericTag)) return false;
        add(i, LongTag.valueOf(((long) ((NumericTag) tag).getAsLong())));
        return true;
    }

    @Override public void clear() { data = new long[0]; }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Gives Java's array form such as [1, 2], unlike Minecraft, whose string form is SNBT such as
     * [L;1L,2L].
     */
    @Override public String toString() { return Arrays.toString(data); }
}
