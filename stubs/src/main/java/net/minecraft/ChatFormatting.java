// Stand-in for Minecraft's ChatFormatting: the legacy text colors and format flags.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only a subset here: Minecraft's enum also has more colors, more formats and RESET.
     */
    GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA), BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    BOLD('l', null), ITALIC('o', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public Integer getColor() { return color; }
    public boolean isColor() { return color != null; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
