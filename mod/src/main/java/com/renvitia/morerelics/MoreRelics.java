/*
 * Mod entry point: static deferred registers collect the mod's items, mob effects, sounds and
 * particle types, and the constructor attaches them, along with the data component and attachment
 * registers from other handlers, to the mod event bus so the entries exist once registry events
 * fire. Holders declared here only resolve after that, so any code calling get() must run later,
 * as the loot hook, particle providers and payload handlers do. The constructor also subscribes
 * this instance to the game bus and registers a common and a client config. Two nested subscribers
 * on the mod bus handle client-only rendering setup and network payload registration.
 */
package com.renvitia.morerelics;

import com.renvitia.morerelics.dataComponents.AttachmentHandler;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.effects.Accelerating;
import com.renvitia.morerelics.effects.Charred;
import com.renvitia.morerelics.effects.Corrosion;
import com.renvitia.morerelics.effects.Cyberpsychosis;
import com.renvitia.morerelics.effects.Dazed;
import com.renvitia.morerelics.effects.Nullification;
import com.renvitia.morerelics.effects.Overload;
import com.renvitia.morerelics.effects.Static;
import com.renvitia.morerelics.effects.Vulnerability;
import com.renvitia.morerelics.network.SilkCounterPayload;
import com.renvitia.morerelics.network.SilkCounterPayloadHandler;
import com.renvitia.morerelics.network.SoarVelocityPayload;
import com.renvitia.morerelics.network.SoarVelocityPayloadHandler;
import com.renvitia.morerelics.network.SyncEffectIconPayload;
import com.renvitia.morerelics.particles.OrbitingParticle;
import com.renvitia.morerelics.particles.VaryingAnimationParticle;
import com.renvitia.morerelics.particles.VaryingSizedAnimationParticle;
import com.renvitia.morerelics.relics.AxolotlCream;
import com.renvitia.morerelics.relics.BioJoint;
import com.renvitia.morerelics.relics.BionicEye;
import com.renvitia.morerelics.relics.ConvergingOrb;
import com.renvitia.morerelics.relics.CrownOfTheLegend;
import com.renvitia.morerelics.relics.DepletedSpool;
import com.renvitia.morerelics.relics.EjectButton;
import com.renvitia.morerelics.relics.EpochApple;
import com.renvitia.morerelics.relics.GravitumGlove;
import com.renvitia.morerelics.relics.GravitumStrider;
import com.renvitia.morerelics.relics.GutsOrb;
import com.renvitia.morerelics.relics.KingCrimson;
import com.renvitia.morerelics.relics.MadeInHeaven;
import com.renvitia.morerelics.relics.MassGauntlet;
import com.renvitia.morerelics.relics.MoodWorm;
import com.renvitia.morerelics.relics.OpalNecklace;
import com.renvitia.morerelics.relics.RunicPlate;
import com.renvitia.morerelics.relics.SentientRust;
import com.renvitia.morerelics.relics.ShieldWeaveCape;
import com.renvitia.morerelics.relics.SlumberingAmulet;
import com.renvitia.morerelics.relics.Swiftedge;
import com.renvitia.morerelics.relics.ThermoseismicHeart;
import com.renvitia.morerelics.relics.TwinFangs;
import com.renvitia.morerelics.relics.TyrantMask;
import com.renvitia.morerelics.relics.VertebraX;
import com.renvitia.morerelics.relics.WeaversSpool;
import com.renvitia.morerelics.relics.WhimsOfFate;
import com.renvitia.morerelics.relics.WhisperingAmulet;
import com.renvitia.morerelics.relics.WonderOfU;
import com.renvitia.morerelics.render.MonochromePlayerLayer;
import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

// The value here should match an entry in the META-INF/neoforge.mods.toml file
@Mod(MoreRelics.MODID)
public class MoreRelics {
    // Define mod id in a common place for everything to reference
    public static final String MODID = "morerelics";
    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();

// Create a Deferred Register to hold Items which will all be registered under the "morerelics" namespace
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

// Registered items for future access. The string is the registry name for the item
    public static final DeferredItem<Item> GUTS_ORB = ITEMS.registerItem("guts_orb", GutsOrb::new);
    /**
     * registerItem hands default item properties to the constructor reference and registers under
     * this mod's namespace, so the full id is morerelics:slumbering_amulet. The loot hook calls
     * get() on this holder while loot tables load, which happens after item registration.
     */
    public static final DeferredItem<Item> SLUMBERING_AMULET = ITEMS.registerItem("slumbering_amulet",SlumberingAmulet::new);
    public static final DeferredItem<Item> WHISPERING_AMULET = ITEMS.registerItem("whispering_amulet",WhisperingAmulet::new);
    public static final DeferredItem<Item> MADE_IN_HEAVEN = ITEMS.registerItem("made_in_heaven", MadeInHeaven::new);
    public static final DeferredItem<Item> MASS_GAUNTLET = ITEMS.registerItem("mass_gauntlet", MassGauntlet::new);
    public static final DeferredItem<Item> EJECT_BUTTON = ITEMS.registerItem("eject_button", EjectButton::new);
    public static final DeferredItem<Item> SHIELDWEAVE_CAPE = ITEMS.registerItem("shieldweave_cape", ShieldWeaveCape::new);
    public static final DeferredItem<Item> AXOLOTL_CREAM = ITEMS.registerItem("axolotl_cream", AxolotlCream::new);
    public static final DeferredItem<Item> SENTIENT_RUST = ITEMS.registerItem("sentient_rust", SentientRust::new);
    public static final DeferredItem<Item> OPAL_NECKLACE = ITEMS.registerItem("opal_necklace", OpalNecklace::new);
    public static final DeferredItem<Item> TYRANT_MASK = ITEMS.registerItem("tyrant_mask", TyrantMask::new);
    public static final DeferredItem<Item> KING_CRIMSON = ITEMS.registerItem("king_crimson", KingCrimson::new);
    public static final DeferredItem<Item> CROWN_OF_THE_LEGEND = ITEMS.registerItem("crown_of_the_legend", CrownOfTheLegend::new);
    public static final DeferredItem<Item> BIONIC_EYE = ITEMS.registerItem("bionic_eye",BionicEye::new);
    public static final DeferredItem<Item> THERMOSEISMIC_HEART = ITEMS.registerItem("thermoseismic_heart", ThermoseismicHeart::new);
    public static final DeferredItem<Item> BIOJOINT = ITEMS.registerItem("biojoint", BioJoint::new);
    public static final DeferredItem<Item> WHIMS_OF_FATE = ITEMS.registerItem("whims_of_fate", WhimsOfFate::new);
    public static final DeferredItem<Item> DEPLETED_SPOOL = ITEMS.registerItem("depleted_spool", DepletedSpool::new);
    public static final DeferredItem<Item> WEAVERS_SPOOL = ITEMS.registerItem("weavers_spool", WeaversSpool::new);
    public static final DeferredItem<Item> CONVERGING_ORB = ITEMS.registerItem("converging_orb", ConvergingOrb::new);
    /**
     * The id string, not the field or class name, is what item models, recipes and saved stacks
     * use to find the item, so changing it leaves existing stacks without a matching item.
     */
    public static final DeferredItem<Item> GRAVITON_GLOVE = ITEMS.registerItem("graviton_glove", GravitumGlove::new);
    public static final DeferredItem<Item> GRAVITUM_STRIDER = ITEMS.registerItem("gravitum_strider", GravitumStrider::new);
    public static final DeferredItem<Item> MOODWORM = ITEMS.registerItem("moodworm", MoodWorm::new);
    public static final DeferredItem<Item> RUNIC_PLATE = ITEMS.registerItem("runic_plate", RunicPlate::new);
    public static final DeferredItem<Item> SWIFTEDGE = ITEMS.registerItem("swiftedge", Swiftedge::new);
    public static final DeferredItem<Item> TWIN_FANGS = ITEMS.registerItem("twin_fangs", TwinFangs::new);
    public static final DeferredItem<Item> VERTEBRAX = ITEMS.registerItem("vertebrax", VertebraX::new);
    public static final DeferredItem<Item> WONDER_OF_U = ITEMS.registerItem("wonder_of_u", WonderOfU::new);
    public static final DeferredItem<Item> EPOCH_APPLE = ITEMS.registerItem("epoch_apple", EpochApple::new);




// Effect registry

    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, MODID);

    /**
     * ADD_MULTIPLIED_TOTAL multiplies the final armor value by (1 + amount), and vanilla scales
     * the amount by amplifier plus one. At amplifier 0, 20 armor becomes 19; at amplifier 1 the
     * amount is -0.10, so 20 becomes 18. The id lets the effect add and remove its own modifier
     * without touching other armor modifiers.
     */
    public static final Holder<MobEffect> CORROSION = EFFECTS.register("corrosion",
            () -> new Corrosion()
                    .addAttributeModifier(Attributes.ARMOR, ResourceLocation.fromNamespaceAndPath(MODID,"armor_corrosion"), -0.05D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * This effect, like vulnerability, accelerating, charred, dazed and nullification below, gets
     * no attribute modifier here, so whatever it does comes entirely from its own class.
     */
    public static final Holder<MobEffect> STATIC = EFFECTS.register("static",()-> new Static());

    public static final Holder<MobEffect> VULNERABILITY = EFFECTS.register("vulnerability",()-> new Vulnerability());

    /**
     * Each modifier has its own id because a single effect carries both. At amplifier 0, each adds
     * 20% to the total: 5 attack damage becomes 6 and 0.1 movement speed becomes 0.12.
     */
    public static final Holder<MobEffect> CYBERPSYCHOSIS = EFFECTS.register("cyberpsychosis",
            () -> new Cyberpsychosis()
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE, ResourceLocation.fromNamespaceAndPath(MODID,"attack_cyberpsychosis"), 0.20D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.fromNamespaceAndPath(MODID,"speed_cyberpsychosis"), 0.20D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
    );

    /**
     * At amplifier 0, 0.1 movement speed becomes 0.105; at amplifier 1 the amount doubles to 0.10,
     * giving 0.11.
     */
    public static final Holder<MobEffect> OVERLOAD = EFFECTS.register("overload",
            () -> new Overload()
                    .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.fromNamespaceAndPath(MODID,"speed_overload"), 0.05D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
    );

    public static final Holder<MobEffect> ACCELERATING = EFFECTS.register("accelerating",()-> new Accelerating());

    public static final Holder<MobEffect> CHARRED = EFFECTS.register("charred",()-> new Charred());

    public static final Holder<MobEffect> DAZED = EFFECTS.register("dazed",()-> new Dazed());

    public static final Holder<MobEffect> NULLIFICATION = EFFECTS.register("nullification",()-> new Nullification());

    /**
     * Sound events have their own register, attached to the mod bus in the constructor like the
     * other registers.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(
            BuiltInRegistries.SOUND_EVENT, MODID);


    /**
     * Variable-range events have no fixed hearing distance; it grows with the volume they are
     * played at above 1. The registry name and the event's own location use the same path, and the
     * location is what the client looks up among the mod's sound definitions.
     */
    public static final Holder<SoundEvent> HEAL = SOUND_EVENTS.register("heal",() ->
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "heal")));
    public static final Holder<SoundEvent> BONK = SOUND_EVENTS.register("bonk",() ->
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "bonk")));
    public static final Holder<SoundEvent> EXECUTE = SOUND_EVENTS.register("execute",() ->
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "execute")));
    public static final Holder<SoundEvent> G_STRIDER_LEAP = SOUND_EVENTS.register("g_strider_leap",() ->
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "g_strider_leap")));
    public static final Holder<SoundEvent> G_STRIDER_READY = SOUND_EVENTS.register("g_strider_ready",() ->
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "g_strider_ready")));
    public static final Holder<SoundEvent> JUDGEMENT = SOUND_EVENTS.register("judgement",() ->
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "judgement")));
    public static final Holder<SoundEvent> JUDGEMENT_BELL = SOUND_EVENTS.register("judgement_bell",() ->
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "judgement_bell")));
    public static final Holder<SoundEvent> JUDGEMENT_STORM = SOUND_EVENTS.register("judgement_storm",() ->
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "judgement_storm")));
    public static final Holder<SoundEvent> MISS = SOUND_EVENTS.register("miss",() ->
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "miss")));
    public static final Holder<SoundEvent> WONDER = SOUND_EVENTS.register("wonder",() ->
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MODID, "wonder")));

    /**
     * Only the particle types are registered here, common to both sides; the client binds how they
     * look in the particle provider hook further down.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(
            BuiltInRegistries.PARTICLE_TYPE, MODID);

    /**
     * Passing true marks each type as overriding the client's particle limiter. The provider hook
     * must register a sprite-set factory for every type here, or the client has nothing to render
     * them with.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GLITCHED_SOUL = PARTICLE_TYPES.register("glitched_soul", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HOLY_FIRE = PARTICLE_TYPES.register("holy_fire", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ORBITING_HOLY_FIRE = PARTICLE_TYPES.register("orbiting_holy_fire", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WONDER_EXPLOSION = PARTICLE_TYPES.register("wonder_explosion", () -> new SimpleParticleType(true));

    /**
     * This is only a key, and no damage type is registered in code. Damage types are data-driven,
     * so a matching entry must exist in the mod's data for any damage source built from this key
     * to resolve.
     */
    public static final ResourceKey<DamageType> JUDGEMENT_BURN = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath(MODID, "judgement_burn"));

    // The constructor for the mod class is the first code that is run when your mod is loaded.
    // FML will recognize some parameter types like IEventBus or ModContainer and pass them in automatically.
    public MoreRelics(IEventBus modEventBus, ModContainer modContainer) {

        // Register the commonSetup method for modloading
        modEventBus.addListener(this::commonSetup);

        // Register the Deferred Registers to the mod event bus so items get registered
        ITEMS.register(modEventBus);
        // Register the mob effects.
        EFFECTS.register(modEventBus);
        // Register the sound events
        SOUND_EVENTS.register(modEventBus);
        // Register the particle types
        PARTICLE_TYPES.register(modEventBus);
        // Register the data components
        DataComponentHandler.REGISTRAR.register(modEventBus);
        // Register the attachment types
        AttachmentHandler.ATTACHMENT_TYPES.register(modEventBus);

        // Register ourselves for server and other game events we are interested in.
        // Note that this is necessary if and only if we want *this* class (MoreRelics) to respond directly to events.
        // Do not add this line if there are no @SubscribeEvent-annotated functions in this class, like onServerStarting() below.
        NeoForge.EVENT_BUS.register(this);

        // Register the creative tab listener
        modEventBus.addListener(this::addCreative);

        // Register our mod's ModConfigSpec so that FML can create and load the config file for us
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.COMMON_SPEC);
        // The common spec loads on both sides, while the client spec only loads where a client
        // exists, so values read from the client spec are not available on a dedicated server.
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
    }


    private void addCreative(BuildCreativeModeTabContentsEvent event) {
    }

    // You can use SubscribeEvent and let the Event Bus discover methods to call
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
    }

    // You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
        }

        /**
         * Runs on the client only, after particle types are registered, so each get() resolves.
         * Each type is bound to a factory that receives the sprite set loaded for that particle,
         * and the integer is passed to the provider as-is: 15 for glitched soul, 20 for holy fire
         * and wonder explosion, and 40 for orbiting holy fire.
         */
        @SubscribeEvent
        public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(GLITCHED_SOUL.get(), sprites -> new VaryingAnimationParticle.Provider(sprites, 15));
            event.registerSpriteSet(HOLY_FIRE.get(), sprites -> new VaryingAnimationParticle.Provider(sprites, 20));
            // Uses a different provider class from the plain holy fire type, even though both are
            // fire particles.
            event.registerSpriteSet(ORBITING_HOLY_FIRE.get(), sprites -> new OrbitingParticle.Provider(sprites, 40));
            // Uses the sized variant of the animation provider, unlike the glitched soul and holy
            // fire providers.
            event.registerSpriteSet(WONDER_EXPLOSION.get(), sprites -> new VaryingSizedAnimationParticle.Provider(sprites, 20));
        }

        /**
         * Player renderers are built one per skin model, so the layer has to be added to each of
         * them.
         */
        @SubscribeEvent
        public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
            // Loops over every skin model the event offers, such as wide and slim arms, so players
            // of either model get the monochrome layer.
            for (PlayerSkin.Model skin : event.getSkins()) {
                // The pattern match skips a null or non-player renderer and binds the cast in one
                // step, so addLayer only receives a PlayerRenderer.
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    renderer.addLayer(new MonochromePlayerLayer(renderer));
                }
            }
        }
    }

//    Payload registry

    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD)
    public static class CommonModEvents  {

        /**
         * Runs on the mod bus on both sides, so client and server register the same payload types,
         * codecs and version.
         */
        @SubscribeEvent
        public static void onRegisterPayload(final RegisterPayloadHandlersEvent event){
            // The version string covers every payload registered through this registrar; peers
            // must register the same version for these payloads to be negotiated.
            final PayloadRegistrar registrar = event.registrar("1");

            // The silk counter can travel in either direction. DirectionalPayloadHandler sends a
            // payload received on the client to the first handler and one received on the server
            // to the second, and both sides share one stream codec.
            registrar.playBidirectional(
                    SilkCounterPayload.TYPE,
                    SilkCounterPayload.STREAM_CODEC,
                    new DirectionalPayloadHandler<>(
                            SilkCounterPayloadHandler.CLIENT_HANDLER,
                            SilkCounterPayloadHandler.SERVER_HANDLER
                    ));
            // Soar velocity follows the same two-way pattern as the silk counter, with separate
            // client and server handlers sharing one codec.
            registrar.playBidirectional(
                    SoarVelocityPayload.TYPE,
                    SoarVelocityPayload.STREAM_CODEC,
                    new DirectionalPayloadHandler<>(
                            SoarVelocityPayloadHandler.CLIENT_HANDLER,
                            SoarVelocityPayloadHandler.SERVER_HANDLER
                    ));
            // Registered clientbound only, so the server can send it and the handle method runs
            // just on the receiving client.
            registrar.playToClient(
                    SyncEffectIconPayload.TYPE,
                    SyncEffectIconPayload.STREAM_CODEC,
                    SyncEffectIconPayload::handle);
        }
    }
}
