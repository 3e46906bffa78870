/*
 * Shared flags telling the monochrome layer whether to draw and how faintly.
 */
package com.renvitia.morerelics.render;

public class AfterImageRenderContext {
    public static boolean ACTIVE = false;
    public static float ALPHA = 1.0f;
}
