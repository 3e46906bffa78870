/*
 * A beneficial mob effect with a fixed colour. It overrides no tick or attribute behaviour, so it
 * does nothing by itself.
 */
package com.renvitia.morerelics.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class Overload extends MobEffect {

    public Overload() {
        super(MobEffectCategory.BENEFICIAL, 0xFF4500);
    }
}
