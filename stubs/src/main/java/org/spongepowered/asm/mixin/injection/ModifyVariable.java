// Replacement for Mixin's @ModifyVariable: passes a local variable through the handler at the given point.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModifyVariable {
    String[] method() default {};

    At at();

    /**
     * Required here and the only selector; Mixin can also pick a local by ordinal or index.
     */
    String[] name();
}
