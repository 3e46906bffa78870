package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.dataComponents.LocationHolder;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Relic that guides the wearer to a stored Overworld location. Standing within 2 blocks of it
 * starts an ascension countdown that ends by consuming the amulet and giving a MADE_IN_HEAVEN
 * item.
 */
public class WhisperingAmulet extends MoreRelicBase {
    /**
     * Drives the whisper chance per tick and which whisper line is picked.
     */
    public Random rand = new Random();

    public WhisperingAmulet(Properties properties) {
        super();
    }

    /**
     * A single ability with max level 0 and a leveling template of rank 0 and zero cost, so this
     * relic never levels.
     */
    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("ascend_heaven")
                                .initialMaxLevel(0)
                                .requiredLevel(0)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(0D)
                        .step(0D)
                        .build())
                .build();
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // The returned location is not used here. curioTick reads the target through the same call
        // every server tick.
        DataComponentHandler.getRandomLocation(stack);
        super.onEquip(slotContext, prevStack, stack);
    }

    /**
     * The amulet is locked in place while the counter is non-zero, i.e. from the moment ascension
     * starts until the stack is consumed.
     */
    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
        return (counter.current() == 0) && super.canUnequip(slotContext, stack);
    }

    /**
     * Counter states: 0 means idle, 1 to 300 is ascension in progress (one step per tick), and
     * above 300 means finish. Starting at 1, completion fires about 301 ticks (about 15 s) later,
     * matching the 300-tick Levitation from ascend.
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        // Everything runs on the server only. spawnHolyParticles relies on this for its
        // ServerLevel cast.
        if (livingEntity instanceof Player player && !player.level().isClientSide) {
            LocationHolder holder = DataComponentHandler.getRandomLocation(stack);
            Vec3 location = new Vec3(holder.x, holder.y, holder.z);

            IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
            int ascendStatus = counter.current();
            if (ascendStatus > 0) {
                // Completion does not reset the counter. Setting the count to 0 removes the stack,
                // which ends further ticks for it.
                if (ascendStatus > 300) {
                    Component message = Component.translatable("amulet.morerelics.amulet_ascends").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TOTEM_USE, SoundSource.MASTER, 1.2f, 0.4f);
                    player.sendSystemMessage(message);
                    // 30 * 60 = 1800 ticks (90 s) of Slow Falling so the player can come down
                    // after the Levitation.
                    player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 30 * 60));
                    EntityUtils.addItem(player, MoreRelics.MADE_IN_HEAVEN.toStack());
                    stack.setCount(0);
                } else {
                    ascendStatus++;
                    // The test uses the already incremented value, so a particle burst plays every
                    // 10 ticks, 30 times over the countdown.
                    if (ascendStatus % 10 == 0) {
                        spawnHolyParticles(player.level(), player.getPosition(0));
                    }
                    stack.set(DataComponentHandler.INT_COUNTER.get(), counter.getUpdatedCounter(ascendStatus));
                }
            } else if (player.level().dimension() == Level.OVERWORLD && location.distanceToSqr(player.getX(), player.getY(), player.getZ()) < 4) {
                ascend(stack, player);
            } else if (rand.nextInt(20 * 60 * 5) == 1) {
                whisper(player, location);
            }
        }
    }
    /**
     * Levitation lasts 15 * 20 = 300 ticks at amplifier 6. Setting the counter to 1 starts the
     * countdown and blocks unequipping.
     */
    private void ascend(ItemStack stack, LivingEntity player) {
        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
        player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 15 * 20, 6));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.MASTER, 1.5f, 0.4f);
        int ascendStatus = 1;
        stack.set(DataComponentHandler.INT_COUNTER.get(), counter.getUpdatedCounter(ascendStatus));
    }

    /**
     * In the Overworld, one of five lines is picked uniformly, each given the coordinates.
     * clear_path and rude also get the player name as the first argument. Elsewhere, one of three
     * wrong-dimension lines is sent, without coordinates.
     */
    private void whisper(LivingEntity player, Vec3 location) {
        Component message;
        if (player.level().dimension() == Level.OVERWORLD) {
            int randomInt = rand.nextInt(5);
            // The coordinates are doubles, so they print with a decimal part, e.g. "X: 120.0".
            String locString = "(X: "+location.x+" Y: "+location.y+" Z: "+location.z+")";
            if (randomInt == 0) {
                message = Component.translatable("whisper.morerelics.ascend", locString).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
            } else if (randomInt == 1) {
                message = Component.translatable("whisper.morerelics.pull", locString).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
            } else if (randomInt == 2) {
                message = Component.translatable("whisper.morerelics.clear_path", player.getName().getString(), locString).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
            } else if (randomInt == 3) {
                message = Component.translatable("whisper.morerelics.destiny", locString).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
            } else {
                message = Component.translatable("whisper.morerelics.rude", player.getName().getString(), locString).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
            }
        } else {
            int wrongIndex = rand.nextInt(3);
            if (wrongIndex == 0) {
                message = Component.translatable("whisper.morerelics.wrong_dimension1").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
            } else if (wrongIndex == 1) {
                message = Component.translatable("whisper.morerelics.wrong_dimension2").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
            } else {
                message = Component.translatable("whisper.morerelics.wrong_dimension3").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
            }
        }

        player.sendSystemMessage(message);
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, TooltipContext context, ItemStack stack) {
        tooltips.add(Component.translatable("tooltip.morerelics.whispering_amulet.source").withStyle(ChatFormatting.AQUA).withStyle(ChatFormatting.ITALIC));

        return tooltips;
    }

    /**
     * Ten points on a ring of radius 0.8 to 2.3 around the position, each 0 to 2.5 blocks up.
     * Every point sends 10 END_ROD particles (speed 0.3) to each player in the level, forced to
     * show at long range, for 100 particles per burst.
     */
    private void spawnHolyParticles(Level level, Vec3 position) {
        int particleCount = 10;

        for (int i = 0; i < particleCount; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double radius = Math.random() * 1.5 + 0.8;
            double x = position.x + radius * Math.cos(angle);
            double y = position.y + Math.random() * 2.5;
            double z = position.z + radius * Math.sin(angle);

            // The cast holds because the only caller runs on the server side.
            ServerLevel sevLevel = (ServerLevel) level;

            List<ServerPlayer> players = sevLevel.players();
            for (ServerPlayer player : players) {
                sevLevel.sendParticles(player, ParticleTypes.END_ROD, true, x, y, z, particleCount, 0, 0, 0, 0.3);
            }
        }
    }
}
