// Replacement for Relics' LevelingTemplate: experience cost per relic level (initialCost + step * level).
package it.hurts.sskirillss.relics.items.relics.base.data.leveling;

public class LevelingTemplate {
    private final double initialCost;
    private final double step;

    private LevelingTemplate(Builder b) {
        this.initialCost = b.initialCost;
        this.step = b.step;
    }

    public static Builder builder() { return new Builder(); }

    // Experience needed to go from this level to the next.
    public int getCost(int level) { return (int) Math.round(initialCost + step * level); }

    public static class Builder {
        private double initialCost = 100;
        private double step = 100;

        public Builder initialCost(double cost) {
            this.initialCost = cost;
            return this;
        }

        public Builder step(double step) {
            this.step = step;
            return this;
        }

        // ranks are not kept: nothing here reads them
        public Builder maxRank(int rank) {
            return this;
        }

        public LevelingTemplate build() { return new LevelingTemplate(this); }
    }
}
