/*
 * An immutable int record. getUpdatedCounter ignores this instance's value and returns a new
 * record holding the argument.
 */
package com.renvitia.morerelics.dataComponents;

public record IntegerCounter(int current) {

    public IntegerCounter getUpdatedCounter(int current){
        IntegerCounter newCounter = new IntegerCounter(current);

        return newCounter;
    }

}
