/*
 * Checks and mends ModConfig through three entry points. They share one id parser and one
 * feature-bounds check. validate compares the live collections with the server's registries:
 * unparsable ids and bad numbers are errors, while parsable ids that no registry contains are only
 * warnings. validateFile checks the JSON shape of each persisted key, using ModConfig.fields and
 * ModConfig.read, before a reload applies the file. repairSafe edits the live collections in
 * place, clamps numbers and saves.
 */
package de.selrivik.structuralsafety.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

/**
 * Checks the live configuration against the server's registries, checks the raw file before a reload
 * applies it, and mends what can be mended without losing content of missing mods.
 */
public final class ConfigValidator {
    private ConfigValidator() {
    }

    public record ValidationReport(List<String> errors, List<String> warnings) {
        /**
         * Warnings, such as ids of mods that are not installed, never make a report invalid.
         */
        public boolean valid() {
            return errors.isEmpty();
        }
    }

    public static ValidationReport validate(MinecraftServer server) {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        // Structures and configured features come from the server's dynamic registries, which
        // depend on the loaded datapacks; blocks and items come from the built-in registries.
        Set<Identifier> structures = server.registryAccess().lookupOrThrow(Registries.STRUCTURE).keySet();
        Set<Identifier> features = server.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE).keySet();
        Set<Identifier> blocks = BuiltInRegistries.BLOCK.keySet();
        Set<Identifier> items = BuiltInRegistries.ITEM.keySet();
        checkIds("structure", ModConfig.STRUCTURE_SETTINGS.keySet(), structures, errors, warnings);
        checkIds("sprawling structure", ModConfig.SPRAWLING_STRUCTURES, structures, errors, warnings);
        checkIds("deep structure", ModConfig.DEEP_STRUCTURES.keySet(), structures, errors, warnings);
        checkIds("feature", ModConfig.FEATURE_SETTINGS.keySet(), features, errors, warnings);
        checkIds("breakable block", ModConfig.WEAK_BLOCK_IDS, blocks, errors, warnings);
        checkIds("interaction block", ModConfig.INTERACT_ALLOWED, blocks, errors, warnings);
        checkIds("temporary item", ModConfig.TEMP_PLACE_ITEMS, items, errors, warnings);
        checkIds("permanent item", ModConfig.PERM_PLACE_ITEMS, items, errors, warnings);
        // These thresholds match the values that repairSafe clamps to: 0 for the cooldown and 1
        // for the lifetime.
        if (ModConfig.cooldownMinutes < 0) {
            errors.add("The escape cooldown must not be negative: " + ModConfig.cooldownMinutes);
        }
        if (ModConfig.tempMinutes < 1) {
            errors.add("The temporary block lifetime must be at least one minute: " + ModConfig.tempMinutes);
        }
        ModConfig.FEATURE_SETTINGS.forEach((id, settings) -> {
            // The null test comes first because boundsValid reads the fields of the settings.
            if (settings == null || !boundsValid(settings)) {
                errors.add("Feature bounds are out of range for " + id);
            }
        });
        checkRules("structure", ModConfig.STRUCTURE_BREAK_RULES, structures, blocks, errors, warnings);
        checkRules("feature", ModConfig.FEATURE_BREAK_RULES, features, blocks, errors, warnings);
        return new ValidationReport(errors, warnings);
    }

    /** Errors of the raw file: missing, not JSON, not an object, or a known key of the wrong type. */
    public static List<String> validateFile(Path path) {
        // A missing file returns at once with that single error.
        if (!Files.isRegularFile(path)) {
            return List.of("The config file is missing: " + path);
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(Files.readString(path));
        } catch (IOException | JsonParseException exception) {
            return List.of("The config file is not valid JSON: " + exception.getMessage());
        }
        if (!root.isJsonObject()) {
            return List.of("The config file must contain a JSON object.");
        }
        JsonObject json = root.getAsJsonObject();
        List<String> errors = new ArrayList<>();
        // Keys absent from the file are not errors, which matches apply keeping the live value for
        // any missing key.
        ModConfig.fields().forEach((key, field) -> {
            if (json.has(key) && !hasType(field, json.get(key))) {
                errors.add("The key '" + key + "' has the wrong type.");
            }
        });
        return errors;
    }

    /** Mends unparsable ids, duplicates, out-of-range values and incomplete rules, keeps unregistered ids, saves. */
    public static int repairSafe() {
        int changed = 0;
        // The list holds the live ModConfig lists themselves, so repairIds clearing and refilling
        // each one changes the configuration directly.
        for (List<String> ids : List.of(ModConfig.SPRAWLING_STRUCTURES, ModConfig.WEAK_BLOCK_IDS, ModConfig.INTERACT_ALLOWED,
                ModConfig.TEMP_PLACE_ITEMS, ModConfig.PERM_PLACE_ITEMS)) {
            changed += repairIds(ids);
        }
        for (Map<String, ?> map : List.of(ModConfig.STRUCTURE_SETTINGS, ModConfig.DEEP_STRUCTURES, ModConfig.FEATURE_SETTINGS,
                ModConfig.STRUCTURE_BREAK_RULES, ModConfig.FEATURE_BREAK_RULES)) {
            int before = map.size();
            // Drops entries whose key does not parse as an id or whose value is null, for example
            // after a JSON null in the file.
            map.entrySet().removeIf(entry -> parse(entry.getKey()) == null || entry.getValue() == null);
            changed += before - map.size();
        }
        if (ModConfig.cooldownMinutes < 0) {
            ModConfig.cooldownMinutes = 0;
            changed++;
        }
        if (ModConfig.tempMinutes < 1) {
            ModConfig.tempMinutes = 1;
            changed++;
        }
        // Every value here is non-null, because null values were removed above.
        for (ModConfig.FeatureSettings settings : ModConfig.FEATURE_SETTINGS.values()) {
            if (!boundsValid(settings)) {
                settings.radiusX = clamp(settings.radiusX, 0, 128);
                settings.radiusZ = clamp(settings.radiusZ, 0, 128);
                settings.minYOffset = clamp(settings.minYOffset, -256, 256);
                // maxYOffset is first raised to at least minYOffset and then clamped: a min of
                // -300 and a max of -400 become a min of -256 and a max of -256.
                settings.maxYOffset = clamp(Math.max(settings.maxYOffset, settings.minYOffset), -256, 256);
                changed++;
            }
        }
        // The copy holds the same rule objects, so the edits below change the rules that are
        // stored in the maps.
        List<ModConfig.BreakRule> rules = new ArrayList<>(ModConfig.STRUCTURE_BREAK_RULES.values());
        rules.addAll(ModConfig.FEATURE_BREAK_RULES.values());
        for (ModConfig.BreakRule rule : rules) {
            if (rule.mode == null || rule.blocks == null) {
                // A missing mode becomes INHERIT, so the repaired rule falls back to the global
                // breakable list.
                rule.mode = rule.mode == null ? ModConfig.BreakRuleMode.INHERIT : rule.mode;
                rule.blocks = rule.blocks == null ? new ArrayList<>() : rule.blocks;
                changed++;
            }
            // Runs for complete rules as well, so it also removes bad or duplicate block ids in
            // rules that needed no other repair.
            changed += repairIds(rule.blocks);
        }
        // Saves even when nothing changed, which also increments ModConfig.revision.
        ModConfig.save();
        return changed;
    }

    private static void checkRules(String label, Map<String, ModConfig.BreakRule> rules, Set<Identifier> areas,
                                   Set<Identifier> blocks, List<String> errors, List<String> warnings) {
        // Rule keys are checked against the area registry (structures or features), and each
        // rule's blocks against the block registry.
        checkIds(label + " break-rule", rules.keySet(), areas, errors, warnings);
        rules.forEach((id, rule) -> {
            if (rule == null || rule.mode == null || rule.blocks == null) {
                errors.add("Incomplete " + label + " break rule: " + id);
            } else {
                checkIds("break-rule block", rule.blocks, blocks, errors, warnings);
            }
        });
    }

    private static void checkIds(String label, Collection<String> ids, Set<Identifier> registered,
                                 List<String> errors, List<String> warnings) {
        for (String value : ids) {
            Identifier id = parse(value);
            if (id == null) {
                errors.add("Invalid " + label + " id: " + value);
            } else if (!registered.contains(id)) {
                warnings.add("Unregistered " + label + " (missing mod content?): " + value);
            }
        }
    }

    private static int repairIds(List<String> ids) {
        // Keeps the first copy of each valid id in its order: ["minecraft:stone", "Bad Id",
        // "minecraft:stone"] becomes ["minecraft:stone"], and 2 is returned.
        List<String> kept = ids.stream().filter(id -> parse(id) != null).distinct().toList();
        int removed = ids.size() - kept.size();
        ids.clear();
        ids.addAll(kept);
        return removed;
    }

    private static boolean boundsValid(ModConfig.FeatureSettings settings) {
        // Radii must lie in 0..128 and offsets in -256..256; the upper limit of minYOffset follows
        // from maxYOffset >= minYOffset together with maxYOffset <= 256.
        return settings.radiusX >= 0 && settings.radiusX <= 128 && settings.radiusZ >= 0 && settings.radiusZ <= 128
                && settings.minYOffset >= -256 && settings.maxYOffset <= 256 && settings.maxYOffset >= settings.minYOffset;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static boolean hasType(Field field, JsonElement value) {
        Class<?> type = field.getType();
        // A boolean field needs a JSON boolean, any other primitive field (int or long) needs a
        // JSON number, a Map field needs an object, and every other field needs an array.
        boolean shape = type == boolean.class ? value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                : type.isPrimitive() ? value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                : Map.class.isAssignableFrom(type) ? value.isJsonObject() : value.isJsonArray();
        try {
            // Shape alone is not enough: the value must also deserialize into the field's generic
            // type, and any exception thrown there counts as a wrong type.
            return shape && ModConfig.read(field, value) != null;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    private static Identifier parse(String value) {
        try {
            // An id without a namespace, such as "stone", parses as minecraft:stone, so it passes
            // here and is compared with the registries under that name.
            return Identifier.parse(value);
        } catch (RuntimeException exception) {
            return null;
        }
    }
}
