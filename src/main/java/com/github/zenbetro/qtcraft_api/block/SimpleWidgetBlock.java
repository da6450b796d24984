/*
 * Provides a widget block whose block entity type and root widget come from listeners of a create
 * event rather than from subclass code. Each new block entity posts the event, takes its type from
 * it and stores the widget the event creates; createWidget then returns that stored widget, which
 * the base class builds into the root once and restores state into.
 */
package com.github.zenbetro.qtcraft_api.block;

import com.github.zenbetro.qtcraft_api.api.event.SimpleWidgetBlockEvent;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleWidgetBlock extends BaseWidgetBlock {
    public SimpleWidgetBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected @NotNull MapCodec<? extends SimpleWidgetBlock> codec() {
        // The codec carries only block properties, so a decoded block uses the one-argument
        // constructor with scale 1.0 on both axes.
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                propertiesCodec()).apply(instance, SimpleWidgetBlock::new));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos blockPos, @NotNull BlockState blockState) {
        SimpleWidgetBlockEvent.Create event = new SimpleWidgetBlockEvent.Create(this,blockPos,blockState);
        // Listeners fill in the type and the widget source that the lines below read back.
        ModLoader.postEvent(event);
        BlockEntityType<?> type = event.getBlockEntityType();
        var blockEntity = new SimpleWidgetBlockEntity(type, blockPos, blockState);
        // Created now, one per block entity, and kept until the base class asks for its root.
        blockEntity.widget = event.createWidget();
        return blockEntity;
    }

    public static class SimpleWidgetBlockEntity extends BaseWidgetBlock.BaseWidgetBlockEntity{
        /**
         * Package-private so newBlockEntity can set it right after construction.
         */
        QWidget widget;
        protected SimpleWidgetBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
            super(type, pos, blockState);
        }
        @Override
        protected QWidget createWidget() {
            return widget;
        }
    }
}
