// Replacement for Relics' RelicTemplate: a relic's abilities, leveling and loot, built once per relic item.
package it.hurts.sskirillss.relics.api.relics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;

public class RelicTemplate {
    private static final Map<IRelicItem, RelicTemplate> CACHE = new ConcurrentHashMap<>();

    private final AbilitiesTemplate abilities;
    private final LevelingTemplate leveling;
    private final LootTemplate loot;

    private RelicTemplate(Builder b) {
        this.abilities = b.abilities != null ? b.abilities : AbilitiesTemplate.builder().build();
        this.leveling = b.leveling != null ? b.leveling : LevelingTemplate.builder().build();
        this.loot = b.loot != null ? b.loot : LootTemplate.builder().build();
    }

    public static Builder builder() { return new Builder(); }

    // The relic's template, constructed on first use.
    public static RelicTemplate of(IRelicItem relic) {
        RelicTemplate template = CACHE.get(relic);
        if (template == null) {
            template = relic.constructDefaultRelicTemplate();
            CACHE.put(relic, template);
        }
        return template;
    }

    public AbilitiesTemplate getAbilities() { return abilities; }

    public LevelingTemplate getLeveling() { return leveling; }

    public LootTemplate getLoot() { return loot; }

    // The sum of the abilities' max levels (one point per level), and never below the highest level an ability needs to unlock.
    public int getMaxLevel() {
        int sum = 0;
        int required = 0;
        for (AbilityTemplate a : abilities.getAbilities().values()) {
            sum += a.getMaxLevel();
            required = Math.max(required, a.getRequiredLevel());
        }
        return Math.max(sum, required);
    }

    public static class Builder {
        private AbilitiesTemplate abilities;
        private LevelingTemplate leveling;
        private LootTemplate loot;

        public Builder abilities(AbilitiesTemplate abilities) {
            this.abilities = abilities;
            return this;
        }

        public Builder leveling(LevelingTemplate leveling) {
            this.leveling = leveling;
            return this;
        }

        public Builder loot(LootTemplate loot) {
            this.loot = loot;
            return this;
        }

        public RelicTemplate build() { return new RelicTemplate(this); }
    }
}
