// Stand-in for Minecraft's DeltaTracker: the partial tick handed to GUI layers.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    static DeltaTracker of(float partialTick) {
        return new DeltaTracker() {
            public float getGameTimeDeltaTicks() { return 1.0F; }
            public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
            public float getRealtimeDeltaTicks() { return 1.0F; }
        };
    }
}
