// Replacement for Relics' AbilityData: one ability of one relic stack (level, unlock, stats, cooldown, mode).
package it.hurts.sskirillss.relics.api.relics.data;

import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;

import net.minecraft.world.entity.LivingEntity;

public class AbilityData {
    private final RelicData relic;
    private final AbilityTemplate template;

    AbilityData(RelicData relic, AbilityTemplate template) {
        this.relic = relic;
        this.template = template;
    }

    public String getId() { return template.getId(); }

    public AbilityTemplate getTemplate() { return template; }

    RelicState.AbilityState state() { return relic.state().abilities().get(template.getId()); }

    void update(RelicState.AbilityState ability) { relic.update(s -> s.withAbility(template.getId(), ability)); }

    // Unlocked once the relic's level reaches the ability's required level.
    public boolean isUnlocked() { return relic.state().level() >= template.getRequiredLevel(); }

    public boolean canPlayerUse(LivingEntity entity) { return isUnlocked(); }

    public int getLevel() { return state().level(); }

    // Test/host: sets the ability level (clamped to 0..max level).
    public void setLevel(int level) { update(state().withLevel(Math.clamp(level, 0, getMaxLevel()))); }

    public int getMaxLevel() { return template.getMaxLevel(); }

    // Null if the ability has no such stat.
    public AbilityStatData getStatData(String stat) {
        AbilityStatTemplate t = template.getStat(stat);
        return t == null ? null : new AbilityStatData(this, t);
    }

    public int getActivationCooldown() { return state().cooldown(); }

    public void setActivationCooldown(int ticks) { update(state().withCooldown(Math.max(0, ticks))); }

    public boolean isActivationOnCooldown() { return getActivationCooldown() > 0; }

    // The selected mode, "" for abilities without modes.
    public String getMode() { return state().mode(); }

    public void setMode(String mode) {
        if (!template.getModes().contains(mode)) throw new IllegalArgumentException("No mode " + mode + " in " + getId());
        update(state().withMode(mode));
    }
}
