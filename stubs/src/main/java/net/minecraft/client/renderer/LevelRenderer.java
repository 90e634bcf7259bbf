// Stand-in for Minecraft's LevelRenderer (not the real game): line boxes are recorded (world coordinates) for the console's `hud`.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;
import org.joml.Vector3f;

public class LevelRenderer {
    /** One recorded box: corners after the pose (with the camera offset put back) and colour. */
    public record LineBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
                          float r, float g, float b, float a) {}

    private static final List<LineBox> RECORDED = new ArrayList<>();
    private static double camX, camY, camZ;

    /** Stand-in hook: start a frame with the camera at this position; returns and clears the previous boxes. */
    public static List<LineBox> beginFrame(double x, double y, double z) {
        camX = x;
        camY = y;
        camZ = z;
        List<LineBox> out = new ArrayList<>(RECORDED);
        RECORDED.clear();
        return out;
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
        Vector3f min = pose.matrix().transformPosition(new Vector3f((float) box.minX, (float) box.minY, (float) box.minZ));
        Vector3f max = pose.matrix().transformPosition(new Vector3f((float) box.maxX, (float) box.maxY, (float) box.maxZ));
        RECORDED.add(new LineBox(min.x + camX, min.y + camY, min.z + camZ, max.x + camX, max.y + camY, max.z + camZ, r, g, b, a));
    }
}
