// Replacement for Mixin's @Accessor: an accessor-interface method that becomes a getter or setter of a target field.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Accessor {
    /**
     * An empty value finds no field here, while Mixin infers the field from the accessor method's
     * name.
     */
    String value() default "";
}
