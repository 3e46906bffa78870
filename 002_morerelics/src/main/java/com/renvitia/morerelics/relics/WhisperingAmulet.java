/*
 * Defines an amulet worn in a Curios slot that keeps a target location and a tick counter in its
 * stack's data components, then turns into another relic. Each server tick the counter decides
 * what happens: a positive value means an ascension is under way and is counted up, with the item
 * replaced once it passes 300. At zero, a wearer in the overworld within one block of the stored
 * point starts the ascension; otherwise the amulet may whisper the coordinates in chat. Relic data
 * declares one ability and no leveling, and the tooltip shows a single source line.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.dataComponents.LocationHolder;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.ArrayList;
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

public class WhisperingAmulet extends MoreRelicBase {
	public WhisperingAmulet(Item.Properties properties) {
	}

	/**
	 * Both the single ability and the leveling are capped at level 0, so the relic has nothing to
	 * upgrade.
	 */
	public RelicData constructDefaultRelicData() {
		return RelicData.builder()
				.abilities(AbilitiesData.builder()
						.ability(AbilityData.builder("ascend_heaven")
								.maxLevel(0)
								.requiredLevel(0)
								.build())
						.build())
				.leveling(LevelingData.builder()
						.maxLevel(0)
						.build())
				.build();
	}

	/**
	 * One generator per amulet object, used both for the whisper roll and for picking which
	 * message to send.
	 */
	public Random rand = new Random();

	@Override
	public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
		// makes sure the stack has a stored target location
		DataComponentHandler.getRandomLocation(stack);
		super.onEquip(slotContext, prevStack, stack);
	}

	@Override
	public void curioTick(SlotContext slotContext, ItemStack stack) { // ask the wearer to reach the stored location, then ascend once they arrive
		LivingEntity livingEntity = slotContext.entity();

		if (livingEntity instanceof Player player && !player.level().isClientSide) {
			LocationHolder holder = DataComponentHandler.getRandomLocation(stack);
			Vec3 location = new Vec3(holder.x, holder.y, holder.z);

			IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
			// Zero or below means no ascension yet, 1 to 300 means counting, and anything above
			// 300 completes it on this tick.
			int ascend_status = counter.getCurrent();

			// reaching the location and whispering ONLY work in the overworld.
			if (ascend_status > 0) { // the ascension has started, keep counting ticks
				if (ascend_status > 300) { // fifteen seconds
					Component message = Component.literal("The amulet transcends, ascending to its true form.")
							.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
					player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TOTEM_USE, SoundSource.MASTER, 1.2F, 0.4F);
					player.sendSystemMessage(message);

					player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 1800));
					EntityUtils.addItem(player, MoreRelics.MADE_IN_HEAVEN.toStack());

					// Emptying the stack consumes the amulet, so the counter never needs
					// resetting.
					stack.setCount(0);
				} else {
					ascend_status++;
					// Counting runs through 2..301, so bursts fire at 10, 20, ... 300: thirty
					// bursts over the ascension.
					if (ascend_status % 10 == 0) {
						spawnHolyParticles(player.level(), player.getPosition(0));
					}
					// Writing the counter back onto the stack lets the next tick read the
					// incremented value.
					counter.setCurrent(ascend_status);
					stack.set(DataComponentHandler.INT_COUNTER.get(), counter);
				}
			} else if (player.level().dimension() == Level.OVERWORLD && location.distanceToSqr(player.getX(), player.getY(), player.getZ()) < 1.0) { // 1 block radius to be exact
				ascend(stack, player);
			} else if (player.level().dimension() == Level.OVERWORLD && rand.nextInt(6000) == 1) { // a flat 1 in 6000 chance, so on average once per five minutes
				whisper(player, location);
			}
		}
	}
	private void ascend(ItemStack stack, LivingEntity player) {
		var counter = DataComponentHandler.getIntegerCounter(stack);
		// Amplifier 6 is effect level VII; the 300-tick duration roughly matches the 300 counted
		// ticks before the transformation.
		player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 300, 6)); // 300 ticks upwards skyward~
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
				SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.MASTER, 1.5F, 0.4F);

		// Setting the counter to 1 makes every later tick take the counting branch in curioTick.
		int ascend_status = 1;
		counter.setCurrent(ascend_status);
		stack.set(DataComponentHandler.INT_COUNTER.get(), counter);}

	private void whisper(LivingEntity player, Vec3 location) {
		// nextInt(8) yields 0 to 7, one value per message below; 7 lands in the final else.
		int randomInt = rand.nextInt(8);
		// The coordinates are printed as raw doubles, so they show exactly as stored.
		String loc = "(X: " + location.x + " Y: " + location.y + " Z: " + location.z + ")";

		Component message;

		if (randomInt == 0) {
			message = Component.literal("Bring me to " + loc + ". Let us ascend together.")
					.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
		} else if (randomInt == 1) {
			message = Component.literal("Lead me to " + loc + ". Our journey awaits.")
					.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
		} else if (randomInt == 2) {
			message = Component.literal("Direct your steps to " + loc + ". The ascent begins.")
					.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
		} else if (randomInt == 3) {
			message = Component.literal("Can you feel the pull? Lead me to " + loc + ".")
					.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
		} else if (randomInt == 4) {
			message = Component.literal("The world seems to hold its breath, as though waiting for us to act. Accompany me the way to the place where destiny lies at " + loc + ".")
					.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
		} else if (randomInt == 5) {
			message = Component.literal("A new horizon lies ahead. Follow the path to " + loc + " and see where it leads.")
					.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
		} else if (randomInt == 6) {
			// The last two messages insert the wearer's display name.
			message = Component.literal("The path is clear, " + player.getName().getString() + ". Make your way to " + loc + ".")
					.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
		} else {
			message = Component.literal("Do not delay our ascension any longer, " + player.getName().getString() + ". Go to " + loc + " now.")
					.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFBEBEBE)).withItalic(true));
		}
		player.sendSystemMessage(message);
	}


	@Override
	public List<Component> getAttributesTooltip(List<Component> list, Item.TooltipContext context, ItemStack stack) {
		List<Component> result = new ArrayList<>();

		result.add(Component.translatable("tooltip.morerelics.whispering_amulet.source")
				.withStyle(ChatFormatting.AQUA).withStyle(ChatFormatting.ITALIC));

		return result;
	}

	private void spawnHolyParticles(Level world, Vec3 position) {
		int particleCount = 10; // Number of particles to spawn

		for (int i = 0; i < particleCount; i++) {
			double angle = Math.random() * 2 * Math.PI; // Random angle around the player
			double radius = Math.random() * 1.5 + 0.8; // Random radius between 0.8 and 2.3 blocks

			double x = position.x + radius * Math.cos(angle);
			double y = position.y + Math.random() * 2.5; // Random height offset within 2.5 blocks
			double z = position.z + radius * Math.sin(angle);

			// The cast relies on the caller running server-side, as curioTick only calls this
			// inside its !isClientSide branch.
			var sevLevel = (ServerLevel)world;
			List<ServerPlayer> players = sevLevel.players();
			for (ServerPlayer player : players) {
				// Each of the 10 points requests particleCount particles with zero offset and
				// speed 0.3, so one burst is 100 particles per player in the level. The true flag
				// sends them to players far away as well.
				sevLevel.sendParticles(player, ParticleTypes.END_ROD, true, x, y, z, particleCount, 0, 0, 0, 0.3);
			}
		}
	}
}
