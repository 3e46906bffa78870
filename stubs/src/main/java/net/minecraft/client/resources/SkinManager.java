// Stand-in for Minecraft's SkinManager: skins per profile; a skin's URL can only point at a local file or a classpath resource.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public static final ResourceLocation DEFAULT_SKIN = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    private final Map<UUID, PlayerSkin> skins = new HashMap<>();

    // The default skin has no URL: the texture is then read through the resource manager.
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        PlayerSkin skin = skins.get(profile.getId());
        // Always one default here; Minecraft picks the default skin by UUID.
        return skin != null ? skin : new PlayerSkin(DEFAULT_SKIN, null);
    }

    public PlayerSkin setSkinFile(UUID player, Path png, PlayerSkin.Model model) {
        return put(player, png.toAbsolutePath().toUri().toString());
    }

    private PlayerSkin put(UUID player, String url) {
        String hash = Integer.toHexString(url.hashCode()).toLowerCase(Locale.ROOT);
        PlayerSkin skin = new PlayerSkin(ResourceLocation.withDefaultNamespace("skins/" + hash), url);
        skins.put(player, skin);
        return skin;
    }
}
