/*
 * Declares an empty class with no fields or methods.
 */
package com.renvitia.morerelics.dataComponents;

public class IntDequeHolder {
}
