// Replacement for Mixin's CallbackInfo: handed to @Inject handlers (no injection here is cancellable).
package org.spongepowered.asm.mixin.injection.callback;

/**
 * Empty here; Mixin's CallbackInfo can cancel the target method.
 */
public class CallbackInfo {
}
