package com.github.zenbetro.qtcraft_api.util;

import com.github.zenbetro.qtcraft_api.block.BaseMulWidgetBlock;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Hit testing of the widget face that {@code WidgetBlockRenderer} draws on a block.
 */
public final class ScreenPlane {
    private ScreenPlane() {
    }

    /**
     * The widget pixel that the player's look ray hits, or null when it misses the face or looks at it
     * from behind. The renderer draws pixel (u, v) at
     * {@code center + right * scaleX * (u / w - 0.5) + up * (scaleY * (1 - v / h) - 0.5) + normal * 0.501}.
     */
    public static QPoint calcHit(Player player, Vec3 center, Direction facing, Direction horFacing, int w, int h, float scaleX, float scaleY) {
        if (w <= 0 || h <= 0) return null;
        // The axes the renderer's rotation gives, the same as the 2x2 structure's.
        Vec3 normal = Vec3.atLowerCornerOf(facing.getNormal());
        Vec3 right = Vec3.atLowerCornerOf(BaseMulWidgetBlock.rightDir(facing, horFacing).getNormal());
        Vec3 up = Vec3.atLowerCornerOf(BaseMulWidgetBlock.upDir(facing, horFacing).getNormal());

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        double facingDot = look.dot(normal);
        if (facingDot >= 0) return null;
        double t = center.add(normal.scale(0.501)).subtract(eye).dot(normal) / facingDot;
        if (t <= 0) return null;
        Vec3 local = eye.add(look.scale(t)).subtract(center);
        double u = (local.dot(right) / scaleX + 0.5) * w;
        double v = (scaleY - 0.5 - local.dot(up)) * h / scaleY;
        if (u < 0 || u >= w || v < 0 || v >= h) return null;
        return new QPoint((int) Math.floor(u), (int) Math.floor(v));
    }
}
