// Stand-in for Minecraft's client: joins a server player, ticks the client level, renders entities and the GUI each frame.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Gui gui;
    public final ParticleEngine particleEngine = new ParticleEngine();
    // The GuiGraphics of the last renderFrame, with every draw recorded.
    public GuiGraphics lastGui;

    /**
     * The window is fixed at 854 by 480 with GUI scale 2 here, whereas Minecraft's window follows
     * the real display size and the GUI scale option.
     */
    private final Window window = new Window(854, 480, 2.0);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    /**
     * Lookups go straight to the classpath here, with no resource packs, overrides or reloads as
     * in Minecraft's reloadable resource manager.
     */
    private final ResourceManager resourceManager = Minecraft::classpathResource;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread clientThread = Thread.currentThread();
    // Server-side player this client is connected as; client copies of the other entities of its level by id.
    private ServerPlayer connection;
    private final Map<Integer, Entity> mirrored = new HashMap<>();
    private final Consumer<ServerLevel.SentParticle> particleListener = this::receiveParticles;
    private ServerLevel listenedLevel;

    private Minecraft() {
        this.gui = new Gui(this);
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() { return window; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public TextureManager getTextureManager() { return textureManager; }

    public SkinManager getSkinManager() { return skinManager; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public ResourceManager getResourceManager() { return resourceManager; }

    // Resources are read from assets/<namespace>/<path> on the classpath.
    private static Optional<Resource> classpathResource(net.minecraft.resources.ResourceLocation location) {
        URL url = Minecraft.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    public boolean isSameThread() { return Thread.currentThread() == clientThread; }

    // Runs now on the client thread; from other threads the task waits for the next tick/frame (or runAllTasks).
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // Connects to the server as sp: a fresh ClientLevel with a LocalPlayer mirroring sp.
    public LocalPlayer joinServer(ServerPlayer sp) {
        if (connection != null) disconnect();
        connection = sp;
        level = new ClientLevel(this);
        player = new LocalPlayer(this, level, sp.getGameProfile());
        player.setId(sp.getId());
        player.setUUID(sp.getUUID());
        level.addEntity(player);
        syncFromServer();
        return player;
    }

    // Leaves the server: the client logs out, and the server lets its player go.
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        if (connection != null) connection.serverLevel().getServer().getPlayerList().remove(connection);
        listenTo(null);
        player = null;
        level = null;
        connection = null;
        mirrored.clear();
    }

    // What the server's entity tracking sends each tick: positions, rotations, health, effects, and the player's curios.
    public void syncFromServer() {
        if (connection == null || level == null) return;
        ServerLevel serverLevel = connection.serverLevel();
        listenTo(serverLevel);
        copyState(connection, player);
        copyCurios(connection, player);
        Map<Integer, Entity> seen = new HashMap<>();
        // Every entity of the server level is copied each tick whatever its distance, unlike
        // Minecraft, where the client only learns of entities within tracking range through
        // packets.
        for (Entity source : serverLevel.getAllEntities()) {
            if (source == connection || source.isRemoved()) continue;
            Entity copy = mirrored.get(source.getId());
            if (copy == null) {
                copy = source instanceof Player other ? new RemotePlayer(level, other.getGameProfile()) : source.getType().create(level);
                if (copy == null) continue;
                copy.setId(source.getId());
                copy.setUUID(source.getUUID());
                level.addEntity(copy);
            }
            copyState(source, copy);
            seen.put(source.getId(), copy);
        }
        for (Integer id : mirrored.keySet()) {
            if (!seen.containsKey(id)) level.removeEntity(id);
        }
        mirrored.clear();
        mirrored.putAll(seen);
    }

    private static void copyState(Entity source, Entity dest) {
        dest.xo = source.xo;
        dest.yo = source.yo;
        dest.zo = source.zo;
        dest.setPos(source.getX(), source.getY(), source.getZ());
        dest.setDeltaMovement(source.getDeltaMovement());
        dest.setYRot(source.getYRot());
        dest.setXRot(source.getXRot());
        dest.yRotO = source.yRotO;
        dest.xRotO = source.xRotO;
        dest.setInvisible(source.isInvisible());
        dest.tickCount = source.tickCount;
        if (source instanceof LivingEntity from && dest instanceof LivingEntity to) {
            to.yBodyRot = from.yBodyRot;
            to.yBodyRotO = from.yBodyRotO;
            to.yHeadRot = from.yHeadRot;
            to.yHeadRotO = from.yHeadRotO;
            to.setHealth(from.getHealth());
            to.setBaby(from.isBaby());
            to.getActiveEffectsMap().clear();
            for (MobEffectInstance effect : from.getActiveEffects()) {
                to.getActiveEffectsMap().put(effect.getEffect().getDelegate(), new MobEffectInstance(effect));
            }
        }
    }

    private static void copyCurios(LivingEntity source, LivingEntity dest) {
        ICuriosItemHandler from = CuriosApi.getCuriosInventory(source).orElseThrow();
        ICuriosItemHandler to = CuriosApi.getCuriosInventory(dest).orElseThrow();
        for (Map.Entry<String, ICurioStacksHandler> slot : from.getCurios().entrySet()) {
            for (int i = 0; i < slot.getValue().getSlots(); i++) {
                ItemStack stack = slot.getValue().getStacks().getStackInSlot(i);
                ICurioStacksHandler target = to.getCurios().get(slot.getKey());
                if (target == null || i >= target.getSlots()) continue;
                if (!ItemStack.matches(target.getStacks().getStackInSlot(i), stack)) {
                    to.setEquippedCurio(slot.getKey(), i, stack.copy());
                }
            }
        }
    }

    // The level-particles packet: what ServerLevel.sendParticles sends reaches this client when it is within 32 blocks.
    private void receiveParticles(ServerLevel.SentParticle p) {
        if (connection == null || level == null || connection.distanceToSqr(p.x(), p.y(), p.z()) >= 32.0 * 32.0) return;
        level.receiveParticles(p.options(), false, p.x(), p.y(), p.z(), p.count(), p.dx(), p.dy(), p.dz(), p.speed());
    }

    // Keeps the particle listener on the server level the connected player is in.
    private void listenTo(ServerLevel serverLevel) {
        if (listenedLevel == serverLevel) return;
        if (listenedLevel != null) listenedLevel.particleListeners.remove(particleListener);
        listenedLevel = serverLevel;
        if (serverLevel != null) serverLevel.particleListeners.add(particleListener);
    }

    // One client tick: pending tasks, server state, ClientTickEvent.Pre, entities and particles.
    public void tick() {
        runAllTasks();
        syncFromServer();
        // Only the Pre event is posted here; Minecraft also posts ClientTickEvent.Post once its
        // client tick is done.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (level != null) {
            level.tickEntities();
            level.tickParticles();
        }
    }

    // One frame: every entity of the level (the local player only in third person) through the dispatcher, then the GUI.
    public void renderFrame(float partialTick) {
        runAllTasks();
        entityRenderDispatcher.rendered.clear();
        renderBuffers.bufferSource().drawn.clear();
        if (level == null || player == null) {
            lastGui = null;
            return;
        }
        double camX = lerp(partialTick, player.xo, player.getX());
        double camY = lerp(partialTick, player.yo, player.getY()) + player.getEyeHeight();
        double camZ = lerp(partialTick, player.zo, player.getZ());
        PoseStack poseStack = new PoseStack();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == player && options.getCameraType().isFirstPerson()) continue;
            double x = lerp(partialTick, entity.xo, entity.getX()) - camX;
            double y = lerp(partialTick, entity.yo, entity.getY()) - camY;
            double z = lerp(partialTick, entity.zo, entity.getZ()) - camZ;
            // Each entity is drawn full-bright and without frustum or distance culling, whereas
            // Minecraft looks up the light at each entity and culls what the camera cannot see.
            entityRenderDispatcher.render(entity, x, y, z, entity.getViewYRot(partialTick), partialTick, poseStack, renderBuffers.bufferSource(), 0xF000F0);
        }
        renderBuffers.bufferSource().endBatch();
        GuiGraphics graphics = new GuiGraphics(this);
        gui.render(graphics, new DeltaTracker() {});
        lastGui = graphics;
    }

    private static double lerp(float t, double from, double to) { return from + t * (to - from); }
}
