/*
 * Defines a one-copy relic that stores the damage its wearer takes, shows it as a rising "density"
 * in its tooltip, and can turn into the WONDER_OF_U item. A lowest-priority damage handler feeds
 * each hit into a per-stack damage counter capped at 400, which also sets a 0 to 3 state counter.
 * Reaching the cap sets a one-time flag in a second integer counter. Once that flag is set, a hit
 * of sonic boom damage consumes the orb and gives the new item, with a sound, particles and a
 * message.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.DoubleCounter;
import com.renvitia.morerelics.dataComponents.IntegerCounter;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber
public class ConvergingOrb extends MoreRelicBase {

    public ConvergingOrb(Properties properties) {

    }

    @Override
    public RelicData constructDefaultRelicData() {

        // The single convergence ability and a one-level leveling track with cost 1 give the orb
        // no upgradeable stats; its progress lives in the data component counters instead.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("convergence")
                                .maxLevel(1)
                                .requiredLevel(0)
                                .build())
                        .build())

                .leveling(LevelingData.builder()
                        .maxLevel(1)
                        .initialCost(1)
                        .step(1)
                        .build())

                .build();
    }

    /**
     * Lowest priority runs after other handlers, so getNewDamage reflects the amount after their
     * changes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerAttacked(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof Player player && !(player.level().isClientSide)) {
            List<ItemStack> stacks = EntityUtils.findEquippedCurios(player, MoreRelics.CONVERGING_ORB.get());

            stacks.forEach(stack -> {
                // Density is added before the sonic boom check, so a sonic boom hit that pushes
                // the total to 400 enables the final step and completes it in the same call.
                increaseDensity(stack, player, event.getNewDamage());

                if (isFinalQuestEnabled(stack) && event.getSource().is(DamageTypes.SONIC_BOOM)) {
                    Component message = Component.translatable("tooltip.morerelics.converging_orb.collapse")
                                    .withStyle(ChatFormatting.AQUA);

                    player.level().playSound(null, player.position().x, player.position().y, player.position().z, MoreRelics.WONDER, SoundSource.MASTER, 1f, 1f);
                    WonderOfU.spawnWonderExplosionParticles(player.level(), player.position(), 4f);
                    player.sendSystemMessage(message);

                    EntityUtils.addItem(player, MoreRelics.WONDER_OF_U.toStack());
                    // Setting the count to 0 empties the stack, removing the orb after the new
                    // item has been added.
                    stack.setCount(0);
                }

            });
        }
    }

    /**
     * Caps the stored damage, marks state 3, and is the damage at which the tooltip density
     * reaches its maximum.
     */
    public static final float requiredDamage = 400f;

    @Override
    public boolean canEquipMultipleCopies() {
        return false;
    }

    public static void increaseDensity(ItemStack stack, LivingEntity entity, float damage) {
        DoubleCounter damageCounter = DataComponentHandler.getDoubleCounter(stack);

        double currentDamage = damageCounter.getCurrent();

        // Negative damage would lower the total, but the clamp keeps it between 0 and 400.
        currentDamage = Math.clamp(currentDamage + damage, 0, requiredDamage);

        damageCounter.setCurrent(currentDamage);

        IntegerCounter stateCounter = DataComponentHandler.getAltIntegerCounter(stack);
        int currentState;

        // States: below 100 is 0, below 200 is 1, below 400 is 2, and 400 itself is 3; for
        // example, 150 stored damage gives state 1.
        if (currentDamage < 100) {
            currentState = 0;
        }
        else if (currentDamage < 200) {
            currentState = 1;
        }
        else if (currentDamage < requiredDamage) {
            currentState = 2;
        }
        else {
            currentState = 3;
        }


        // The state is written back on every hit, even when it did not change.
        stack.set(DataComponentHandler.ALT_INT_COUNTER, stateCounter.getUpdatedCounter(currentState));

        // Every later hit at the cap lands here again; tryProcFinalQuest returns early once its
        // flag is 1, so the message is sent once.
        if (currentState == 3) {
            tryProcFinalQuest(stack, entity);
        }
    }

    public static void tryProcFinalQuest(ItemStack stack, LivingEntity entity) {
        var getAlreadyEnableCounter = DataComponentHandler.getIntegerCounter(stack);

        if (getAlreadyEnableCounter.current() == 1) {
            return;
        }

        Component message = Component.translatable("amulet.morerelics.orb_final_push")
                .withStyle(ChatFormatting.AQUA);

        entity.sendSystemMessage(message);
        stack.set(DataComponentHandler.INT_COUNTER, getAlreadyEnableCounter.getUpdatedCounter(1));
    }

    public static boolean isFinalQuestEnabled(ItemStack stack) {
        // The flag becomes 1 in tryProcFinalQuest once the orb has stored 400 damage.
        var getAlreadyEnableCounter = DataComponentHandler.getIntegerCounter(stack);

        return getAlreadyEnableCounter.current() == 1;
    }

    public String damageToDensityString(ItemStack stack) {
        DoubleCounter damageCounter = DataComponentHandler.getDoubleCounter(stack);

        double damage = damageCounter.getCurrent();

        double baseDensity = 100;

        // Density grows exponentially from baseDensity at no damage to maxDensity at requiredDamage
        double maxDensity = (4 * Math.pow(10, 14));
        // k makes baseDensity * e^(k * 400) equal maxDensity: k = ln(4e12) / 400, about 0.0725. So
        // 0 damage gives 100, 200 damage gives 100 * 2e6 = 2e8, and 400 damage gives 4e14.
        double k = Math.log(maxDensity / baseDensity) / requiredDamage;

        double density;

        density = baseDensity * Math.exp(k * damage);

        double logDensity = Math.log10(density);
        // Splits the density into a coefficient and a power of ten: 2e8 gives exponent 8 and
        // coefficient 2.0, printed as 2.0 * 10^8 kg/m^3.
        int exponent = (int) Math.floor(logDensity);
        double coefficient = density / Math.pow(10,exponent);

        String result;

        // Densities of 1000 or more, reached from about 32 damage, use scientific form; smaller
        // ones print as a whole number such as 100 kg/m^3.
        if (exponent >= 3) {
            result = String.format("%.1f * 10^%d kg/m^3", coefficient, exponent);
        }
        else {
            result = String.format("%.0f kg/m^3", density);
        }


        return result;
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, TooltipContext context, ItemStack stack) {
        // Returns a new list instead of adding to the passed tooltips.
        List<Component> list = new ArrayList<>();

        String densityString = damageToDensityString(stack);
        // getString flattens the translated label to plain text, so the style that shows on both
        // label and value is the one set on the literal line.
        String tooltipText = Component.translatable("tooltip.morerelics.converging_orb.density")
                        .withStyle(ChatFormatting.AQUA)
                        .getString()
        + ": " + densityString;

        list.add(Component.literal(tooltipText).withStyle(ChatFormatting.AQUA));

        // The final task hint appears only after the flag is set.
        if (isFinalQuestEnabled(stack)) {
            list.add(Component.translatable("tooltip.morerelics.converging_orb.final_task").withStyle(ChatFormatting.LIGHT_PURPLE).withStyle(ChatFormatting.ITALIC));
        }


        return list;
    }
}
