/*
 * Accumulates the damage a server-side player takes while wearing the orb, stores the clamped
 * total on the stack, and derives a stage and a displayed density from it. Damage events call
 * increaseDensity, which at the top stage calls tryProcFinalQuest to set a one-time flag and
 * message the holder. While the flag is set, a sonic boom hit plays effects, grants a Wonder of U
 * stack and empties the orb. The tooltip reads the same total and flag.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.DoubleCounter;
import com.renvitia.morerelics.dataComponents.IntegerCounter;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.EntityUtils;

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
     /**
      * Upper clamp for the stored total, the point where stage 3 begins, and the damage at which
      * the density curve reaches its maximum.
      */
     public static final float requiredDamage = 400f;

    public ConvergingOrb(Properties properties){
        super(properties);
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate(){
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("convergence")
                                .initialMaxLevel(1)
                                .requiredLevel(0)  // not leveled
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(1)
                        .step(1)
                        .build())
                .build();
    }


    /**
     * LOWEST priority lets getNewDamage include changes made by other handlers of this event; each
     * orb in the returned list gets the full amount added.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerAttacked(LivingDamageEvent.Pre event) {
        // Non-players and client-side events return before any stack is touched.
        if(!(event.getEntity() instanceof Player player && !player.level().isClientSide)) return;

        List<ItemStack> curios = EntityUtils.findEquippedCurios(player, MoreRelics.CONVERGING_ORB.get());
        curios.forEach((item) -> {
            increaseDensity(item, player, event.getNewDamage());
            // Needs both the flag and a sonic boom damage type; every other hit only adds to the
            // total.
            if(isFinalQuestEnabled(item) && event.getSource().is(DamageTypes.SONIC_BOOM)){
                Component completedMessage = Component.translatable("tooltip.morerelics.converging_orb.collapse").withStyle(ChatFormatting.AQUA);
                player.level().playSound(null, player.position().x, player.position().y, player.position().z, MoreRelics.WONDER, SoundSource.MASTER, 1, 1);
                WonderOfU.spawnWonderExplosionParticles(player.level(), player.position(), 4); // Big
                player.sendSystemMessage(completedMessage);
                EntityUtils.addItem(player, MoreRelics.WONDER_OF_U.toStack());
                // Count 0 consumes the orb in exchange for the item just added.
                item.setCount(0);
            }
        });
    }


    /**
     * Clamps the new total to 0..400, then maps it to a stage: under 100 is 0, under 200 is 1,
     * under 400 is 2, and 400 is 3. A total of 150 hit for 80 becomes 230, which is stage 2; a
     * total of 380 hit for 50 clamps to 400, which is stage 3.
     */
    public static void increaseDensity(ItemStack stack, LivingEntity entity, float damage){
        DoubleCounter count = DataComponentHandler.getDoubleCounter(stack);
        double currentDamage = count.getCurrent();
        currentDamage = Math.clamp(currentDamage + damage, 0, requiredDamage);
        count.setCurrent(currentDamage);

        IntegerCounter altCounter = DataComponentHandler.getAltIntegerCounter(stack);
        int state = currentDamage < 100f ? 0 : currentDamage < 200f ? 1 : currentDamage < requiredDamage ? 2 : 3;
        stack.set(DataComponentHandler.ALT_INT_COUNTER, altCounter.getUpdatedCounter(state));

        // Reached on every hit once the total sits at the cap, so tryProcFinalQuest has to ignore
        // repeat calls.
        if(state == 3){ // We just unlocked final goal
            tryProcFinalQuest(stack, entity);
        }
    }

    @Override
    public boolean canEquipMultipleCopies(){
        return false;
    }

    public static void tryProcFinalQuest(ItemStack stack, LivingEntity entity){
        IntegerCounter getAlreadyEnableCounter = DataComponentHandler.getIntegerCounter(stack);
        // A stored 1 means the flag was already set, so the message goes out once.
        boolean alreadyEnabled = getAlreadyEnableCounter.current() == 1;
        if(alreadyEnabled) return;
        Component newMessage = Component.translatable("amulet.morerelics.orb_final_push").withStyle(ChatFormatting.AQUA);
        entity.sendSystemMessage(newMessage);

        stack.set(DataComponentHandler.INT_COUNTER, getAlreadyEnableCounter.getUpdatedCounter(1));
    }

    public static boolean isFinalQuestEnabled(ItemStack stack){
        IntegerCounter getAlreadyEnableCounter = DataComponentHandler.getIntegerCounter(stack);
        return getAlreadyEnableCounter.current() == 1;
    }

    /**
     * Maps the total exponentially from 100 at 0 damage to 4 * 10^14 at 400; k is ln(4e12)/400, so
     * each 100 damage multiplies density by about 1414. At 200 damage the density is 100 * 2e6 =
     * 2e8, giving power 8 and coefficient 2.0, shown as "2.0 * 10^8 kg/m^3".
     */
    public String damageToDensityString(ItemStack stack) {
        DoubleCounter count = DataComponentHandler.getDoubleCounter(stack);
        double damage = count.getCurrent();

        double baseDensity = 100;
        double maxDensity = 4 * 1e14;
        double k = Math.log(maxDensity / baseDensity) / requiredDamage;

        // Calculate current density
        double density = baseDensity * Math.exp(k * damage);

        // Get scientific notation components
        double logValue = Math.log10(density);
        int power = (int) Math.floor(logValue);

        // Calculate coefficient (a) in a * 10^b format
        double coefficient = density / Math.pow(10, power);

        String result;
        // Totals below about 32 damage keep density under 1000 and print a whole number; at 0 it
        // prints "100 kg/m^3".
        if (power >= 3) {
            // If 1000 kg/m³ or greater, use scientific notation: "a * 10^b kg/m³"
            result = String.format("%.1f * 10^%d kg/m^3", coefficient, power);
        } else {
            // Below 1000 kg/m³, show as a whole number
            result = String.format("%.0f kg/m^3", density);
        }
        return result;
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltip, TooltipContext ctx, ItemStack stack){
        String density = damageToDensityString(stack);

        // getString flattens the translated label to plain text so the density can be appended,
        // and the result is restyled as a literal.
        String densityTxt = Component.translatable("tooltip.morerelics.converging_orb.density").withStyle(ChatFormatting.AQUA).getString();
        densityTxt += ": " + density;
        tooltip.add(Component.literal(densityTxt).withStyle(ChatFormatting.AQUA));

        if(isFinalQuestEnabled(stack)){
            Component finalTask = Component.translatable("tooltip.morerelics.converging_orb.final_task").withStyle(ChatFormatting.LIGHT_PURPLE).withStyle(ChatFormatting.ITALIC);
            tooltip.add(finalTask);
        }

        return tooltip;
    }
}
