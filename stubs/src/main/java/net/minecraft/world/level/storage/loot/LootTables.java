// Host part: "loads" a loot table by name from the built-in vanilla definitions below, firing NeoForge's LootTableLoadEvent so mods can add pools.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;

public class LootTables {
    private static final Map<ResourceLocation, Supplier<LootTable>> DEFINITIONS = new HashMap<>();
    private static final Map<ResourceLocation, LootTable> LOADED = new HashMap<>();

    static {
        // The game's buried treasure table has further entries, such as TNT, which this definition
        // leaves out.
        DEFINITIONS.put(ResourceLocation.withDefaultNamespace("chests/buried_treasure"), () -> LootTable.lootTable()
                .withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1)).add(LootItem.lootTableItem(Items.HEART_OF_THE_SEA)))
                .withPool(LootPool.lootPool().setRolls(UniformGenerator.between(5, 8))
                        .add(LootItem.lootTableItem(Items.IRON_INGOT).setWeight(20).apply(SetItemCountFunction.setCount(UniformGenerator.between(1, 4))))
                        .add(LootItem.lootTableItem(Items.GOLD_INGOT).setWeight(10).apply(SetItemCountFunction.setCount(UniformGenerator.between(1, 4)))))
                .withPool(LootPool.lootPool().setRolls(UniformGenerator.between(1, 3))
                        .add(LootItem.lootTableItem(Items.EMERALD).setWeight(5).apply(SetItemCountFunction.setCount(UniformGenerator.between(4, 8))))
                        .add(LootItem.lootTableItem(Items.DIAMOND).setWeight(5).apply(SetItemCountFunction.setCount(UniformGenerator.between(1, 2)))))
                .withPool(LootPool.lootPool().setRolls(UniformGenerator.between(0, 1))
                        .add(LootItem.lootTableItem(Items.IRON_SWORD)))
                .build());
    }

    // Loads the table once per name (definitions unknown here load as an empty table); the event may replace it or add pools.
    public static synchronized LootTable load(ResourceLocation name) {
        LootTable cached = LOADED.get(name);
        if (cached != null) return cached;
        Supplier<LootTable> def = DEFINITIONS.get(name);
        // An unknown name gets a new empty table that still passes through the event, whereas the
        // game hands back LootTable.EMPTY with no event.
        LootTable table = def != null ? def.get() : LootTable.lootTable().build();
        LootTableLoadEvent event = new LootTableLoadEvent(name, table);
        NeoForge.EVENT_BUS.post(event);
        LootTable result = event.isCanceled() ? LootTable.EMPTY : event.getTable();
        LOADED.put(name, result);
        return result;
    }
}
