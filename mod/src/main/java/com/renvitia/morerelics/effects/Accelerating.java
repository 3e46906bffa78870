/*
 * Defines a beneficial mob effect whose only settings here are its category and particle color.
 */
package com.renvitia.morerelics.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class Accelerating extends MobEffect {

    public Accelerating() {
        super(MobEffectCategory.BENEFICIAL, 0xDBDB0E);
    }
}
