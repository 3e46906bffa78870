/*
 * Immutable count-and-timer pair. getUpdatedCounter returns a new record built only from its
 * arguments.
 */
package com.renvitia.morerelics.dataComponents;

public record StarCounter(int count, int timerCurrent) {

    public StarCounter getUpdatedCounter(int count, int timerCurrent){
        StarCounter newStar = new StarCounter(count, timerCurrent);

        return newStar;
    }

}
