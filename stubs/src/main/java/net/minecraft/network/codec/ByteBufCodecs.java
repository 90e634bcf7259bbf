// Stand-in for Minecraft's ByteBufCodecs (not the real game): only what Vyvern calls.
package net.minecraft.network.codec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 32767 * 3) throw new IllegalArgumentException("String too big (" + bytes.length + " bytes)");
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        int n = readVarInt(buf);
        if (n < 0 || n > buf.readableBytes()) throw new IllegalArgumentException("Bad string length " + n);
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    /**
     * This stub writes a root name as in save files and has no byte quota, while Minecraft's codec
     * sends network NBT without a root name and caps reads, so these bytes differ from the game's.
     */
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of((buf, tag) -> {
        try (ByteBufOutputStream out = new ByteBufOutputStream(buf)) {
            NbtIo.write(tag, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }, buf -> {
        try (ByteBufInputStream in = new ByteBufInputStream(buf)) {
            CompoundTag t = NbtIo.read(in);
            return t == null ? new CompoundTag() : t;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    });

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buf, list) -> {
            writeVarInt(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int n = readVarInt(buf);
            List<V> out = new ArrayList<>(Math.min(n, 65536));
            for (int i = 0; i < n; i++) out.add(codec.decode(buf));
            return out;
        });
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    static int readVarInt(ByteBuf buf) {
        int result = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw new IllegalArgumentException("VarInt too big");
    }
}
