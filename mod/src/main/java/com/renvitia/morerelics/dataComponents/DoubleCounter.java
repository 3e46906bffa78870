/*
 * A mutable wrapper for one double that is reachable through the public field or the accessor
 * pair. equals compares the stored values with ==, and hashCode passes that value to Objects.hash.
 */
package com.renvitia.morerelics.dataComponents;

import java.util.Objects;

public class DoubleCounter {
    public double current;

    public DoubleCounter(double current) {
        this.current = current;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    @Override
    public int hashCode() {
        return Objects.hash(current);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        return ((obj instanceof DoubleCounter ex) && this.current == ex.current);
    }
}
