// Replacement for Relics' per-stack relic data component: level, experience, points and per-ability state (immutable value).
package it.hurts.sskirillss.relics.api.relics.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public record RelicState(int level, int experience, int points, Map<String, AbilityState> abilities) {
    public record AbilityState(int level, int cooldown, String mode, Map<String, Double> stats) {
        public static final Codec<AbilityState> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("level").forGetter(AbilityState::level),
                Codec.INT.fieldOf("cooldown").forGetter(AbilityState::cooldown),
                Codec.STRING.fieldOf("mode").forGetter(AbilityState::mode),
                Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).fieldOf("stats").forGetter(AbilityState::stats)
        ).apply(i, AbilityState::new));

        public AbilityState {
            stats = Collections.unmodifiableMap(new LinkedHashMap<>(stats));
        }

        public AbilityState withLevel(int level) { return new AbilityState(level, cooldown, mode, stats); }

        public AbilityState withCooldown(int cooldown) { return new AbilityState(level, cooldown, mode, stats); }

        public AbilityState withMode(String mode) { return new AbilityState(level, cooldown, mode, stats); }

        public AbilityState withStat(String stat, double value) {
            Map<String, Double> map = new LinkedHashMap<>(stats);
            map.put(stat, value);
            return new AbilityState(level, cooldown, mode, map);
        }
    }

    public static final Codec<RelicState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("level").forGetter(RelicState::level),
            Codec.INT.fieldOf("experience").forGetter(RelicState::experience),
            Codec.INT.fieldOf("points").forGetter(RelicState::points),
            Codec.unboundedMap(Codec.STRING, AbilityState.CODEC).fieldOf("abilities").forGetter(RelicState::abilities)
    ).apply(i, RelicState::new));

    public RelicState {
        abilities = Collections.unmodifiableMap(new LinkedHashMap<>(abilities));
    }

    public RelicState withLevel(int level) { return new RelicState(level, experience, points, abilities); }

    public RelicState withExperience(int experience) { return new RelicState(level, experience, points, abilities); }

    public RelicState withPoints(int points) { return new RelicState(level, experience, points, abilities); }

    public RelicState withAbility(String id, AbilityState ability) {
        Map<String, AbilityState> map = new LinkedHashMap<>(abilities);
        map.put(id, ability);
        return new RelicState(level, experience, points, map);
    }
}
