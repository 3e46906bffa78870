// Stand-in for Blaze3D's PoseStack: a stack of translate/scale poses.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    // Translation and per-axis scale; enough for the transforms the mod applies.
    public record Pose(double x, double y, double z, float scaleX, float scaleY, float scaleZ) {
        Pose translated(double dx, double dy, double dz) {
            return new Pose(x + dx * scaleX, y + dy * scaleY, z + dz * scaleZ, scaleX, scaleY, scaleZ);
        }

        Pose scaled(float sx, float sy, float sz) {
            return new Pose(x, y, z, scaleX * sx, scaleY * sy, scaleZ * sz);
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(0, 0, 0, 1, 1, 1));
    }

    public void pushPose() { stack.push(stack.peek()); }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("PoseStack underflow");
        stack.pop();
    }

    public void translate(double x, double y, double z) { stack.push(stack.pop().translated(x, y, z)); }

    public void scale(float x, float y, float z) { stack.push(stack.pop().scaled(x, y, z)); }

    public Pose last() { return stack.peek(); }
}
