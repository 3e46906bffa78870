/*
 * Records on each Player whether its latest attack was a critical hit or a sweep. At the start of
 * attack both flags are reset. When attack stores its critEvent and sweepEvent locals, the event
 * results are copied into the flags. Other code reads the flags through IAttackInfoPlayer and
 * clears them with the consume methods once it has acted on them.
 */
package com.renvitia.morerelics.mixin;

import com.renvitia.morerelics.Interface.IAttackInfoPlayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.SweepAttackEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public class PlayerAttackMixin implements IAttackInfoPlayer {

    @Unique
    public boolean moreRelics$lastCrit;

    @Unique
    public boolean moreRelics$lastSweep;

    /**
     * Resetting at the head means a flag never carries over from an earlier swing when attack ends
     * before either event local is stored.
     */
    @Inject(method = "attack", at = @At("HEAD"))
    private void resetCrit(Entity target, CallbackInfo ci) {
        this.moreRelics$lastCrit = false;
        this.moreRelics$lastSweep = false;
    }

    /**
     * Reads the result at the moment the local is assigned and returns the same event, so attack
     * continues exactly as before.
     */
    @ModifyVariable(method = "attack", at = @At("STORE"), name = "critEvent")
    private CriticalHitEvent captureCrit(CriticalHitEvent event) {
        this.moreRelics$lastCrit = event.isCriticalHit();
        return event;
    }

    @ModifyVariable(method = "attack", at = @At("STORE"), name = "sweepEvent")
    private SweepAttackEvent captureSweep(SweepAttackEvent event) {
        this.moreRelics$lastSweep = event.isSweeping();
        return event;
    }

    @Override
    public boolean moreRelics$isLastCrit() {
        return this.moreRelics$lastCrit;
    }

    @Override
    public void moreRelics$consumeCrit() {
        this.moreRelics$lastCrit = false;
    }

    @Override
    public boolean moreRelics$isLastSweep() {
        return this.moreRelics$lastSweep;
    }

    @Override
    public void moreRelics$consumeSweep() {
        this.moreRelics$lastSweep = false;
    }
}
