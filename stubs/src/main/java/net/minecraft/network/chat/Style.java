// Stand-in for Minecraft's Style: an immutable text style; only its color is kept (nothing here reads the format flags).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color) {
    public static final Style EMPTY = new Style(null);

    public TextColor getColor() { return color; }

    public Style withColor(TextColor c) { return new Style(c); }
    public Style withColor(ChatFormatting f) { return withColor(f == null ? null : TextColor.fromLegacyFormat(f)); }
    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }
    public Style withItalic(Boolean b) { return this; }

    // a color sets the color; the format flags change nothing here
    public Style applyFormat(ChatFormatting f) {
        return f.isColor() ? withColor(f) : this;
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }
}
