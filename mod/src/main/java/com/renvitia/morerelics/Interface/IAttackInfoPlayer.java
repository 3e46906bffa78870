/*
 * Declares checks for a last crit and a last sweep, each with a consume method.
 */
package com.renvitia.morerelics.Interface;

public interface IAttackInfoPlayer {
    boolean moreRelics$isLastCrit();

    void moreRelics$consumeCrit();

    boolean moreRelics$isLastSweep();
    void moreRelics$consumeSweep();
}
