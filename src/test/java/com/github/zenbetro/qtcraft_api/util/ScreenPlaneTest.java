package com.github.zenbetro.qtcraft_api.util;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.renderer.WidgetBlockRenderer;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

public class ScreenPlaneTest {
    /** Aims the player from a point in front of the face at the world spot where the renderer draws pixel (u, v) + 0.5. */
    @Test
    void calcHitFindsThePixelTheRendererDrawsForEveryFacing() throws Exception {
        Method rotate = WidgetBlockRenderer.class.getDeclaredMethod("applyRotation", PoseStack.class, Direction.class, Direction.class);
        rotate.setAccessible(true);
        WidgetBlockRenderer<?> renderer = new WidgetBlockRenderer<>(null);
        Player player = new LocalPlayer(new ClientLevel());
        Vec3 center = new Vec3(10.5, 64.5, -3.5);
        int w = 64, h = 32;
        float scaleX = 2, scaleY = 1.5f;
        for (Direction facing : Direction.values()) {
            Direction[] hors = facing.getAxis() == Direction.Axis.Y
                    ? new Direction[] {Direction.SOUTH, Direction.NORTH, Direction.WEST, Direction.EAST}
                    : new Direction[] {Direction.SOUTH};
            for (Direction hor : hors) {
                // The renderer's own transform, with the pose origin at the centre.
                PoseStack pose = new PoseStack();
                rotate.invoke(renderer, pose, facing, hor);
                pose.translate(0, scaleY - 0.5, 0.501);
                pose.scale(scaleX / w, scaleY / h, 1f / 64);
                pose.translate(-w / 2.0, 0, 0);
                pose.scale(1f, -1f, 1f);
                for (QPoint px : new QPoint[] {new QPoint(3, 5), new QPoint(60, 30)}) {
                    Vector3f spot = pose.last().pose().transformPosition(new Vector3f(px.x() + 0.5f, px.y() + 0.5f, 0));
                    Vec3 target = center.add(new Vec3(spot.x, spot.y, spot.z));
                    Vec3 normal = Vec3.atLowerCornerOf(facing.getNormal());
                    aim(player, target.add(normal.scale(1.5)).add(new Vec3(0.3, 0.2, 0.1)), target);
                    assertEquals(px, ScreenPlane.calcHit(player, center, facing, hor, w, h, scaleX, scaleY), facing + "/" + hor);
                    // From behind the face there is no hit.
                    aim(player, target.subtract(normal.scale(1.5)), target);
                    assertNull(ScreenPlane.calcHit(player, center, facing, hor, w, h, scaleX, scaleY), facing + "/" + hor);
                }
            }
        }
        // Looking past the edge of the widget misses it.
        aim(player, new Vec3(10.5, 64.5, 0), new Vec3(13, 64.5, -2.999));
        assertNull(ScreenPlane.calcHit(player, center, Direction.SOUTH, Direction.SOUTH, w, h, scaleX, scaleY));
    }

    /** Puts the player's eyes at eye, looking at target. */
    public static void aim(Player player, Vec3 eye, Vec3 target) {
        Vec3 d = target.subtract(eye).normalize();
        player.setPos(eye.x, eye.y - 1.62, eye.z);
        player.setXRot((float) Math.toDegrees(Math.asin(-d.y)));
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
    }
}
