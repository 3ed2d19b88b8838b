/*
 * Holds the settings as static fields and maps the file onto them by reflection. fields lists the
 * public static non-transient fields under snake_case keys. toJson serializes them through a Gson
 * that stores BreakRuleMode and Identifier as text, and apply writes parsed values back, clearing
 * and refilling collections so that references held elsewhere stay valid. load and reloadSafely
 * take a snapshot first and apply it again if reading or validation fails. The break checks merge
 * a per-area rule with the global WEAK_BLOCK_IDS list through effective.
 */
package de.selrivik.structuralsafety.config;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.selrivik.structuralsafety.StructuralSafety;
import de.selrivik.structuralsafety.platform.PlatformEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * The live configuration. Every public static field that is not transient is one key of the JSON file
 * (field name in snake_case); the collections are edited in place by commands and menus.
 */
public final class ModConfig {
    /**
     * These lists are immutable, so presets and the live lists always copy them rather than share
     * them.
     */
    private static final List<String> DEFAULT_WEAK_BLOCKS = List.of("minecraft:cobweb", "minecraft:decorated_pot");
    private static final List<String> DEFAULT_TEMP_ITEMS = List.of("minecraft:torch", "minecraft:cobblestone");
    private static final List<String> DEFAULT_PERM_ITEMS = List.of("minecraft:ladder");
    /**
     * The naming policy applies to fields of nested classes, so radiusX is stored as radius_x and
     * worldId as world_id; the top-level keys come from fields instead.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(BreakRuleMode.class, textAdapter((BreakRuleMode mode) -> mode.configName, BreakRuleMode::fromConfig))
            .registerTypeAdapter(Identifier.class, textAdapter(Identifier::toString, Identifier::parse))
            .create();

    public static boolean protectExplosions = true;
    public static boolean protectFire = true;
    public static boolean protectLava = true;
    public static boolean trapsActive = true;
    public static boolean opBypass = false;
    public static boolean weakBlocksRequireSneaking = false;
    public static boolean technicalTestMode = false;
    public static boolean feedbackAreaMessages = true;
    public static boolean feedbackInfoHint = true;
    public static boolean feedbackDeniedMessages = true;
    public static boolean feedbackSounds = true;
    public static boolean feedbackEscapeHint = true;
    public static boolean feedbackTempBlockTimer = true;
    /**
     * Validation requires at least 0; repairSafe clamps a negative value to 0.
     */
    public static int cooldownMinutes = 5;
    /**
     * Validation requires at least 1; repairSafe raises a lower value to 1.
     */
    public static int tempMinutes = 10;
    public static int escapeHintAttempts = 3;
    public static long deniedMessageCooldownMillis = 1_500L;
    public static int scanChunksPerTick = 4;

    /**
     * Maps a structure id to its protection flag. The TreeMap keeps the saved keys sorted, and
     * StructuralSafety.listStructures adds each registered structure that is missing here as true.
     */
    public static final Map<String, Boolean> STRUCTURE_SETTINGS = new TreeMap<>();
    public static final Map<String, FeatureSettings> FEATURE_SETTINGS = new TreeMap<>();
    public static final List<String> SPRAWLING_STRUCTURES = new ArrayList<>();
    public static final Map<String, Integer> DEEP_STRUCTURES = new TreeMap<>();
    public static final List<String> WEAK_BLOCK_IDS = new ArrayList<>(DEFAULT_WEAK_BLOCKS);
    public static final List<String> INTERACT_ALLOWED = new ArrayList<>(List.of("minecraft:crafting_table"));
    public static final List<String> TEMP_PLACE_ITEMS = new ArrayList<>(DEFAULT_TEMP_ITEMS);
    public static final List<String> PERM_PLACE_ITEMS = new ArrayList<>(DEFAULT_PERM_ITEMS);
    public static final Map<String, BreakRule> STRUCTURE_BREAK_RULES = new TreeMap<>();
    public static final Map<String, BreakRule> FEATURE_BREAK_RULES = new TreeMap<>();
    public static final Map<String, List<String>> PERMISSION_OVERRIDES = new TreeMap<>();
    /** Game modes that older versions stored before switching players to adventure mode, by UUID. */
    public static final Map<String, String> LEGACY_GAMEMODES = new HashMap<>();
    /** Temporary blocks that older versions kept in the config; moved to the level's saved data at server start. */
    public static final List<TimedBlock> LEGACY_TEMP_BLOCKS = new ArrayList<>();

    /** Last escape per player; kept only while the server runs. */
    public static final transient Map<UUID, Long> ESCAPE_COOLDOWNS = new HashMap<>();
    /** Changes whenever the live configuration changes. */
    public static transient long revision;

    static {
        // A file that has a feature_settings key replaces this default entry, because apply clears
        // the map before filling it.
        FeatureSettings monsterRoom = new FeatureSettings();
        monsterRoom.enabled = true;
        monsterRoom.legacyDetector = true;
        FEATURE_SETTINGS.put("minecraft:monster_room", monsterRoom);
    }

    private ModConfig() {
    }

    public static Path configPath() {
        return PlatformEnvironment.getConfigDir().resolve("structuralsafety.json");
    }

    /** Reads the config file, or creates it with the defaults on first start. */
    public static void load() {
        // On first start, the defaults are written out and nothing is read.
        if (!Files.exists(configPath())) {
            save();
            return;
        }
        // The snapshot undoes a partial apply: apply handles one key at a time, so keys before a
        // failing one would otherwise stay changed.
        JsonObject previous = toJson();
        try {
            apply(readFile());
            // revision is incremented only when the file was applied without error.
            revision++;
        } catch (IOException | RuntimeException exception) {
            apply(previous);
            StructuralSafety.LOGGER.error("Could not read {}; the defaults stay in use", configPath(), exception);
        }
    }

    public static void save() {
        revision++;
        try {
            Files.createDirectories(configPath().getParent());
            // Rewrites the whole file from the live values, pretty-printed.
            Files.writeString(configPath(), GSON.toJson(toJson()));
        } catch (IOException exception) {
            StructuralSafety.LOGGER.error("Could not save {}", configPath(), exception);
        }
    }

    /** Re-reads the file; when the validation reports errors, the previous live values are restored. */
    public static ReloadResult reloadSafely(Supplier<List<String>> validation) {
        JsonObject previous = toJson();
        try {
            apply(readFile());
            // Validation runs after the new values are live, so a check that reads ModConfig sees
            // the reloaded configuration.
            List<String> errors = validation.get();
            if (errors.isEmpty()) {
                revision++;
                return new ReloadResult(true, "Configuration reloaded.", List.of());
            }
            apply(previous);
            return new ReloadResult(false, "The reloaded configuration is invalid; the previous live configuration was restored.", errors);
        } catch (IOException | RuntimeException exception) {
            apply(previous);
            return new ReloadResult(false, "The configuration could not be reloaded; the previous live configuration was restored.",
                    List.of(String.valueOf(exception.getMessage())));
        }
    }

    /** Applies a named policy preset to the break/placement lists; structure and feature selections stay. */
    public static boolean applyPreset(String name) {
        // The name is trimmed and lower-cased, so " Strict " selects the strict preset.
        switch (name.trim().toLowerCase(Locale.ROOT)) {
            case "vanilla_friendly" -> {
                weakBlocksRequireSneaking = false;
                replace(WEAK_BLOCK_IDS, DEFAULT_WEAK_BLOCKS);
                replace(TEMP_PLACE_ITEMS, DEFAULT_TEMP_ITEMS);
                replace(PERM_PLACE_ITEMS, DEFAULT_PERM_ITEMS);
            }
            case "anti_grief" -> {
                weakBlocksRequireSneaking = true;
                replace(WEAK_BLOCK_IDS, DEFAULT_WEAK_BLOCKS);
                replace(TEMP_PLACE_ITEMS, DEFAULT_TEMP_ITEMS);
                PERM_PLACE_ITEMS.clear();
            }
            // strict and adventure_map leave weakBlocksRequireSneaking at its current value.
            case "strict" -> {
                WEAK_BLOCK_IDS.clear();
                replace(TEMP_PLACE_ITEMS, List.of("minecraft:torch"));
                PERM_PLACE_ITEMS.clear();
            }
            case "adventure_map" -> {
                WEAK_BLOCK_IDS.clear();
                TEMP_PLACE_ITEMS.clear();
                PERM_PLACE_ITEMS.clear();
            }
            default -> {
                return false;
            }
        }
        // Only a known preset is saved; an unknown name changes nothing and returns false.
        save();
        return true;
    }

    public static boolean isFeatureEnabled(String id) {
        FeatureSettings settings = FEATURE_SETTINGS.get(id);
        return settings != null && settings.enabled;
    }

    public static void setFeatureEnabled(String id, boolean enabled) {
        // Creates default settings (radius 4, offsets -1 to 4, legacyDetector false) when the id
        // is absent; nothing is saved here.
        FEATURE_SETTINGS.computeIfAbsent(id, key -> new FeatureSettings()).enabled = enabled;
    }

    public static FeatureSettings featureSettings(String id) {
        return FEATURE_SETTINGS.get(id);
    }

    public static BreakRule existingBreakRule(boolean feature, String id) {
        // Returns null when the area has no rule, while breakRule creates one.
        return rules(feature).get(id);
    }

    public static BreakRule breakRule(boolean feature, String id) {
        // A new rule is INHERIT with an empty list, which gives the same effective list as having
        // no rule.
        return rules(feature).computeIfAbsent(id, key -> new BreakRule());
    }

    public static void resetBreakRule(boolean feature, String id) {
        rules(feature).remove(id);
    }

    public static List<String> effectiveBreakBlocks(boolean feature, String id) {
        return effective(existingBreakRule(feature, id), WEAK_BLOCK_IDS);
    }

    public static boolean canBreakInArea(boolean feature, String id, String blockId) {
        // With no rule for the area, this is true exactly when blockId is in WEAK_BLOCK_IDS.
        return evaluateBreakRule(existingBreakRule(feature, id), WEAK_BLOCK_IDS, blockId);
    }

    public static boolean evaluateBreakRule(BreakRule rule, List<String> global, String blockId) {
        return effective(rule, global).contains(blockId);
    }

    /** Older versions kept a player's game mode here while they were inside a structure; give it back once. */
    public static void restoreLegacyGamemode(ServerPlayer player) {
        // Removing the entry before restoring it makes the restore happen only once; the file is
        // saved only when an entry was present.
        String stored = LEGACY_GAMEMODES.remove(player.getStringUUID());
        if (stored != null) {
            // An unknown stored name falls back to survival mode.
            player.setGameMode(GameType.byName(stored, GameType.SURVIVAL));
            save();
        }
    }

    private static Map<String, BreakRule> rules(boolean feature) {
        return feature ? FEATURE_BREAK_RULES : STRUCTURE_BREAK_RULES;
    }

    private static List<String> effective(BreakRule rule, List<String> global) {
        // A missing rule counts as INHERIT; a rule whose mode is null matches neither branch below
        // and yields an empty list, as NONE does.
        BreakRuleMode mode = rule == null ? BreakRuleMode.INHERIT : rule.mode;
        List<String> blocks = new ArrayList<>();
        if (mode == BreakRuleMode.INHERIT || mode == BreakRuleMode.EXTEND) {
            blocks.addAll(global);
        }
        // With a global list [cobweb, decorated_pot] and rule blocks [cobweb, glass], EXTEND gives
        // [cobweb, decorated_pot, glass], REPLACE gives [cobweb, glass] and NONE gives [].
        if (mode == BreakRuleMode.EXTEND || mode == BreakRuleMode.REPLACE) {
            // The contains test also drops repeats within the rule's own list, because blocks
            // grows as items are added.
            rule.blocks.stream().filter(block -> !blocks.contains(block)).forEach(blocks::add);
        }
        return blocks;
    }

    private static void replace(List<String> target, List<String> values) {
        target.clear();
        target.addAll(values);
    }

    /** The persisted fields by their key in the file. */
    static Map<String, Field> fields() {
        Map<String, Field> fields = new LinkedHashMap<>();
        // getDeclaredFields returns fields in no particular order; the LinkedHashMap keeps
        // whatever order it returns.
        for (Field field : ModConfig.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                // protectExplosions becomes protect_explosions; an all-caps name such as
                // STRUCTURE_SETTINGS has no lower-upper pair and is only lower-cased to
                // structure_settings.
                fields.put(field.getName().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT), field);
            }
        }
        return fields;
    }

    static Object read(Field field, JsonElement json) {
        // The generic type carries the element types, so a List<String> field is read as strings
        // and not as raw JSON values.
        return GSON.fromJson(json, field.getGenericType());
    }

    private static JsonObject readFile() throws IOException {
        // A file whose top level is not an object throws IllegalStateException here, which the
        // RuntimeException handlers of load and reloadSafely catch.
        return JsonParser.parseString(Files.readString(configPath())).getAsJsonObject();
    }

    private static JsonObject toJson() {
        JsonObject json = new JsonObject();
        fields().forEach((key, field) -> json.add(key, GSON.toJsonTree(value(field), field.getGenericType())));
        return json;
    }

    // Keys missing from the file keep their live value; collections keep their identity.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void apply(JsonObject json) {
        fields().forEach((key, field) -> {
            if (!json.has(key)) {
                return;
            }
            // The value is parsed before the live collection is cleared, so a key that fails to
            // parse throws before its collection is touched.
            Object value = read(field, json.get(key));
            Object live = value(field);
            if (live instanceof Map map) {
                map.clear();
                map.putAll((Map) value);
            } else if (live instanceof List list) {
                list.clear();
                list.addAll((List) value);
            } else {
                try {
                    field.set(null, value);
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        });
    }

    private static Object value(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static <T> TypeAdapter<T> textAdapter(Function<T, String> write, Function<String, T> read) {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                out.value(write.apply(value));
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // Identifier.parse throws on invalid text, whereas BreakRuleMode.fromConfig falls
                // back to INHERIT.
                return read.apply(in.nextString());
            }
        }.nullSafe();
    }

    public static final class FeatureSettings {
        public boolean enabled;
        public boolean legacyDetector;
        // Covers a vanilla dungeon around its spawner: walls up to 4 blocks out, floor below, ceiling 4 above.
        public int radiusX = 4;
        public int radiusZ = 4;
        public int minYOffset = -1;
        public int maxYOffset = 4;
    }

    public static final class BreakRule {
        public BreakRuleMode mode = BreakRuleMode.INHERIT;
        public List<String> blocks = new ArrayList<>();
    }

    public enum BreakRuleMode {
        INHERIT("inherit"),
        EXTEND("extend"),
        REPLACE("replace"),
        NONE("none");

        public final String configName;

        BreakRuleMode(String configName) {
            this.configName = configName;
        }

        public static BreakRuleMode fromConfig(String name) {
            for (BreakRuleMode mode : values()) {
                if (mode.configName.equalsIgnoreCase(name)) {
                    return mode;
                }
            }
            // An unknown or misspelled mode name is read as INHERIT without any error.
            return INHERIT;
        }

        public BreakRuleMode next() {
            // Cycles inherit, extend, replace, none, then back to inherit.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public static final class TimedBlock {
        public Identifier worldId;
        public BlockPos pos;
        public long placementTime;
    }

    public record ReloadResult(boolean successful, String message, List<String> errors) {
    }
}
