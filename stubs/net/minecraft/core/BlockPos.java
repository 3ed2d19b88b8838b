// Stand-in for Minecraft's BlockPos: an immutable block position.
package net.minecraft.core;

import com.google.gson.JsonArray;
import com.mojang.serialization.Codec;

import net.minecraft.world.phys.Vec3;

public class BlockPos {
    public static final Codec<BlockPos> CODEC = Codec.of(pos -> {
        JsonArray array = new JsonArray();
        array.add(pos.x);
        array.add(pos.y);
        array.add(pos.z);
        return array;
    }, json -> new BlockPos(json.getAsJsonArray().get(0).getAsInt(), json.getAsJsonArray().get(1).getAsInt(), json.getAsJsonArray().get(2).getAsInt()));

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(Vec3 vec) {
        return new BlockPos((int) Math.floor(vec.x), (int) Math.floor(vec.y), (int) Math.floor(vec.z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    /** X and Z in 26 bits each, Y in the low 12 bits. */
    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    /**
     * Hashes the packed long rather than using Minecraft's Vec3i hash, so the iteration order of
     * hashed position sets differs.
     */
    @Override
    public int hashCode() {
        return Long.hashCode(asLong());
    }

    /**
     * Prints "x y z", for example "1 64 -3", where Minecraft's BlockPos prints "BlockPos{x=1,
     * y=64, z=-3}".
     */
    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
