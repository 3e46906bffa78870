/*
 * Tracks three goals on a worn mask in the stack's triple storage: distance travelled (x), kills
 * (y) and blocks placed (z). While worn, the mask applies a regrets debuff to movement speed,
 * attack damage and attack speed. The kill and place handlers and curioTick each raise their own
 * counter up to its limit, then call checkAndChange. Once all three limits are met, checkAndChange
 * gives the player a KING_CRIMSON relic, plays effects, removes the debuff and consumes the mask.
 * Distance needs a separate LOCATION_HOLDER component holding the last seen position; curioTick
 * updates it, and the equip and inventory hooks reset or clear it.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.LocationHolder;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootData;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class TyrantMask extends MoreRelicBase {
    public TyrantMask(Properties properties){
    }

    /**
     * These goals are compared against LocationHolder x (blocks of distance, summed from per-tick
     * steps), y (kills) and z (placed blocks).
     */
    final int requiredDistance = 15000;
    final int requiredKills = 300;
    final int requiredBlocks = 1200;

    @Override
    public RelicData constructDefaultRelicData() {
        // Regrets has a fixed 20 per cent debuff; revenge, monotony and futility carry no stats.
        // Leveling stops at level 1, and the mask can appear in bastion loot.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("regrets")
                                .stat(StatData.builder("debuff")
                                        .initialValue(20D, 20D)
                                        .build())
                                .build())
                        .ability(AbilityData.builder("revenge")
                                .build())
                        .ability(AbilityData.builder("monotony")
                                .build())
                        .ability(AbilityData.builder("futility")
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(1)
                        .initialCost(100)
                        .step(30)
                        .build())
                .loot(LootData.builder()
                        .entry(LootEntries.BASTION)
                        .build())
                .build();

    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        getAbilityComponent(stack,"regrets").toBuilder();
        super.onEquip(slotContext, prevStack, stack);
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof Player player))
            return;
        if (player.level().isClientSide)
            return;

        EntityUtils.findEquippedCurios(player, MoreRelics.TYRANT_MASK.get()).forEach(itemStack -> {
            if(itemStack.getItem() instanceof TyrantMask item){
                LocationHolder data = DataComponentHandler.getTripleStorage(itemStack);
                // Counting stops at requiredKills, so kills alone never push y past 300.
                if (data.y < item.requiredKills){
                    data.y+=1;
                    item.checkAndChange(data,itemStack,player);
                }
            }
        });
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event){
        if (!(event.getEntity() instanceof Player player))
            return;
        if (player.level().isClientSide)
            return;

        // This follows the same scheme as onKill, capped at 1200 placed blocks. Because every
        // counter update calls checkAndChange, the goal can complete from whichever of the three
        // counters is met last.
        EntityUtils.findEquippedCurios(player, MoreRelics.TYRANT_MASK.get()).forEach(itemStack -> {
            TyrantMask item = (TyrantMask) itemStack.getItem();
            LocationHolder data = DataComponentHandler.getTripleStorage(itemStack);
            if (data.z < item.requiredBlocks){
                data.z+=1;
                item.checkAndChange(data,itemStack,player);
            }
        });
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LocationHolder data = DataComponentHandler.getTripleStorage(stack);
        LivingEntity entity = slotContext.entity();
        if(entity instanceof Player player){
            if (player.level().isClientSide)
                return;
            // Distance is tracked only while below the goal. Once it is reached, the stored
            // position is left alone and only the debuff is kept up.
            if (data.x<requiredDistance) {
                LocationHolder oldLocationHolder = stack.get(DataComponentHandler.LOCATION_HOLDER.get());
                Vec3 pos = entity.getPosition(0f);
                // With no stored position, the first tick just records one, so no distance is
                // added from an unknown start.
                if (oldLocationHolder == null) {
                    oldLocationHolder = new LocationHolder(pos.x, pos.y, pos.z);
                    stack.set(DataComponentHandler.LOCATION_HOLDER.get(), oldLocationHolder);

                } else {
                    // Adds the straight-line distance from the stored point to the entity, e.g.
                    // stored (0,64,0) with the entity at (3,64,4) adds 5. Vertical movement counts
                    // too, and the last step can overshoot 15000.
                    double distance = entity.distanceToSqr(oldLocationHolder.x, oldLocationHolder.y, oldLocationHolder.z);
                    data.x += Math.sqrt(distance);

                    // The stored point then moves to the current position, so the next tick
                    // measures only its own step.
                    oldLocationHolder.setX(pos.x);
                    oldLocationHolder.setY(pos.y);
                    oldLocationHolder.setZ(pos.z);
                    // Returning on completion skips reapplying the debuff that checkAndChange has
                    // just removed from the consumed mask.
                    if (checkAndChange(data, stack, player)) {
                        return;
                    }
                }
            }
            // Each modifier is -20/100 = -0.2 with ADD_MULTIPLIED_TOTAL, which scales the final
            // value by 0.8, e.g. attack damage 10 becomes 8.
            EntityUtils.applyAttribute(entity, stack, Attributes.MOVEMENT_SPEED,
                    (-(float) getStatValue(stack, "regrets", "debuff")) / 100,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.applyAttribute(entity, stack, Attributes.ATTACK_DAMAGE,
                    (-(float) getStatValue(stack, "regrets", "debuff")) / 100,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.applyAttribute(entity, stack, Attributes.ATTACK_SPEED,
                    (-(float) getStatValue(stack, "regrets", "debuff")) / 100,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    @Override
    public void onEquipFromUse(SlotContext slotContext, ItemStack stack) {
        // Moving the stored point to where the mask is put on keeps the distance covered while it
        // was off out of the count.
        LocationHolder oldLocationHolder = stack.get(DataComponentHandler.LOCATION_HOLDER.get());
        if (oldLocationHolder != null) {
            Entity entity = slotContext.entity();
            Vec3 position = entity.getPosition(0f);
            oldLocationHolder.setX(position.x);
            oldLocationHolder.setY(position.y);
            oldLocationHolder.setZ(position.z);
        }
        super.onEquipFromUse(slotContext, stack);
    }

    // Outside a curio slot (the slot is -1 there) the stored position is dropped, so the walk without the mask is not counted
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // With the component cleared, the next curioTick records a fresh start point instead of
        // adding the gap.
        if (slotId >= 0) stack.set(DataComponentHandler.LOCATION_HOLDER.get(), null);
        super.inventoryTick(stack, level, entity, slotId, isSelected);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        // Swapping in another mask of the same item keeps the modifiers. Any other change removes
        // all three.
        if (stack.getItem() == newStack.getItem()) return;
        EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    private boolean checkAndChange(LocationHolder data, ItemStack stack, Player player) {
        // All three goals must be met at the same time. Each counter stops at or just past its
        // goal, so completion happens on whichever update meets the last one.
        if (data.x >= requiredDistance && data.y >= requiredKills && data.z >= requiredBlocks) {
            EntityUtils.addItem(player,MoreRelics.KING_CRIMSON.toStack());
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SOUL_SAND_BREAK, SoundSource.MASTER, 1.2f, 0.3f);
            Component message = Component
                    .translatable("tooltip.morerelics.tyrant_mask_freed")
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
            player.sendSystemMessage(message);
            spawnSoulParticles(player.level(), player.position());

            EntityUtils.removeAttribute(player, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(player, stack, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(player, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            // A count of 0 empties the stack, consuming the mask after KING_CRIMSON has been
            // handed over.
            stack.setCount(0);
            return true;
        } else {
            return false;
        }
    }


    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltip, Item.TooltipContext ctx,
                                                ItemStack stack) {
        // Builds a new list of three progress lines with whole numbers, e.g. a distance of 1234.7
        // shows as 1234/15000.
        List<Component> tips = new ArrayList<>();
        LocationHolder data = DataComponentHandler.getTripleStorage(stack);

        tips.add(Component
                .translatable("tooltip.morerelics.tyrant_mask_distance")
                .append((String.valueOf((int)(data.x))))
                .append("/").append(String.valueOf(requiredDistance))
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
        tips.add(Component
                .translatable("tooltip.morerelics.tyrant_mask_kill")
                .append(String.valueOf((int)(data.y)))
                .append("/").append(String.valueOf(requiredKills))
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
        tips.add(Component
                .translatable("tooltip.morerelics.tyrant_mask_block")
                .append(String.valueOf((int)(data.z)))
                .append("/").append(String.valueOf(requiredBlocks))
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
        return tips;
    }

    private void spawnSoulParticles(Level level, Vec3 position) {
        int particleCount = 50;
        // Each of the 50 steps picks a random point on a ring 0.8 to 2.3 blocks out and 0 to 2.5
        // blocks up, then sends a burst of 50 soul particles there to every player in the level,
        // so each player receives 2500. The ServerLevel cast relies on the callers returning early
        // on the client.
        for (int i = 0; i < particleCount; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double radius = Math.random() * 1.5 + 0.8;
            double x = position.x + radius * Math.cos(angle);
            double y = position.y + Math.random() * 2.5;
            double z = position.z + radius * Math.sin(angle);
            ((ServerLevel) level).getPlayers((player) -> true).forEach((player) -> ((ServerLevel) level).sendParticles(player, ParticleTypes.SOUL, true, x, y, z, particleCount, 0, 0, 0, 0.7));

        }
    }
}
