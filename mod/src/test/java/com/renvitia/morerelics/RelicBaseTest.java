/*
 * Checks behaviour shared by relics: dropped relics glow, and the config list of relics that can't
 * be worn twice refuses second copies and adds a tooltip line. Cyberware tooltips end with an aqua
 * line, and activation cooldowns count down only while the relic is worn. Tooltip checks compare
 * translation keys produced by tooltipKeys rather than rendered text.
 */
package com.renvitia.morerelics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

class RelicBaseTest {
    static List<String> tooltipKeys(TestHost h, String item) {
        List<Component> lines = new ItemStack(TestHost.item(item)).getTooltipLines(Item.TooltipContext.EMPTY, h.player, TooltipFlag.NORMAL);
        // Lines that are not MutableComponent map to null, so indexes still match tooltip
        // positions for the order check below.
        return lines.stream().map(c -> c instanceof MutableComponent m ? m.getKey() : null).toList();
    }

    @Test
    void droppedRelicsGlow() {
        TestHost h = new TestHost();
        ItemEntity relic = h.player.drop(new ItemStack(TestHost.item("sentient_rust")), false);
        ItemEntity string = h.player.drop(new ItemStack(Items.STRING), false);
        h.tick(1);
        assertTrue(relic.hasGlowingTag());
        // The vanilla string item does not glow, so glowing is limited to relics.
        assertFalse(string.hasGlowingTag());
    }

    @Test
    void listedRelicRefusesASecondCopyInAnyOtherSlotAndSaysSoInItsTooltip() {
        TestHost h = new TestHost();
        ICuriosItemHandler c = h.curios();
        assertTrue(c.tryEquip("ring", 0, new ItemStack(TestHost.item("sentient_rust"))));
        // Without the config entry, a second copy goes into another ring slot, and no disclaimer
        // is shown.
        assertTrue(c.tryEquip("ring", 1, new ItemStack(TestHost.item("sentient_rust"))));
        assertFalse(tooltipKeys(h, "sentient_rust").contains("tooltip.morerelics.only_one_disclaimer"));
        // Empties ring slot 1 so the refusal below is tested against a free slot.
        c.setEquippedCurio("ring", 1, ItemStack.EMPTY);
        Config.CANT_WEAR_COPIES.set(List.of("morerelics:sentient_rust"));
        try {
            // A second copy is refused in a free slot while one is worn in ring slot 0.
            assertFalse(c.tryEquip("ring", 1, new ItemStack(TestHost.item("sentient_rust"))));
            // It is also refused in a different slot type.
            assertFalse(c.tryEquip("charm", 0, new ItemStack(TestHost.item("sentient_rust"))));
            // Equipping into the slot that already holds the copy is still allowed.
            assertTrue(c.tryEquip("ring", 0, new ItemStack(TestHost.item("sentient_rust"))));
            assertTrue(c.tryEquip("ring", 1, new ItemStack(TestHost.item("axolotl_cream"))));
            List<String> keys = tooltipKeys(h, "sentient_rust");
            // The disclaimer line comes directly after the curios slot line.
            assertEquals(keys.indexOf("curios.tooltip.slot") + 1, keys.indexOf("tooltip.morerelics.only_one_disclaimer"));
            assertFalse(tooltipKeys(h, "axolotl_cream").contains("tooltip.morerelics.only_one_disclaimer"));
        } finally {
            // Resetting in finally keeps a failed assertion from leaving the list set for later
            // tests.
            Config.CANT_WEAR_COPIES.set(List.of());
        }
    }

    @Test
    void cyberwareTooltipEndsWithTheCyberwareLine() {
        TestHost h = new TestHost();
        List<Component> lines = new ItemStack(TestHost.item("bionic_eye")).getTooltipLines(Item.TooltipContext.EMPTY, h.player, TooltipFlag.NORMAL);
        MutableComponent last = (MutableComponent) lines.getLast();
        assertEquals("tooltip.morerelics.cyberware", last.getKey());
        // The last line is coloured aqua.
        assertEquals((int) ChatFormatting.AQUA.getColor(), last.getStyle().getColor().getValue());
        assertFalse(tooltipKeys(h, "sentient_rust").contains("tooltip.morerelics.cyberware"));
    }

    @Test
    void wornRelicCountsActivationCooldownDownOncePerServerTick() {
        TestHost h = new TestHost();
        ItemStack stack = h.equip("sentient_rust", "ring");
        // Cooldown 5, then 3 ticks leave 2. Three more ticks bring it to 0, not −1.
        h.ability(stack, "corrosive").setActivationCooldown(5);
        h.tick(3);
        AbilityData corrosive = h.ability(stack, "corrosive");
        assertEquals(2, corrosive.getActivationCooldown());
        h.tick(3);
        assertEquals(0, h.ability(stack, "corrosive").getActivationCooldown());
        ItemStack loose = new ItemStack(TestHost.item("sentient_rust"));
        // A stack that is not equipped keeps its cooldown of 5 across ticks.
        h.ability(loose, "corrosive").setActivationCooldown(5);
        h.tick(2);
        assertEquals(5, h.ability(loose, "corrosive").getActivationCooldown());
    }
}
