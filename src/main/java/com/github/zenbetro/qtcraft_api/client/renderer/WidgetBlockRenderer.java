/*
 * Draws a block entity's widget tree onto one face of its block each frame. On the client it also
 * finds the widget under the player, shows that widget's tooltip and reports it as hovered. render
 * builds a pose that maps widget pixels (origin top-left, Y down) onto the face and opens a
 * painter clipped to the root's size. It then paints the tree recursively through paintWidget.
 * applyRotation sets the face orientation from FACING and, for up or down faces, from HOR_FACING.
 */
package com.github.zenbetro.qtcraft_api.client.renderer;

import com.github.zenbetro.qtcraft_api.block.BaseWidgetBlock;
import com.github.zenbetro.qtcraft_api.client.painter.BlockDrawDevice;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.util.ScreenPlane;
import com.github.zenbetro.qtcraft_api.util.WidgetTooltip;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class WidgetBlockRenderer<T extends BaseWidgetBlock.BaseWidgetBlockEntity> implements BlockEntityRenderer<T> {

    public WidgetBlockRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(T entity, float partialTick, @NotNull PoseStack poseStack,
                       @NotNull MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Both early returns happen before pushPose, so the pose stack is touched only for a
        // widget with a positive width and height.
        QWidget root = entity.getOrCreateWidget();
        if (root == null) return;

        int w = root.width();
        int h = root.height();
        if (w <= 0 || h <= 0) return;

        // One widget pixel is 1/w of a block before scaling, so the widget spans scaleX blocks
        // wide and scaleY blocks tall; e.g. w=200 and scaleX=1 give sx=0.005, and 200*0.005 is one
        // block.
        float x_pixel = 1f / w;
        float y_pixel = 1f / h;
        float sx = x_pixel * entity.scaleX;
        float sy = y_pixel * entity.scaleY;

        Direction facing = entity.getBlockState().getValue(BaseWidgetBlock.FACING);
        Direction horFacing = entity.getBlockState().getValue(BaseWidgetBlock.HOR_FACING);

        poseStack.pushPose();

        // 平移到方块面
        Vec3 centerPos = entity.centerPos();
        // The pose stack starts at the block's lower corner, so the world-space center becomes an
        // offset from that corner.
        Vec3 offsetCenter = centerPos.subtract(Vec3.atLowerCornerOf(entity.getBlockPos()));
        poseStack.translate(offsetCenter.x, offsetCenter.y, offsetCenter.z);

        // Rotating after moving to the center turns the face about its middle, not about the block
        // corner.
        applyRotation(poseStack, facing, horFacing);

        // 将原点从中心移到左上角，并反转 Y 轴以匹配 Qt 坐标系
        // 1. 向上移动 h * sy (使原点变为顶部边缘)
        // 2. 沿 Z 轴偏移 0.501，略微超出方块面以避免 Z-fighting
        poseStack.translate(0, h * sy - 0.5, 0.501);
        // With scaleY=1 the shift above puts the top edge at +0.5 from the center, the face's top.
        // Local Z units become 1/64 of a block.
        poseStack.scale(sx, sy, 1f / 64);
        // 水平居中
        poseStack.translate(-w / 2.0, 0, 0);

        // 2. 反转 Y 轴 (左上原点，Y向下)
        poseStack.scale(1f, -1f, 1f);

        // 开启 Stencil
        Minecraft.getInstance().getMainRenderTarget().enableStencil();

        // Clipping to 0..w by 0..h holds all drawing, including the tooltip, inside the root
        // rectangle until disableClip.
        QPainter painter = new QPainter(new BlockDrawDevice(poseStack, bufferSource, facing));
        painter.enableClip(0, 0, w, h);

        paintWidget(painter, root);

        // Hover testing runs only in a client-side level with a local player; a null point from
        // calcHit means no widget is hit.
        if(entity.getLevel()!=null&&entity.getLevel().isClientSide)
        {
            Player player = Minecraft.getInstance().player;
            if (player != null) {
                QPoint p = ScreenPlane.calcHit(player, centerPos, facing, horFacing, w, h, entity.scaleX, entity.scaleY);
                QWidget hit = p != null ? root.childAt(p.x(), p.y()) : null;
                // The tooltip is drawn after the whole tree, so it lies on top of it.
                if (hit != null) paintTooltip(painter, hit, p.x(), p.y());
                // A null hit is reported too, so the entity can clear its hover state.
                entity.updateHovered(hit);
            }
        }
        painter.disableClip();
        poseStack.popPose();
    }

    /**
     * SOUTH needs no rotation. HOR_FACING only matters for UP and DOWN, where SOUTH again adds no
     * Z turn. The Z angles are mirrored between UP and DOWN because the X tilt is reversed.
     */
    private void applyRotation(PoseStack poseStack, Direction facing, Direction horFacing) {
        switch (facing) {
            case NORTH -> poseStack.mulPose(Axis.YP.rotationDegrees(180));
            case WEST -> poseStack.mulPose(Axis.YP.rotationDegrees(-90));
            case EAST -> poseStack.mulPose(Axis.YP.rotationDegrees(90));
            case UP -> {
                poseStack.mulPose(Axis.XP.rotationDegrees(-90));
                switch (horFacing) {
                    case NORTH -> poseStack.mulPose(Axis.ZP.rotationDegrees(180));
                    case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90));
                    case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90));
                }
            }
            case DOWN -> {
                poseStack.mulPose(Axis.XP.rotationDegrees(90));
                switch (horFacing) {
                    case NORTH -> poseStack.mulPose(Axis.ZP.rotationDegrees(180));
                    case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90));
                    case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90));
                }
            }
        }
    }

    /**
     * Recurses depth-first. push and pop make each widget's x,y offset apply only to that widget
     * and its children. An invisible widget hides its whole subtree.
     */
    protected void paintWidget(QPainter painter, QWidget widget) {
        if (!widget.isVisible()) return;

        painter.push();

        painter.translate(widget.x(), widget.y());
        QPaintEvent pe =new QPaintEvent(new QRect(0,0,widget.width(), widget.height()));
        pe.setPainter(painter);
        widget.event(pe);

        for (QWidget child : widget.widgetChildren()) {
            paintWidget(painter, child);
        }

        painter.pop();
    }

    private void paintTooltip(QPainter painter, QWidget hovered, int mouseX, int mouseY) {
        if (hovered == null) return;

        WidgetTooltip tip = hovered.toolTip();
        if (tip == null) return;
        painter.renderTooltip(tip, mouseX, mouseY);
    }

}
