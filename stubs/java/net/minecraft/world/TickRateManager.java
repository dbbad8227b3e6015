// Stand-in for Minecraft 1.21.1's TickRateManager: plain, only what Sydaza calls.
package net.minecraft.world;

public class TickRateManager {
    private float tickrate = 20.0F;
    private boolean frozen;

    public float tickrate() {
        return tickrate;
    }

    public void setTickRate(float rate) {
        tickrate = Math.max(rate, 1.0F);
    }

    public long nanosecondsPerTick() {
        return (long) (1.0E9 / tickrate);
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * Minecraft refreshes this on each tick and keeps it true while frozen if stepped ticks
     * remain, while here it just negates frozen.
     */
    public boolean runsNormally() {
        return !frozen;
    }
}
