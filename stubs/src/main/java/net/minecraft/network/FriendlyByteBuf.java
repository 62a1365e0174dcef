// Stand-in for Minecraft's FriendlyByteBuf (not shipped with the mod): writes and reads real bytes over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.util.UUID;

/**
 * Unlike Minecraft's FriendlyByteBuf, which itself extends netty's ByteBuf, this class only wraps
 * one and offers just the reads and writes listed here.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public void writeLong(long v) {
        source.writeLong(v);
    }

    public long readLong() {
        return source.readLong();
    }

    public void writeDouble(double v) {
        source.writeDouble(v);
    }

    public double readDouble() {
        return source.readDouble();
    }

    public void writeFloat(float v) {
        source.writeFloat(v);
    }

    public float readFloat() {
        return source.readFloat();
    }

    public void writeBoolean(boolean v) {
        source.writeBoolean(v);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeByte(int v) {
        source.writeByte(v);
    }

    public byte readByte() {
        return source.readByte();
    }

    public int readableBytes() {
        return source.readableBytes();
    }
}
