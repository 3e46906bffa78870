// Replacement for Relics' loot entry: a named group of loot tables a relic can be found in (kept as declared).
package it.hurts.sskirillss.relics.items.relics.base.data.loot.misc;

public record LootEntry(String id) {
}
