// Replacement for Relics' AbilityTemplate: one ability of a relic (stats, levels, unlock level, modes, activation).
package it.hurts.sskirillss.relics.api.relics.abilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationPredicateContext;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationPredicateType;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class AbilityTemplate {
    @FunctionalInterface
    public interface IconProvider {
        String get(LivingEntity entity, ItemStack stack, String ability);
    }

    private final String id;
    private final Map<String, AbilityStatTemplate> stats;
    private final int maxLevel;
    private final int requiredLevel;
    private final List<String> modes;
    private final AbilityActivationTemplate activation;

    private AbilityTemplate(Builder b) {
        this.id = b.id;
        this.stats = Collections.unmodifiableMap(new LinkedHashMap<>(b.stats));
        this.maxLevel = b.maxLevel;
        this.requiredLevel = b.requiredLevel;
        this.modes = List.copyOf(b.modes);
        if (b.activation == null && b.predicates.isEmpty()) {
            this.activation = null;
        } else {
            List<AbilityActivationTemplate.ActivationPredicate> all = new ArrayList<>();
            AbilityActivationType type = AbilityActivationType.INSTANTANEOUS;
            if (b.activation != null) {
                type = b.activation.getType();
                all.addAll(b.activation.getPredicates());
            }
            all.addAll(b.predicates);
            this.activation = new AbilityActivationTemplate(type, all);
        }
    }

    public static Builder builder(String id) { return new Builder(id); }

    public String getId() { return id; }

    public Map<String, AbilityStatTemplate> getStats() { return stats; }

    public AbilityStatTemplate getStat(String id) { return stats.get(id); }

    public int getMaxLevel() { return maxLevel; }

    public int getRequiredLevel() { return requiredLevel; }

    public List<String> getModes() { return modes; }

    // Null for passive abilities.
    public AbilityActivationTemplate getActivation() { return activation; }

    public boolean isActive() { return activation != null; }

    public static class Builder {
        private final String id;
        private final Map<String, AbilityStatTemplate> stats = new LinkedHashMap<>();
        private int maxLevel;
        private int requiredLevel;
        private final List<String> modes = new ArrayList<>();
        private AbilityActivationTemplate activation;
        private final List<AbilityActivationTemplate.ActivationPredicate> predicates = new ArrayList<>();

        private Builder(String id) { this.id = id; }

        public Builder stat(AbilityStatTemplate stat) {
            stats.put(stat.getId(), stat);
            return this;
        }

        public Builder initialMaxLevel(int maxLevel) {
            this.maxLevel = maxLevel;
            return this;
        }

        public Builder requiredLevel(int level) {
            this.requiredLevel = level;
            return this;
        }

        // nothing here spends upgrade points or draws ability icons: points and icon are not kept
        public Builder requiredPoints(int points) {
            return this;
        }

        public Builder modes(String... modes) {
            this.modes.addAll(List.of(modes));
            return this;
        }

        public Builder active(AbilityActivationType type) {
            this.activation = AbilityActivationTemplate.builder(type).build();
            return this;
        }

        public Builder active(AbilityActivationTemplate activation) {
            this.activation = activation;
            return this;
        }

        public Builder activationPredicate(String name, AbilityActivationPredicateType type, Predicate<AbilityActivationPredicateContext> predicate) {
            predicates.add(new AbilityActivationTemplate.ActivationPredicate(type, predicate));
            return this;
        }

        public Builder icon(IconProvider icon) {
            return this;
        }

        public AbilityTemplate build() { return new AbilityTemplate(this); }
    }
}
