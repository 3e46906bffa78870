// Replacement for Relics' LootTemplate: the loot groups a relic declares.
package it.hurts.sskirillss.relics.items.relics.base.data.loot;

import java.util.ArrayList;
import java.util.List;

import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntry;

public class LootTemplate {
    private final List<LootEntry> entries;

    private LootTemplate(List<LootEntry> entries) {
        this.entries = List.copyOf(entries);
    }

    public static Builder builder() { return new Builder(); }

    public List<LootEntry> getEntries() { return entries; }

    public static class Builder {
        private final List<LootEntry> entries = new ArrayList<>();

        public Builder entry(LootEntry entry) {
            entries.add(entry);
            return this;
        }

        public LootTemplate build() { return new LootTemplate(entries); }
    }
}
