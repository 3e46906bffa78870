/*
 * Holds a callback and the number of server ticks left before it runs.
 */
package com.renvitia.morerelics.helper;

public class DelayedTask {
    public Runnable runnable;
    public int tickDelay;

    public DelayedTask(Runnable task, int tickDelay){
        this.runnable = task;
        this.tickDelay = tickDelay;
    }
}
