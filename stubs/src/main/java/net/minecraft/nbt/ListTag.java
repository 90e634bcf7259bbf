// Stand-in for Minecraft's ListTag (not the real game): only what Vyvern calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    @Override public Tag get(int i) { return list.get(i); }

    @Override public int size() { return list.size(); }

    @Override public Tag set(int i, Tag t) { return list.set(i, t); }

    /**
     * This stub accepts any tag, even one whose type differs from the list's, while Minecraft's
     * ListTag throws on a mismatched element.
     */
    @Override public void add(int i, Tag t) {
        if (type == 0) type = t.getId();
        list.add(i, t);
    }

    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.getAsString() : "";
    }

    public int getElementType() { return type; }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag t = new ListTag();
        for (Tag e : list) t.add(e.copy());
        return t;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    void setType(byte type) { this.type = type; }
}
