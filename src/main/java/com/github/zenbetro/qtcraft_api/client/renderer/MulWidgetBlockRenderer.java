/*
 * Renders a multi-block widget block by passing to the single-block widget renderer only when the
 * block state's QUAD value is 0. For any other QUAD value the block draws nothing.
 */
package com.github.zenbetro.qtcraft_api.client.renderer;

import com.github.zenbetro.qtcraft_api.block.BaseMulWidgetBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.jetbrains.annotations.NotNull;

public class MulWidgetBlockRenderer<T extends BaseMulWidgetBlock.BaseMulWidgetBlockEntity> extends WidgetBlockRenderer<T> {
    public MulWidgetBlockRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(T entity, float partialTick, @NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // QUAD is read fresh from the block state each frame, so changing it turns drawing on or
        // off without rebuilding the renderer.
        if(entity.getBlockState().getValue(BaseMulWidgetBlock.QUAD)==0)super.render(entity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
