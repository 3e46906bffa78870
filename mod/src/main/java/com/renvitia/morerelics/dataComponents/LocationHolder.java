/*
 * A mutable triple of doubles with public fields and getters and setters for each axis. Equality
 * needs all three values to match exactly, and hashCode passes the same three values to
 * Objects.hash.
 */
package com.renvitia.morerelics.dataComponents;

import java.util.Objects;

public class LocationHolder {
    // A stored location, also used as plain storage for three numbers
    public double x;
    public double y;
    public double z;

    public LocationHolder(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // Uses exact == on each axis with no tolerance, so holders that differ only by rounding
        // are unequal.
        return ((obj instanceof LocationHolder ex) && (this.x == ex.x && this.y == ex.y && this.z == ex.z));
    }
}
