package com.renvitia.morerelics.helper;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.relics.MoreRelicBase;

import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CyberwareHelper {
    public static List<Item> cyberwareRelics = Arrays.asList(
            MoreRelics.BIONIC_EYE.get(),
            MoreRelics.THERMOSEISMIC_HEART.get(),
            MoreRelics.BIOJOINT.get(),
            MoreRelics.VERTEBRAX.get()
    );

    public static double[] GetCyberwareDominancy(Player player) {
        double cyberpsychosisChance = 0;
        double cyberpsychosisDuration = 0;

        for (Item relicItem : CyberwareHelper.cyberwareRelics) {
            for (ItemStack stack : EntityUtils.findEquippedCurios(player, relicItem)) {
                MoreRelicBase item = ((MoreRelicBase) stack.getItem());
                if (!item.isAbilityUnlocked(player, stack, "cyberpsychosis")) {
                    continue;
                }
                cyberpsychosisDuration += item.getAbilityStat(player, stack, "cyberpsychosis", "duration");
                cyberpsychosisChance += item.getAbilityStat(player, stack, "cyberpsychosis", "chance");
            }
        }
        return new double[]{cyberpsychosisChance, cyberpsychosisDuration};
    }
}
