// Stand-in for Minecraft's Items: the items the mod and the stand-in server name, under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item STONE = block(Blocks.STONE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item BRICKS = block(Blocks.BRICKS);
    public static final Item SPAWNER = block(Blocks.SPAWNER);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item HOPPER = block(Blocks.HOPPER);
    public static final Item COBWEB = block(Blocks.COBWEB);
    public static final Item DECORATED_POT = block(Blocks.DECORATED_POT);
    public static final Item TORCH = block(Blocks.TORCH);
    public static final Item REDSTONE_TORCH = block(Blocks.REDSTONE_TORCH);
    public static final Item LADDER = block(Blocks.LADDER);
    public static final Item CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE);
    public static final Item COMMAND_BLOCK = block(Blocks.COMMAND_BLOCK);
    public static final Item COMPARATOR = block(Blocks.COMPARATOR);
    public static final Item REPEATER = block(Blocks.REPEATER);
    public static final Item GRAY_STAINED_GLASS_PANE = block(Blocks.GRAY_STAINED_GLASS_PANE);
    public static final Item NOTE_BLOCK = block(Blocks.NOTE_BLOCK);
    public static final Item TARGET = block(Blocks.TARGET);
    public static final Item TNT = block(Blocks.TNT);
    public static final Item TRIPWIRE_HOOK = block(Blocks.TRIPWIRE_HOOK);
    public static final Item OAK_DOOR = block(Blocks.OAK_DOOR);
    public static final Item LEVER = block(Blocks.LEVER);
    public static final Item ARROW = register("arrow", new Item());
    /**
     * In vanilla the barrier is a block item, and book, ender pearl and shears have their own Item
     * subclasses; here all are plain Items.
     */
    public static final Item BARRIER = register("barrier", new Item());
    public static final Item BOOK = register("book", new Item());
    public static final Item CLOCK = register("clock", new Item());
    public static final Item ENDER_EYE = register("ender_eye", new Item());
    public static final Item ENDER_PEARL = register("ender_pearl", new Item());
    public static final Item GLOW_INK_SAC = register("glow_ink_sac", new Item());
    public static final Item INK_SAC = register("ink_sac", new Item());
    public static final Item HONEYCOMB = register("honeycomb", new Item());
    public static final Item GRAY_DYE = register("gray_dye", new Item());
    public static final Item LIME_DYE = register("lime_dye", new Item());
    public static final Item RED_DYE = register("red_dye", new Item());
    public static final Item KNOWLEDGE_BOOK = register("knowledge_book", new Item());
    public static final Item PAPER = register("paper", new Item());
    public static final Item RECOVERY_COMPASS = register("recovery_compass", new Item());
    public static final Item SPYGLASS = register("spyglass", new Item());
    public static final Item WRITABLE_BOOK = register("writable_book", new Item());
    public static final Item SHEARS = register("shears", new Item());
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(ItemTags.PICKAXES));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(ItemTags.PICKAXES));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(ItemTags.SWORDS));
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item(ItemTags.AXES));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new Item(ItemTags.SHOVELS));
    public static final Item DIAMOND_HOE = register("diamond_hoe", new Item(ItemTags.HOES));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new FlintAndSteelItem());
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem());
    public static final Item ARMOR_STAND = register("armor_stand", new ArmorStandItem());
    public static final Item OAK_BOAT = register("oak_boat", new BoatItem());
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem());
    public static final Item END_CRYSTAL = register("end_crystal", new EndCrystalItem());
    public static final Item FIRE_CHARGE = register("fire_charge", new FireChargeItem());
    public static final Item PAINTING = register("painting", new HangingEntityItem());
    public static final Item MINECART = register("minecart", new MinecartItem());
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new SpawnEggItem());

    private Items() {
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
    }
}
