// Stand-in for Minecraft's Blocks: the blocks the mod and the stand-in server name, under their vanilla ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.material.LavaFluid;

/**
 * Each block is a plain Block or a bare subclass, with its properties set from words in a flag
 * string, so unlike Minecraft there is no chest, fire or campfire block class of its own.
 */
public final class Blocks {
    public static final Block AIR = register("air", flags(new Block(), "air replaceable nocollision"));
    public static final Block STONE = register("stone", flags(new Block(), "tool"));
    public static final Block COBBLESTONE = register("cobblestone", flags(new Block(), "tool"));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", flags(new Block(), "tool"));
    public static final Block BRICKS = register("bricks", flags(new Block(), "tool"));
    public static final Block MAGMA_BLOCK = register("magma_block", flags(new Block(), "tool"));
    public static final Block SPAWNER = register("spawner", flags(new Block(), "tool spawner"));
    public static final Block CHEST = register("chest", flags(new Block(), "entity"));
    public static final Block HOPPER = register("hopper", flags(new Block(), "tool entity"));
    public static final Block LAVA = register("lava", flags(new Block(), "replaceable nocollision lava"));
    /**
     * Fire is a bare BaseFireBlock here, while Minecraft's fire block is a subclass of it.
     */
    public static final Block FIRE = register("fire", flags(new BaseFireBlock(), "replaceable nocollision"));
    /**
     * Neither campfire has a block entity in this stub, unlike Minecraft.
     */
    public static final Block CAMPFIRE = register("campfire", new Block());
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block());
    public static final Block CACTUS = register("cactus", new Block());
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", flags(new Block(), "nocollision"));
    public static final Block COBWEB = register("cobweb", flags(new Block(), "nocollision"));
    public static final Block DECORATED_POT = register("decorated_pot", new Block());
    public static final Block TORCH = register("torch", flags(new Block(), "nocollision"));
    public static final Block REDSTONE_TORCH = register("redstone_torch", flags(new Block(), "nocollision"));
    public static final Block LADDER = register("ladder", new Block());
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block());
    public static final Block COMMAND_BLOCK = register("command_block", new Block());
    public static final Block COMPARATOR = register("comparator", new Block());
    public static final Block REPEATER = register("repeater", new Block());
    public static final Block GRAY_STAINED_GLASS_PANE = register("gray_stained_glass_pane", new Block());
    public static final Block NOTE_BLOCK = register("note_block", new Block());
    public static final Block TARGET = register("target", new Block());
    public static final Block TNT = register("tnt", new Block());
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", flags(new Block(), "nocollision"));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock());
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock());
    public static final Block STONE_BUTTON = register("stone_button", flags(new ButtonBlock(), "nocollision"));
    public static final Block LEVER = register("lever", flags(new LeverBlock(), "nocollision"));

    private Blocks() {
    }

    private static Block flags(Block block, String flags) {
        block.air = flags.contains("air");
        block.replaceable = flags.contains("replaceable");
        block.noCollision = flags.contains("nocollision");
        block.requiresTool = flags.contains("tool");
        block.fluid = flags.contains("lava") ? new LavaFluid() : null;
        block.blockEntity = flags.contains("spawner") ? SpawnerBlockEntity::new : flags.contains("entity") ? BaseContainerBlockEntity::new : null;
        return block;
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
