/*
 * A mutable holder for one boolean, readable through the public field or the getter and setter.
 * Equality and hash depend only on that flag.
 */
package com.renvitia.morerelics.dataComponents;

import java.util.Objects;

public class BoolHolder {
    public boolean bool;

    public BoolHolder(boolean bool) {
        this.bool = bool;
    }

    public boolean getBool() {
        return bool;
    }

    public void setBool(boolean bool) {
        this.bool = bool;
    }

    @Override
    public int hashCode() {
        return Objects.hash(bool);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // Two holders are equal when they hold the same flag, even if they are different objects.
        // A null or foreign type gives false through instanceof.
        return ((obj instanceof BoolHolder ex) && this.bool == ex.bool);
    }
}
