/*
 * On the server, keeps the last icon sent for each key of each player and sends a
 * SyncEffectIconPayload only when that icon changes, or a removal payload when a tracked key is
 * dropped. On the client, icons are kept in a map by key and in a copy of the same icons sorted by
 * descending priority. A HUD layer above the food bar draws that sorted copy each frame. Server
 * entries are cleared at login and logout, and the client clears both collections on disconnect.
 */
package com.renvitia.morerelics.helper;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.network.SyncEffectIconPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "morerelics")
public class MoreRelicsHudIconManager {

    /**
     * Record equality compares all four fields, which setIcon relies on to skip sends when nothing
     * changed.
     */
    public record RelicStatusIcon(String key, ResourceLocation texture, int stacks, int priority) {}

    // === Server-side tracker ===
    private static final Map<UUID, Map<String, RelicStatusIcon>> SERVER_TRACKER = new HashMap<>();

    // === Client-side data management ===
    // Map is for fast lookups/updates, List is for fast rendering
    private static final Map<String, RelicStatusIcon> ACTIVE_ICONS = new HashMap<>();
    /**
     * This list is rebuilt from ACTIVE_ICONS after every change, so it holds the same icons
     * ordered highest priority first.
     */
    private static final List<RelicStatusIcon> SORTED_ICONS = new ArrayList<>();

    // ==========================================
    // SERVER-SIDE API
    // ==========================================

    public static void setIcon(LivingEntity living, String key, ResourceLocation texture, int stacks, int priority) {
        // Only server players are tracked; calls for mobs or client-side players do nothing.
        if (living instanceof ServerPlayer player) {
            UUID uuid = player.getUUID();
            Map<String, RelicStatusIcon> playerIcons = SERVER_TRACKER.computeIfAbsent(uuid, k -> new HashMap<>());

            RelicStatusIcon newIcon = new RelicStatusIcon(key, texture, stacks, priority);
            RelicStatusIcon oldIcon = playerIcons.get(key);

            // A missing old icon (null) never equals the new one, so the first set always sends,
            // and repeated identical calls send nothing.
            if (!newIcon.equals(oldIcon)) {
                playerIcons.put(key, newIcon);
                PacketDistributor.sendToPlayer(player, new SyncEffectIconPayload(key, texture, stacks, priority, false));
            }
        }
    }

    public static void removeIcon(LivingEntity living, String key) {
        if (living instanceof ServerPlayer player) {
            UUID uuid = player.getUUID();
            Map<String, RelicStatusIcon> playerIcons = SERVER_TRACKER.get(uuid);

            // Unknown keys send nothing, so removing the same key twice sends only one removal
            // packet.
            if (playerIcons != null && playerIcons.containsKey(key)) {
                playerIcons.remove(key);
                if (playerIcons.isEmpty()) {
                    // Empty per-player maps are dropped, so the tracker holds only players that
                    // currently have icons.
                    SERVER_TRACKER.remove(uuid);
                }
                // The true flag marks a removal; it carries no texture and zero stacks and
                // priority.
                PacketDistributor.sendToPlayer(player, new SyncEffectIconPayload(key, null, 0, 0, true));
            }
        }
    }

    // ==========================================
    // EVENT HANDLERS
    // ==========================================

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            SERVER_TRACKER.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // With the tracker cleared at login, the first setIcon of the new session finds no old
            // icon and resends, instead of skipping the icon as unchanged.
            SERVER_TRACKER.remove(player.getUUID());
        }
    }

    // ==========================================
    // CLIENT-SIDE LOGIC
    // ==========================================
    @EventBusSubscriber(modid = "morerelics", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientOnlyHandler {

        public static void setIconClient(String key, ResourceLocation texture, int stacks, int priority) {
            // Zero or negative stacks act as a removal of the key.
            if (stacks > 0) {
                // Add or update the icon in the map
                ACTIVE_ICONS.put(key, new RelicStatusIcon(key, texture, stacks, priority));
                // We now rebuild the sorted list since data changed
                rebuildSortedList();
            } else {
                removeIconClient(key);
            }
        }

        public static void removeIconClient(String key) {
            // 1. Remove the icon from the map
            if (ACTIVE_ICONS.remove(key) != null) {
                // 2. Rebuild the list immediately if we removed something
                rebuildSortedList();
            }
        }

        public static void clearClient() {
            // Both collections are cleared together so the sorted list never shows icons the map
            // no longer has.
            ACTIVE_ICONS.clear();
            SORTED_ICONS.clear();
        }

        // Helper to keep the fast-list up to date
        private static void rebuildSortedList() {
            SORTED_ICONS.clear();
            // Priorities 1, 5 and 3 sort to 5, 3, 1; since drawing starts at the right and moves
            // left, 5 ends up rightmost.
            SORTED_ICONS.addAll(ACTIVE_ICONS.values());
            // Sort Descending (Highest Priority -> Right)
            SORTED_ICONS.sort(Comparator.comparingInt(RelicStatusIcon::priority).reversed());
        }

        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void registerGuiLayers(RegisterGuiLayersEvent event) {

            event.registerAbove(
                    VanillaGuiLayers.FOOD_LEVEL,
                    ResourceLocation.fromNamespaceAndPath("morerelics", "morerelics_hud_manager"),
                    (guiGraphics, partialTick) -> {
                        Minecraft mc = Minecraft.getInstance();
                        // Nothing is drawn without a player or while the GUI is hidden.
                        if (mc.player == null || mc.options.hideGui) return;

                        // Guard 1: Empty list
                        if (SORTED_ICONS.isEmpty()) return;

                        // Guard 2: Global Disable
                        if (!Config.SPECIAL_EFFECT_INDICATORS.get()) return;

                        int width = mc.getWindow().getGuiScaledWidth();
                        int height = mc.getWindow().getGuiScaledHeight();

                        int startX = width / 2 + 82;
                        // rightHeight is how far right-side HUD bars already reach up from the
                        // bottom, so the row sits just above them.
                        int currentY = height - mc.gui.rightHeight;

                        for (RelicStatusIcon icon : SORTED_ICONS) {

                            // Check config @ render time (for immediate effect)
                            boolean shouldRender = true;
                            String key = icon.key();

                            // Keys are matched by prefix, so every key starting with one of these
                            // strings follows that toggle; other keys always render.
                            if (key.startsWith("guts_active")) {
                                shouldRender = Config.GUTS_ICON_ENABLED.get();
                            } else if (key.startsWith("opal_necklace_shield")) {
                                shouldRender = Config.OPAL_NECKLACE_ICON_ENABLED.get();
                            } else if (key.startsWith("made_in_heaven_zenith")) {
                                shouldRender = Config.HEAVEN_ICON_ENABLED.get();
                            } else if (key.startsWith("moody_status_")) {
                                shouldRender = Config.MOODWORM_ICON_ENABLED.get();
                            }

                            if (!shouldRender) continue;

                            // At most 10 copies are drawn, so 15 stacks still draw 10.
                            int iconsToDraw = Math.min(icon.stacks(), 10);

                            for (int i = 0; i < iconsToDraw; i++) {
                                // Each copy is 9 pixels wide but placed 8 apart, so neighbours
                                // overlap by one pixel.
                                int xPos = startX - (i * 8);
                                guiGraphics.blit(
                                        icon.texture(),
                                        xPos, currentY,
                                        0.0F, 0.0F,
                                        9, 9,
                                        9, 9
                                );
                            }

                            int visualWidth = (iconsToDraw * 8);
                            // The next icon starts left of this group after a 2-pixel gap; 3
                            // stacks move startX left by 3*8+2 = 26.
                            startX -= (visualWidth + 2);
                        }

                        // One 10-pixel row is reserved for later right-side elements whenever the
                        // list is non-empty and enabled, even if every icon was skipped by its
                        // toggle.
                        mc.gui.rightHeight += 10;
                    }
            );
        }
    }

    @EventBusSubscriber(modid = "morerelics", value = Dist.CLIENT)
    public static class ClientGameHandler {
        @SubscribeEvent
        public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clearing on logout keeps icons from one server from showing after joining another.
            ClientOnlyHandler.clearClient();
        }
    }
}
