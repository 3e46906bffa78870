/*
 * Runs queued callbacks on the server after a delay in ticks: each pre-tick pass decrements every
 * waiting task and runs those already at zero.
 */
package com.renvitia.morerelics.helper;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber
public class DelayedTaskManager {
    public static List<DelayedTask> tasks = new ArrayList<>();

    public static void addTask(Runnable task, int delay){
        tasks.add(new DelayedTask(task, delay));
    }

    @SubscribeEvent
    public static void onServerEvent(ServerTickEvent.Pre event) {
        List<DelayedTask> toRemove = new ArrayList<>();

        for (DelayedTask task : tasks){
            // A delay of 2 goes to 1, then to 0, and runs on the third tick.
            if (task.tickDelay == 0) {
                task.runnable.run();
                toRemove.add(task);
            }
            else {
                task.tickDelay--;
            }
        }

        // Removal happens after the loop so the list is not changed while it is being iterated.
        for (DelayedTask task : toRemove){
            tasks.remove(task);
        }
    }
}
