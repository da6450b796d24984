/*
 * Mod-bus events tie blocks to the widgets shown on them. Initialize fills a static map from each
 * block to a block entity type and a widget supplier. Create, fired when a widget is needed for a
 * block, reads that same map and lets listeners redirect to another supplier before createWidget
 * is called. The map is shared by all instances, so registrations made during Initialize are what
 * every later Create sees.
 */
package com.github.zenbetro.qtcraft_api.api.event;

import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Tuple;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.event.IModBusEvent;

public abstract class SimpleWidgetBlockEvent extends Event implements IModBusEvent {
    /**
     * Package-private and static; written only by Initialize.register and read by Create, with no
     * entries removed here.
     */
    static Map<Block, Tuple<BlockEntityType<?>, Supplier<QWidget>>> defaultWidgetMap = new HashMap<>();

    /**
     * Registers the default block entity type and widget supplier for a block.
     */
    public static class Initialize extends SimpleWidgetBlockEvent {
        public void register(Block block, BlockEntityType<?> blockEntityType, Supplier<QWidget> widgetSupplier) {
            // A second registration for the same block replaces the first, types included.
            defaultWidgetMap.put(block, new Tuple<>(blockEntityType, widgetSupplier));
        }
    }

    /**
     * Fired when a widget is created for a block; the widget can be redirected to another supplier.
     */
    public static class Create extends SimpleWidgetBlockEvent implements ICancellableEvent {
        private Supplier<QWidget> redirectWidget;
        private final Block block;
        private final BlockPos blockPos;
        private final BlockState blockState;

        public Create(Block block, BlockPos blockPos, BlockState blockState) {
            this.block = block;
            this.blockPos = blockPos;
            this.blockState = blockState;
        }

        public Block getBlock() {
            return block;
        }

        @Nullable
        public BlockEntityType<?> getBlockEntityType() {
            // Null for a block never registered; a redirect does not change the type reported
            // here.
            if (defaultWidgetMap.containsKey(block)) {
                return defaultWidgetMap.get(block).getA();
            }
            return null;
        }

        public BlockPos getBlockPos() {
            return blockPos;
        }

        public BlockState getBlockState() {
            return blockState;
        }

        /**
         * The last call wins, and passing null falls back to the registered default.
         */
        public void redirect(Supplier<QWidget> widgetSupplier) {
            redirectWidget = widgetSupplier;
        }

        @Nullable
        public QWidget createWidget() {
            // A redirect takes priority over the registered supplier; each call invokes the chosen
            // supplier again, and null comes back when the block has neither.
            if (redirectWidget != null) {
                return redirectWidget.get();
            } else if (defaultWidgetMap.containsKey(block)) {
                return defaultWidgetMap.get(block).getB().get();
            }
            return null;
        }
    }
}
