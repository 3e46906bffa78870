// Replacement for Relics' RelicData: a view of one relic stack's data (kept in the stack's relics:relic_data component).
package it.hurts.sskirillss.relics.api.relics.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsDataComponents;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class RelicData {
    private final IRelicItem relic;
    private final ItemStack stack;

    private RelicData(IRelicItem relic, ItemStack stack) {
        this.relic = relic;
        this.stack = stack;
    }

    // The stack's relic data; made from the relic's template on first access (level 0, stats rolled in their ranges).
    public static RelicData of(IRelicItem relic, LivingEntity entity, ItemStack stack) {
        RelicData data = new RelicData(relic, stack);
        RelicState state = stack.get(RelicsDataComponents.RELIC_DATA);
        RelicState filled = fill(relic.getRelicTemplate(), state, entity == null ? RandomSource.create() : entity.getRandom());
        if (filled != state) stack.set(RelicsDataComponents.RELIC_DATA, filled);
        return data;
    }

    private static RelicState fill(RelicTemplate template, RelicState state, RandomSource random) {
        RelicState result = state != null ? state : new RelicState(0, 0, 0, Map.of());
        for (AbilityTemplate ability : template.getAbilities().getAbilities().values()) {
            RelicState.AbilityState a = result.abilities().get(ability.getId());
            Map<String, Double> stats = new LinkedHashMap<>(a != null ? a.stats() : Map.of());
            boolean changed = a == null;
            for (AbilityStatTemplate stat : ability.getStats().values()) {
                if (!stats.containsKey(stat.getId())) {
                    double lo = Math.min(stat.getInitialMin(), stat.getInitialMax());
                    double hi = Math.max(stat.getInitialMin(), stat.getInitialMax());
                    stats.put(stat.getId(), lo + (hi - lo) * random.nextDouble());
                    changed = true;
                }
            }
            if (changed) {
                String mode = a != null ? a.mode() : ability.getModes().isEmpty() ? "" : ability.getModes().get(0);
                result = result.withAbility(ability.getId(),
                        new RelicState.AbilityState(a != null ? a.level() : 0, a != null ? a.cooldown() : 0, mode, stats));
            }
        }
        return result;
    }

    public RelicTemplate getTemplate() { return relic.getRelicTemplate(); }

    public AbilitiesData getAbilitiesData() { return new AbilitiesData(this); }

    public LevelingData getLevelingData() { return new LevelingData(this); }

    RelicState state() { return stack.get(RelicsDataComponents.RELIC_DATA); }

    void update(UnaryOperator<RelicState> op) { stack.set(RelicsDataComponents.RELIC_DATA, op.apply(state())); }
}
