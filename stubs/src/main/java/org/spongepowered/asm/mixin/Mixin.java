// Replacement for Mixin's @Mixin: marks a class (or an accessor interface) whose members the MixinAgent applies to its targets.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Mixin {
    /**
     * No default, unlike Mixin.
     */
    Class<?>[] value();
}
