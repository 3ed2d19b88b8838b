// Stand-in for Minecraft's ServerPlayer: identity, language, operator level, game mode, target block and open menu; what it is sent is printed.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode;
    private final String name;
    private final UUID uuid;
    private final ClientInformation information;
    private final RandomSource random = RandomSource.create();
    private final Map<String, Integer> particles = new LinkedHashMap<>();
    private int permissionLevel;
    private BlockHitResult target;
    private boolean disconnected;
    private int containerCounter;
    private String menuTitle;

    public ServerPlayer(ServerLevel level, String name, String language) {
        super(level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.information = new ClientInformation(language);
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Component getName() {
        return Component.literal(name);
    }

    public NameAndId nameAndId() {
        return new NameAndId(uuid, name);
    }

    public ClientInformation clientInformation() {
        return information;
    }

    public PermissionSet permissions() {
        return new LevelBasedPermissionSet(PermissionLevel.byId(permissionLevel));
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public boolean setGameMode(GameType gameType) {
        if (gameMode.getGameModeForPlayer() == gameType) {
            return false;
        }
        gameMode.changeGameModeForPlayer(gameType);
        level.getServer().print("[" + name + "] game mode: " + gameType.getName());
        return true;
    }

    /**
     * Messages are printed to the server console with the player's name in front, unlike vanilla,
     * which sends them to the client.
     */
    public void sendSystemMessage(Component message) {
        level.getServer().print("[" + name + "] " + MinecraftServer.render(message));
    }

    public void sendOverlayMessage(Component message) {
        level.getServer().print("[" + name + " actionbar] " + MinecraftServer.render(message));
    }

    public void sendParticles(String type, int count) {
        particles.merge(type, count, Integer::sum);
    }

    /** Prints the particles sent since the last call, one line per type. */
    public void flushParticles() {
        particles.forEach((type, count) -> level.getServer().print("[" + name + " particles] " + type + " x" + count));
        particles.clear();
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    public void lookAt(BlockHitResult target) {
        this.target = target;
    }

    /** The looked-at block; through air the ray meets nothing and ends as a miss at its far end, toward that block or along the rotation. */
    public HitResult pick(double distance, float partialTicks, boolean fluids) {
        // The fluids flag and partial ticks are ignored and no blocks are traced: unlike vanilla's
        // ray trace, the hit is only the block given to lookAt, or a miss.
        if (target != null && !level.getBlockState(target.getBlockPos()).isAir()) {
            return target;
        }
        double eyeY = getY() + 1.62;
        double yaw = Math.toRadians(getYRot());
        double pitch = Math.toRadians(getXRot());
        Vec3 to = target == null
                ? new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch))
                : new Vec3(target.getBlockPos().getX() + 0.5 - getX(), target.getBlockPos().getY() + 0.5 - eyeY, target.getBlockPos().getZ() + 0.5 - getZ());
        double scale = distance / Math.sqrt(to.x * to.x + to.y * to.y + to.z * to.z);
        return BlockHitResult.miss(BlockPos.containing(new Vec3(getX() + to.x * scale, eyeY + to.y * scale, getZ() + to.z * scale)), Direction.UP);
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        // The relatives set and resetCamera are ignored, so the coordinates are always absolute,
        // unlike vanilla.
        this.level = level;
        setPos(x, y, z);
        setRot(yRot, xRot);
        return true;
    }

    /**
     * Does nothing here; vanilla resets the fall distance to zero.
     */
    public void resetFallDistance() {
    }

    public RandomSource getRandom() {
        return random;
    }

    public void openMenu(SimpleMenuProvider provider) {
        menuTitle = provider.getDisplayName().getString();
        // The counter grows without bound here, where vanilla wraps it past 100, and no menu
        // already open is closed first.
        containerMenu = provider.createMenu(++containerCounter, getInventory(), this);
        printMenu();
    }

    public void closeContainer() {
        if (containerMenu != null) {
            // Sets the menu to null, where vanilla falls back to the player's inventory menu.
            containerMenu = null;
            level.getServer().print("[" + name + " menu] closed");
        }
    }

    /** Prints the open menu's title and every slot whose item has a visible name, with its lore. */
    public void printMenu() {
        if (!(containerMenu instanceof ChestMenu menu)) {
            return;
        }
        level.getServer().print("[" + name + " menu] " + menuTitle);
        for (int slot = 0; slot < menu.getContainer().getContainerSize(); slot++) {
            ItemStack stack = menu.getContainer().getItem(slot);
            Component title = stack.get(DataComponents.CUSTOM_NAME);
            if (stack.isEmpty() || title == null || title.getString().isBlank()) {
                continue;
            }
            StringBuilder line = new StringBuilder("  slot " + slot + ": " + MinecraftServer.render(title));
            ItemLore lore = stack.get(DataComponents.LORE);
            if (lore != null) {
                lore.lines().forEach(text -> line.append(" | ").append(MinecraftServer.render(text)));
            }
            level.getServer().print(line.toString());
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level.getServer(), this, permissions());
    }
}
