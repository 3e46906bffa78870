// Stand-in for Minecraft's client Options: the few settings the GUI and renderer read.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * No setter, unlike Minecraft's Options, so this stays first person.
     */
    public CameraType getCameraType() { return cameraType; }
}
