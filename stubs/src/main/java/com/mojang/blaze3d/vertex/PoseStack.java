// Stand-in for blaze3d's PoseStack (not the real game): a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }

    public void popPose() { stack.pop(); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { stack.peek().translate(x, y, z); }

    public void mulPose(Quaternionf rotation) { stack.peek().rotate(rotation); }

    /** Stand-in accessor: the current matrix. */
    public Matrix4f matrix() { return stack.peek(); }
}
