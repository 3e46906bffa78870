/*
 * Checks what the server sends to the client: silk counter changes, the soar launch velocity, and
 * HUD icon syncs. Each result is compared between the server player and the test client (h.mc),
 * and against the packets recorded in PacketDistributor.SENT. A test notes the size of SENT before
 * acting and then reads only later entries through sentSince, so packets from setup are ignored.
 */
package com.renvitia.morerelics;

import static com.renvitia.morerelics.TestHost.id;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.helper.MoreRelicsHudIconManager;
import com.renvitia.morerelics.network.SilkCounterPayload;
import com.renvitia.morerelics.network.SyncEffectIconPayload;

import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationHandler;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor.Sent;
import org.junit.jupiter.api.Test;

class PayloadsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh host.
     */
    final TestHost h = new TestHost();

    ItemStack spool() {
        ItemStack spool = h.equip("weavers_spool", "belt");
        // A long passive_regen_time keeps the weaver from adding silk by itself during these short
        // tests, so silk changes come only from the actions under test.
        h.setStat(spool, "weaver", "passive_regen_time", 1000);
        return spool;
    }

    int clientSilk() {
        // Reads the counter on the spool the client player has equipped, i.e. the client's copy
        // rather than the server stack.
        return DataComponentHandler.getIntegerCounter(EntityUtils.findEquippedCurio(h.mc.player, MoreRelics.WEAVERS_SPOOL.get())).current();
    }

    /**
     * A live view from index from to the end of the recorded packets.
     */
    List<Sent> sentSince(int from) { return PacketDistributor.SENT.subList(from, PacketDistributor.SENT.size()); }

    long iconDraws(ResourceLocation tex) {
        // Renders one frame and counts the draws of the given texture. Below, the count follows
        // the icon's count argument: 3, then 2.
        h.mc.renderFrame(0);
        return h.mc.lastGui.draws.stream().filter(d -> d.texture().equals(tex)).count();
    }

    // The client is not ticked after the server's change, so only the payload can have carried it.
    @Test
    void silkGainedOnTheServerReachesTheClientsSpool() {
        ItemStack spool = spool();
        Zombie zombie = h.spawn(new Zombie(EntityType.ZOMBIE, h.level), 1.5, h.player.getY(), 0);
        h.tick(1);
        assertEquals(0, clientSilk());
        int from = PacketDistributor.SENT.size();
        h.player.attack(zombie);
        assertEquals(1, DataComponentHandler.getIntegerCounter(spool).current());
        // The client now shows one silk without being ticked.
        assertEquals(1, clientSilk());
        // Exactly one clientbound SilkCounterPayload with value 1 went to this player.
        assertEquals(List.of(new Sent(PacketFlow.CLIENTBOUND, h.player, new SilkCounterPayload(1))), sentSince(from));
    }

    @Test
    void soarLaunchesTheClientPlayerWithTheSentVelocity() {
        ItemStack spool = spool();
        // Soar needs relic level 3 and three silk; five silk are given so the cost shows as 5 − 3
        // = 2.
        h.setRelicLevel(spool, 3);
        h.setStat(spool, "soar", "leap_power", 1.2);
        spool.set(DataComponentHandler.INT_COUNTER, new IntegerCounter(5));
        // A pitch and yaw off the axes make the expected launch vector check all three components.
        h.player.setXRot(-30);
        h.player.setYRot(45);
        h.tick(1);
        assertEquals(5, clientSilk());
        Vec3 serverMotion = h.player.getDeltaMovement();
        assertTrue(AbilityActivationHandler.activate(h.player, spool, "soar"));
        // The expected launch is the look direction scaled by leap_power 1.2.
        Vec3 launch = h.player.getLookAngle().scale(1.2);
        assertEquals(0, launch.distanceTo(h.mc.player.getDeltaMovement()), 1e-9);
        // The server player's own motion is unchanged, so the launch is applied on the client from
        // the payload.
        assertEquals(serverMotion, h.player.getDeltaMovement());
        assertEquals(2, clientSilk());
    }

    @Test
    void hudIconChangesTravelAsSyncPayloadsOnlyWhenTheyChange() {
        // Clears icons left on the client by earlier tests, so draw counts start at zero.
        MoreRelicsHudIconManager.ClientOnlyHandler.clearClient();
        ResourceLocation tex = id("test/payload_icon.png");
        int from = PacketDistributor.SENT.size();
        MoreRelicsHudIconManager.setIcon(h.player, "payload_test", tex, 3, 1);
        // An identical second call is expected to send nothing.
        MoreRelicsHudIconManager.setIcon(h.player, "payload_test", tex, 3, 1);
        assertEquals(3, iconDraws(tex));
        MoreRelicsHudIconManager.setIcon(h.player, "payload_test", tex, 2, 1);
        assertEquals(2, iconDraws(tex));
        MoreRelicsHudIconManager.removeIcon(h.player, "payload_test");
        // Removing an already removed icon is expected to send nothing either.
        MoreRelicsHudIconManager.removeIcon(h.player, "payload_test");
        assertEquals(0, iconDraws(tex));
        // Exactly three payloads: the first set, the count change, and one removal carrying a null
        // texture, zeros and the removed flag true.
        assertEquals(List.of(new SyncEffectIconPayload("payload_test", tex, 3, 1, false), new SyncEffectIconPayload("payload_test", tex, 2, 1, false),
                new SyncEffectIconPayload("payload_test", null, 0, 0, true)), sentSince(from).stream().map(Sent::payload).toList());

        // A player who leaves is dropped from the tracker and the client's icons are cleared; back, they are sent the icon again.
        MoreRelicsHudIconManager.setIcon(h.player, "payload_test", tex, 3, 1);
        h.mc.disconnect();
        from = PacketDistributor.SENT.size();
        // Removed while the player is away; the final check shows this sends nothing to the
        // returning player.
        MoreRelicsHudIconManager.removeIcon(h.player, "payload_test");
        // A new server player with the same profile stands in for the rejoining player.
        ServerPlayer back = new ServerPlayer(h.server, h.level, h.player.getGameProfile());
        h.level.addFreshEntity(back);
        h.mc.joinServer(back);
        assertEquals(0, iconDraws(tex), "the client forgot the icon on leaving");
        MoreRelicsHudIconManager.setIcon(back, "payload_test", tex, 3, 1);
        assertEquals(3, iconDraws(tex));
        // The only packet since leaving is the set for the returning player. It is sent even
        // though its values match what was set before leaving.
        assertEquals(List.of(new Sent(PacketFlow.CLIENTBOUND, back, new SyncEffectIconPayload("payload_test", tex, 3, 1, false))), sentSince(from));
    }
}
