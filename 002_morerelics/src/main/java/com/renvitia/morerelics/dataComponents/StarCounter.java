/*
 * A mutable pair of ints, a count and a timer value, stored on stacks through the STAR_COUNTER
 * component and encoded field by field by its codecs.
 */
package com.renvitia.morerelics.dataComponents;

import java.util.Objects;

public class StarCounter {
    public int count;
    public int timerCurrent;

    public StarCounter(int count, int timerCurrent) {
        this.count = count;
        this.timerCurrent = timerCurrent;
    }

    public int getCount() {
        return count;
    }

    public int getTimerCurrent() {
        return timerCurrent;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimerCurrent(int timerCurrent) {
        this.timerCurrent = timerCurrent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(count, timerCurrent);
    }

    /**
     * Two counters are equal only when both fields match, which keeps equals consistent with
     * hashCode over the same two fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        return ((obj instanceof StarCounter ex) && (this.count == ex.count && this.timerCurrent == ex.timerCurrent));
    }
}
