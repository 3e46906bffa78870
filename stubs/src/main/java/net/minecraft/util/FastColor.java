// Stand-in for Minecraft's FastColor: packed ARGB colours.
package net.minecraft.util;

public class FastColor {
    public static class ARGB32 {
        public static int color(int alpha, int red, int green, int blue) { return alpha << 24 | red << 16 | green << 8 | blue; }

        public static int colorFromFloat(float alpha, float red, float green, float blue) {
            return color((int) (alpha * 255.0F), (int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F));
        }
    }
}
