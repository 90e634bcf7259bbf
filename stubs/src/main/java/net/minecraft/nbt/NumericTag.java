// Stand-in for Minecraft's numeric NBT tags (not the real game): only what Vyvern calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One class for byte/int/long/float/double tags; the id says which. */
public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    public Number value() { return value; }

    @Override public byte getId() { return id; }

    @Override public Tag copy() { return this; }

    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    /**
     * Prints the bare number, whereas the game's numeric tags print SNBT with a type suffix such
     * as 1b or 1.5f.
     */
    @Override public String toString() { return String.valueOf(value); }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
