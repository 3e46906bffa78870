// Replacement for Relics' LevelingData: a relic stack's level, experience and upgrade points.
package it.hurts.sskirillss.relics.api.relics.data;

public class LevelingData {
    private final RelicData relic;

    LevelingData(RelicData relic) {
        this.relic = relic;
    }

    public int getLevel() { return relic.state().level(); }

    // Test/host: sets the relic level (clamped to 0..max level); abilities unlock by it.
    public void setLevel(int level) { relic.update(s -> s.withLevel(Math.clamp(level, 0, getMaxLevel()))); }

    public int getMaxLevel() { return relic.getTemplate().getMaxLevel(); }

    public boolean isMaxLevel() { return getLevel() >= getMaxLevel(); }

    public int getExperience() { return relic.state().experience(); }

    // Adds experience; each full level's cost raises the level by one and grants one point. Nothing past max level.
    public void addExperience(int amount) {
        if (amount <= 0 || isMaxLevel()) return;
        RelicState s = relic.state();
        int level = s.level();
        int exp = s.experience() + amount;
        int points = s.points();
        int max = getMaxLevel();
        while (level < max && exp >= relic.getTemplate().getLeveling().getCost(level)) {
            exp -= relic.getTemplate().getLeveling().getCost(level);
            level++;
            points++;
        }
        if (level >= max) exp = 0;
        RelicState result = s.withLevel(level).withExperience(exp).withPoints(points);
        relic.update(x -> result);
    }
}
