// Replacement for Relics' LevelingTemplate: experience cost per relic level (initialCost + step * level) and ranks.
package it.hurts.sskirillss.relics.items.relics.base.data.leveling;

public class LevelingTemplate {
    private final double initialCost;
    private final double step;
    private final int maxRank;
    private final int maxLevel;

    private LevelingTemplate(Builder b) {
        this.initialCost = b.initialCost;
        this.step = b.step;
        this.maxRank = b.maxRank;
        this.maxLevel = b.maxLevel;
    }

    public static Builder builder() { return new Builder(); }

    public double getInitialCost() { return initialCost; }

    public double getStep() { return step; }

    public int getMaxRank() { return maxRank; }

    // -1 when the relic does not give one (the relic then derives it from its abilities).
    public int getMaxLevel() { return maxLevel; }

    // Experience needed to go from this level to the next.
    public int getCost(int level) { return (int) Math.round(initialCost + step * level); }

    public static class Builder {
        private double initialCost = 100;
        private double step = 100;
        private int maxRank;
        private int maxLevel = -1;

        public Builder initialCost(double cost) {
            this.initialCost = cost;
            return this;
        }

        public Builder step(double step) {
            this.step = step;
            return this;
        }

        public Builder maxRank(int rank) {
            this.maxRank = rank;
            return this;
        }

        public Builder maxLevel(int level) {
            this.maxLevel = level;
            return this;
        }

        public LevelingTemplate build() { return new LevelingTemplate(this); }
    }
}
