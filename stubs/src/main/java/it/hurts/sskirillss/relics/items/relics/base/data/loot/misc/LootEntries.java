// Replacement for Relics' LootEntries: the loot groups relics declare.
package it.hurts.sskirillss.relics.items.relics.base.data.loot.misc;

public final class LootEntries {
    public static final LootEntry WILDCARD = new LootEntry("wildcard");
    public static final LootEntry AQUATIC = new LootEntry("aquatic");
    public static final LootEntry BASTION = new LootEntry("bastion");
    public static final LootEntry CAVE = new LootEntry("cave");
    public static final LootEntry DESERT = new LootEntry("desert");
    public static final LootEntry END_LIKE = new LootEntry("end_like");
    public static final LootEntry FROST = new LootEntry("frost");
    public static final LootEntry MINESHAFT = new LootEntry("mineshaft");
    public static final LootEntry MOUNTAIN = new LootEntry("mountain");
    public static final LootEntry NETHER_LIKE = new LootEntry("nether_like");
    public static final LootEntry OVERWORLD = new LootEntry("overworld");
    public static final LootEntry SCULK = new LootEntry("sculk");
    public static final LootEntry SWAMP = new LootEntry("swamp");
    public static final LootEntry TAIGA = new LootEntry("taiga");
    public static final LootEntry THE_END = new LootEntry("the_end");
    public static final LootEntry THE_NETHER = new LootEntry("the_nether");
    public static final LootEntry TROPIC = new LootEntry("tropic");
}
