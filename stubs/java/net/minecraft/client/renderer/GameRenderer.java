// Stand-in for Minecraft 1.21.1's GameRenderer: only its camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }
}
