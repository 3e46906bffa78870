/*
 * A harmful mob effect with a fixed colour. It overrides no tick or attribute behaviour, so it
 * does nothing by itself.
 */
package com.renvitia.morerelics.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class Static extends MobEffect {

    public Static() {
        super(MobEffectCategory.HARMFUL, 0x7DF9FF);
    }
}
