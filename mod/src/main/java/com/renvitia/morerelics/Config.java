/*
 * Declares the mod's two config specs: a common spec with gameplay limits for several relics and a
 * client spec with rendering toggles. Each spec is built once in a static initializer from nested
 * sections, and callers read settings through the public value handles. The effect-opposite list
 * is parsed into a lazily built map. onLoad discards that map on every config event, so the next
 * getOpposites call rebuilds it from current values.
 */
package com.renvitia.morerelics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@EventBusSubscriber(modid = "morerelics", bus = EventBusSubscriber.Bus.MOD)
public class Config
{
    /**
     * Holds the parsed opposite-effect map; null means it must be rebuilt, which happens on first
     * use and after every config load or reload.
     */
    private static Map<String, String> cachedOpposites = null;
    
    public static final ModConfigSpec COMMON_SPEC;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> VERTEBRAX_EFFECT_EXCLUDE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> VERTEBRAX_EFFECT_OPPOSITES;

    public static final ModConfigSpec.DoubleValue MASS_GAUNTLET_COOLDOWN;
    public static final ModConfigSpec.DoubleValue MASS_GAUNTLET_DAMAGE_CAP;
    public static final ModConfigSpec.BooleanValue MASS_GAUNTLET_ONLY_MELEE;
    
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CANT_WEAR_COPIES;

    public static final ModConfigSpec.IntValue MOODWORM_MOOD_DURATION;

    public static final ModConfigSpec.IntValue BIONIC_EYE_VUL_LEVEL;
    public static final ModConfigSpec.IntValue BIONIC_EYE_ENHANCED_VAL_LEVEL;

    public static final ModConfigSpec.DoubleValue EJECT_BUTTON_PERCH;
    
    /**
     * Runs before any of these final fields can be read; the builder's comment and push/pop calls
     * shape the generated file, so each push is matched by a pop before the next section opens and
     * build() comes last.
     */
    static
    {
        
        ModConfigSpec.Builder COMMON_BUILDER = new ModConfigSpec.Builder();

        COMMON_BUILDER.comment("IMPORTANT, This is not where you change relic stats.\n" +
                "To do that you need to enable enabledExtendedConfigs in relic.yaml and " +
                "it will auto generate relic config files in config/morerelics/relics " +
                "upon running the game once. You can change the values from there.\n" +
                "Although I DO NOT RECOMMEND doing that because it is a very buggy system. " +
                "If you enable it, when I update the mod it will still try to " +
                "fetch values from those files.\n" +
                "This means when I change stat values those won't affect your game and " +
                "if I change/add an ability to a relic it will crash with \"" +
                "data is null\".\n" +
                "To fix this you would need to delete the updated relics config file in " +
                "config/morerelics/relics so it can regenerate correctly on your next launch.");

        // Keys defined between this push and its pop land in this section, e.g. blockWearingCopies
        // ends up under General.
        COMMON_BUILDER.push("General");

        // Defaults to an empty list; each element only has to be a String, so ids are not checked
        // against real items here.
        CANT_WEAR_COPIES = COMMON_BUILDER
                .comment("The relics included here cannot have multiple copies worn.\n" +
                        "Some relics (e.g. Made in Heaven, Gravitum Gloves) are hardcoded to be that way " +
                        "due to interactions, bugs and cannot be changed.\n" +
                        "This config only works with More Relics relics.\n" +
                        "Format Example:[\"morerelics:guts_orb\",\"morerelics:mass_gauntlet\"]")
                .defineList("blockWearingCopies", List::of, () -> "", s -> s instanceof String);


        COMMON_BUILDER.pop();

        COMMON_BUILDER.push("VertebraX");
        
        // Default holds only levitation; entries are accepted as any String without id validation.
        VERTEBRAX_EFFECT_EXCLUDE = COMMON_BUILDER
                .comment("List of effects which can't be filtered/reduced by vertebrax.")
                .defineList("excludedEffects", () -> List.of("minecraft:levitation"),
                        () -> "", s -> s instanceof String);
        
        // Each element must be a String containing a pipe, but the validator does not require
        // exactly one pipe; getOpposites later drops entries that do not split into two parts.
        VERTEBRAX_EFFECT_OPPOSITES = COMMON_BUILDER
            .comment("Pairs of effects which will grant the opposite version upon filtration.\n" +
                    "Format: 'modid:original_effect|modid:opposite_effect' Example: minecraft:weakness|minecraft:strength\n" +
                    "You can include modded effects here but first effect should be harmful and " +
                    "second effect should be beneficial or it won't work.")
            .defineList(
                "oppositeEffectMappings",
                List.of(
                    "minecraft:weakness|minecraft:strength",
                    "minecraft:slowness|minecraft:speed",
                    "minecraft:unluck|minecraft:luck",
                    "minecraft:blindness|minecraft:night_vision",
                    "minecraft:mining_fatigue|minecraft:haste",
                    "morerelics:vulnerability|minecraft:resistance"
                ),
                () -> "",
                obj -> obj instanceof String s && s.contains("|")
            );
        COMMON_BUILDER.pop();

        COMMON_BUILDER.push("Mass Gauntlet");

        // Only negative values are rejected, so 0 is allowed.
        MASS_GAUNTLET_COOLDOWN = COMMON_BUILDER
                .comment("Cooldown of mass gauntlets damage boost. Seconds.")
                .defineInRange("massGauntletCooldown", 0.2, 0, Double.MAX_VALUE);

        // Defaults to the upper bound of its own range, so the stock value is the largest double.
        MASS_GAUNTLET_DAMAGE_CAP = COMMON_BUILDER
                .comment("Maximum damage mass gauntlet can deal.")
                .defineInRange("massGauntletDamageCap", Double.MAX_VALUE, 0, Double.MAX_VALUE);

        MASS_GAUNTLET_ONLY_MELEE = COMMON_BUILDER
                .comment("Makes it so only default attacks will be boosted by mass gauntlet.")
                .define("massGauntletOnlyMelee", false);

        COMMON_BUILDER.pop();

        COMMON_BUILDER.push("Moodworm");

        // Stored as whole seconds; the default 600 equals ten minutes.
        MOODWORM_MOOD_DURATION = COMMON_BUILDER
                .comment("Cooldown of Moodworm mood changes. Seconds.")
                .defineInRange("moodwormMoodChangeDuration", 600, 0, Integer.MAX_VALUE);

        COMMON_BUILDER.pop();

        COMMON_BUILDER.push("Bionic Eye");

        // Both vulnerability levels are zero-based, so the defaults 0 and 1 correspond to the
        // first and second level.
        BIONIC_EYE_VUL_LEVEL = COMMON_BUILDER
                .comment("Level of applied Vulnerability by bionic eye. 0 means the first level.")
                .defineInRange("bionicVulLevel", 0, 0, Integer.MAX_VALUE);

        BIONIC_EYE_ENHANCED_VAL_LEVEL = COMMON_BUILDER
                .comment("Level of applied Vulnerability by bionic eye under cyberpsychosis. 0 means the first level.")
                .defineInRange("bionicIncreasedVulLevel", 1, 0, Integer.MAX_VALUE);

        COMMON_BUILDER.pop();

        COMMON_BUILDER.push("Eject Button");

        // Uses a 0 to 100 scale rather than 0 to 1, so the default 20 means one fifth of health.
        EJECT_BUTTON_PERCH = COMMON_BUILDER
                .comment("Percentage of health under which eject button will activate.")
                .defineInRange("ejectButtonHealthPerch", 20D, 0, 100D);

        COMMON_BUILDER.pop();

        COMMON_SPEC = COMMON_BUILDER.build();
    }
    
    /**
     * Built in its own static block below; Java runs static initializers in textual order, so the
     * common spec is complete before the client one starts.
     */
    public static final ModConfigSpec CLIENT_SPEC;

    /**
     * Stored in the client config by constant name through defineEnum, so renaming a constant
     * changes which file values are accepted.
     */
    public enum SilkGUICorner
    {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }
    
    public static final ModConfigSpec.EnumValue<SilkGUICorner> SILK_BAR_CORNER;

    public static final ModConfigSpec.BooleanValue CYBERPSYCHOSIS_DISGUISE_EFFECT;
    public static final ModConfigSpec.BooleanValue NULLIFICATION_VISUAL_EFFECT;
    public static final ModConfigSpec.BooleanValue SPECIAL_EFFECT_INDICATORS;
    public static final ModConfigSpec.BooleanValue SWIFTEDGE_EFFECT_INDICATORS;
    public static final ModConfigSpec.BooleanValue RUNIC_PLATE_EFFECT_INDICATORS;

    public static final ModConfigSpec.BooleanValue GUTS_ICON_ENABLED;
    public static final ModConfigSpec.BooleanValue MOODWORM_ICON_ENABLED;
    public static final ModConfigSpec.BooleanValue HEAVEN_ICON_ENABLED;
    public static final ModConfigSpec.BooleanValue OPAL_NECKLACE_ICON_ENABLED;
    
    static
    {

        // Uses a fresh builder so client keys end up in CLIENT_SPEC and never mix into the common
        // spec.
        ModConfigSpec.Builder CLIENT_BUILDER = new ModConfigSpec.Builder();

        CLIENT_BUILDER.push("General");
        
        SPECIAL_EFFECT_INDICATORS = CLIENT_BUILDER
                .comment("Renders some special effects from relics as icons above the food bar." +
                        " This does not include SwiftEdge and RunicPlate icons.")
                .define("specialEffectIcons", true);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("Weaver's Spool");
        
        SILK_BAR_CORNER = CLIENT_BUILDER
                .comment("The corner which the silk bar is rendered at.")
                .defineEnum("silkBarCorner", SilkGUICorner.BOTTOM_RIGHT);

        
        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("Cyberpsychosis");

        CYBERPSYCHOSIS_DISGUISE_EFFECT = CLIENT_BUILDER
                .comment("Disguises some passive and neutral mobs as hostile entities while the " +
                        "Cyberpsychosis effect is active.")
                .define("cyberpsychosisDisguiseEffect", true);
        
        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("Wonder of U");

        NULLIFICATION_VISUAL_EFFECT = CLIENT_BUILDER
                .comment("The black and white + outline effect of nullification.")
                .define("nullificationVisualEffect", true);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("Swiftedge");

        SWIFTEDGE_EFFECT_INDICATORS = CLIENT_BUILDER
                .comment("Renders sword icons above the food bar to show current stacks.")
                .define("swiftedgeStackIcons", true);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("Runic Plate");

        RUNIC_PLATE_EFFECT_INDICATORS = CLIENT_BUILDER
                .comment("Renders shield icons above the food bar to show current stacks.")
                .define("runicPlateStackIcons", true);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("Guts Orb");

        GUTS_ICON_ENABLED = CLIENT_BUILDER
                .comment("Renders a little icon to show ability status above the food bar when enabled.")
                .define("gutsOrbIcon", true);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("Opal Necklace");

        OPAL_NECKLACE_ICON_ENABLED = CLIENT_BUILDER
                .comment("Renders a little icon to show ability status above the food bar when enabled.")
                .define("opalNecklaceIcon", true);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("Made in Heaven");

        HEAVEN_ICON_ENABLED = CLIENT_BUILDER
                .comment("Renders a little icon to show ability status above the food bar when enabled.")
                .define("heavenIcon", true);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("Moodworm");

        MOODWORM_ICON_ENABLED = CLIENT_BUILDER
                .comment("Renders a little icon to show ability status above the food bar when enabled.")
                .define("moodwormIcon", true);

        CLIENT_BUILDER.pop();
        
        CLIENT_SPEC = CLIENT_BUILDER.build();
    }
    
    /**
     * ModConfigEvent is the shared parent of the load and reload events, so this handler fires for
     * both and for either spec of this mod; it only clears the cache and leaves rebuilding to
     * getOpposites.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event)
    {
        cachedOpposites = null;
    }
    
    // Parses the "original|opposite" entries once and keeps the result.
    public static Map<String, String> getOpposites() 
    {
        // Rebuilt lazily: after onLoad nulls the field, the first caller reparses from
        // VERTEBRAX_EFFECT_OPPOSITES.get(), which needs the common config loaded.
        if (cachedOpposites == null) 
        {
            cachedOpposites = new HashMap<>();
            for (String entry : VERTEBRAX_EFFECT_OPPOSITES.get()) 
            {
                // The pipe is escaped because split takes a regex;
                // "minecraft:weakness|minecraft:strength" yields two parts and maps weakness to
                // strength.
                String[] parts = entry.split("\\|");
                // Entries with more than one pipe give three or more parts and are skipped; split
                // also drops trailing empty strings, so "a|" gives one part and is skipped too.
                if (parts.length == 2) 
                {
                    // Whitespace around each id is trimmed, so "a | b" maps a to b; a repeated
                    // original id keeps the later entry's opposite.
                    cachedOpposites.put(parts[0].trim(), parts[1].trim());
                }
            }
        }
        // Callers receive the cached HashMap itself, shared across calls until the next config
        // event.
        return cachedOpposites;
    }
    
}
