// Stand-in for Minecraft's InteractionResultHolder: the result of using an item (nothing here reads it).
package net.minecraft.world;

public class InteractionResultHolder<T> {
    /**
     * These drop the object and the result kind, unlike the game's holder, which keeps both.
     */
    public static <T> InteractionResultHolder<T> consume(T o) { return new InteractionResultHolder<>(); }
    public static <T> InteractionResultHolder<T> pass(T o) { return new InteractionResultHolder<>(); }
    public static <T> InteractionResultHolder<T> fail(T o) { return new InteractionResultHolder<>(); }
}
