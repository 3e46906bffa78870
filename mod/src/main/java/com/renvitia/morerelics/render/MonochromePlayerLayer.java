/*
 * Draws a player's model a second time with a grayscale, translucent skin, but only during an
 * after-image pass. The gray skin is built off the render thread: the colour skin is downloaded or
 * read from resources, converted pixel by pixel, then registered as a texture on the client
 * thread, which stores it in the cache. Until that cache entry exists, render falls back to the
 * normal skin. pendingRequests keeps a single conversion running per skin at a time.
 */
package com.renvitia.morerelics.render;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FastColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MonochromePlayerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Maps a colour skin location to its registered gray texture. It is filled only by the upload
     * task, and entries are never removed.
     */
    private static final Map<ResourceLocation, ResourceLocation> cache = new ConcurrentHashMap<>();
    /**
     * Holds conversions in progress, keyed by colour skin, so repeated frames share one future
     * instead of starting new downloads. An entry is removed once its future finishes.
     */
    private static final Map<ResourceLocation, CompletableFuture<ResourceLocation>> pendingRequests = new ConcurrentHashMap<>();

    public MonochromePlayerLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Outside an after-image pass this layer draws nothing, so normal player rendering is
        // untouched.
        if (!AfterImageRenderContext.ACTIVE) return;

        // The grayscale skin once it is ready, the normal one until then
        ResourceLocation skin = player.getSkin().texture();
        ResourceLocation texture = getGrayscaleSkin(skin, player.getGameProfile()).getNow(skin);
        // The translucent render type lets the ALPHA in the vertex colour blend the image with
        // what lies behind it. The white RGB leaves the texture colours as they are.
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityTranslucent(texture));
        getParentModel().renderToBuffer(poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.colorFromFloat(AfterImageRenderContext.ALPHA, 1.0f, 1.0f, 1.0f));
    }

    public static CompletableFuture<ResourceLocation> getGrayscaleSkin(ResourceLocation original, GameProfile profile) {
        // A finished gray texture is served straight from the cache.
        if (cache.containsKey(original)) return CompletableFuture.completedFuture(cache.get(original));
        
        // The future's own result is always the original location, either from uploadToGPU or from
        // the catch. The gray location reaches callers only through the cache on a later call.
        return pendingRequests.computeIfAbsent(original, loc -> {
            CompletableFuture<ResourceLocation> future = CompletableFuture.supplyAsync(() -> {
                NativeImage grayImg = null;
                try {
                    NativeImage baseImg = fetchBaseImage(original, profile);
                    grayImg = convertToGrayscale(baseImg);
                    baseImg.close(); // Close the color original once grayscale is created
                    
                    return uploadToGPU(original, grayImg);
                } catch (Exception e) {
                    // Any failure, such as a bad download, decoding error or missing resource,
                    // yields the colour skin and adds no cache entry. After the pending entry is
                    // removed, the next call starts a fresh attempt.
                    return original;
                }
            });

            future.whenComplete((res, ex) -> {
                // The removal is queued to the client thread after the upload task that
                // uploadToGPU queued earlier. So, on success, the cache entry exists before the
                // pending entry is gone.
                Minecraft.getInstance().execute(() -> pendingRequests.remove(original));
            });

            return future;
        });
    }

    // Helper: Mirrors the skin manager by fetching the exact skin url, with a standard fallback.
    private static NativeImage fetchBaseImage(ResourceLocation original, GameProfile profile) throws Exception {
        // Uses the skin URL from the profile's textures. When there is none, the resource at
        // original is read instead.
        String textureUrl = Minecraft.getInstance().getSkinManager().getInsecureSkin(profile).textureUrl();
        
        if (textureUrl != null) {
            try (InputStream inputStream = new URI(textureUrl).toURL().openStream()) {
                BufferedImage bufferedImage = ImageIO.read(inputStream);
                NativeImage img = new NativeImage(bufferedImage.getWidth(), bufferedImage.getHeight(), false);
                for (int y = 0; y < bufferedImage.getHeight(); y++) {
                    for (int x = 0; x < bufferedImage.getWidth(); x++) {
                        // BufferedImage gives ARGB, NativeImage stores ABGR: swap red and blue
                        int argb = bufferedImage.getRGB(x, y);
                        // For example, ARGB 0xFF112233 becomes ABGR 0xFF332211: alpha and green
                        // stay put while red and blue trade places.
                        int abgr = (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | ((argb >> 16) & 0xFF);
                        img.setPixelRGBA(x, y, abgr);
                    }
                }
                return img;
            }
        }
        
        // orElseThrow throws when the resource is missing, and the caller's catch turns that into
        // the colour skin.
        try (InputStream inputStream = Minecraft.getInstance().getResourceManager().getResource(original).orElseThrow().open()) {
            return NativeImage.read(inputStream);
        }
    }

    // Helper: Converts a given image to grayscale using luminance weights. Adds 40 to the gray value (capped at 255) for highlighting.
    private static NativeImage convertToGrayscale(NativeImage img) {
        // The copy has the same format and size as the source. It is returned open for the caller
        // to upload.
        NativeImage grayImg = new NativeImage(img.format(), img.getWidth(), img.getHeight(), false);
        
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int abgr = img.getPixelRGBA(x, y);
                
                int a = (abgr >> 24) & 0xFF;
                int b = (abgr >> 16) & 0xFF;
                int g = (abgr >> 8) & 0xFF;
                int r = (abgr) & 0xFF;
                
                // Calculate luminance using perceived weights (0.2126, 0.7152, 0.0722)
                int avg = (int) (0.2126 * r + 0.7152 * g + 0.0722 * b);
                // For example, r=100, g=150, b=50 gives 21.26 + 107.28 + 3.61, truncated to 132,
                // then brightened to 172. Values of 215 or more cap at 255.
                avg = Math.min(255, avg + 40);
                
                // Keep original alpha channel
                int grayAbgr = (a << 24) | (avg << 16) | (avg << 8) | avg;
                // Writing the same gray value into all three colour channels makes the channel
                // order irrelevant here.
                grayImg.setPixelRGBA(x, y, grayAbgr);
            }
        }
        return grayImg;
    }

    // Helper: Uploads the given grayscale image to GPU. If successful, adds the gray texture to the cache.
    private static ResourceLocation uploadToGPU(ResourceLocation original, NativeImage grayImg) {
        // Texture creation and registration are queued on the client thread because the caller
        // runs on a worker thread. This method returns before they run.
        Minecraft.getInstance().execute(() -> {
            try {
                DynamicTexture dynamicTexture = new DynamicTexture(grayImg);
                // Any character other than letters, digits or '/' becomes '_', so a path like
                // "skins/a-b.png" turns into "skins/a_b_png" after the prefix.
                String pathName = "morerelics_gray_" + original.getPath().replaceAll("[^a-zA-Z0-9/]", "_");
                ResourceLocation grayLoc = Minecraft.getInstance().getTextureManager().register(pathName, dynamicTexture);
                cache.put(original, grayLoc);
            } catch (Exception e) {
                grayImg.close(); // Ensure pixel data is freed if registration fails
            }
        });
        // Returns the colour location, not the gray one. The gray location is published only
        // through cache.put above.
        return original;
    }
}
