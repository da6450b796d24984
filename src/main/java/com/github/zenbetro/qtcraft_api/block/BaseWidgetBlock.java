/*
 * Turns a block face into a clickable widget screen. On the client, an interaction without an item
 * is mapped to widget coordinates and sent to the server as a press packet. The server's block
 * entity routes press, release, move and wheel actions to child widgets, records the changed
 * widget state and pushes only that change to clients in a block update. Widget state is kept as
 * tags: a full copy that is saved to disk and sent whole on chunk sync, and a dirty copy that each
 * update tag drains.
 */
package com.github.zenbetro.qtcraft_api.block;

import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.container.QMainWindow;
import com.github.zenbetro.qtcraft_api.network.WidgetEventPacket;
import com.github.zenbetro.qtcraft_api.util.ScreenPlane;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 方块 Widget 基类：继承 BaseEntityBlock，支持交互时创建 Widget 并发送事件。
 */
public abstract class BaseWidgetBlock extends BaseEntityBlock {
    /**
     * Client-side static shared by every widget block: while it is set, further clicks on any
     * widget block are consumed without sending a packet, so only one interaction is open at a
     * time.
     */
    public static BlockPos activeInteractPos;
    /**
     * Button code of the open interaction: 1 when Control was held at the click, else 0;
     * handleWidgetEvent reads 1 as the right button.
     */
    public static byte activeInteractButton;
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Passed to the hit calculation along with FACING; it records the horizontal side the placer
     * faced, even when FACING is up or down.
     */
    public static final DirectionProperty HOR_FACING = DirectionProperty.create("hor_facing", Direction.Plane.HORIZONTAL);
    /**
     * Size factors of the widget plane, copied into each block entity and passed to the hit
     * calculation; the one-argument constructor uses 1.0 for both.
     */
    public float scaleX;
    public float scaleY;

    public BaseWidgetBlock(BlockBehaviour.Properties properties) {
        this(1.0f, 1.0f, properties);
    }

    public BaseWidgetBlock(float scaleX,float scaleY,BlockBehaviour.Properties properties) {
        super(properties);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        // Default state: FACING up and HOR_FACING south.
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(FACING, Direction.UP)
            .setValue(HOR_FACING, Direction.SOUTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> builder){
        builder.add(FACING);
        builder.add(HOR_FACING);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Both directions point back at the player: looking straight down gives FACING UP, and
        // facing north gives HOR_FACING SOUTH.
        return this.defaultBlockState()
            .setValue(FACING, ctx.getNearestLookingDirection().getOpposite())
            .setValue(HOR_FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hitResult){
        // The server consumes the click without acting; it only reacts to the packet the client
        // sends below.
        if(!level.isClientSide()) return InteractionResult.CONSUME;
        if(activeInteractPos != null) return InteractionResult.CONSUME;
        // The cast assumes any block entity here is a widget block entity; a missing one lets the
        // click pass.
        BaseWidgetBlockEntity be = (BaseWidgetBlockEntity) level.getBlockEntity(pos);
        if(be == null) return InteractionResult.PASS;
        QWidget root = be.getOrCreateWidget();
        int w = root.width();
        int h = root.height();
        Direction facing = state.getValue(FACING);
        Direction horFacing = state.getValue(HOR_FACING);
        // Maps the player's view onto a w by h plane at the block centre, oriented by both facings
        // and scaled by the entity's factors; null gives no widget coordinate, so the click passes
        // on.
        var uv = ScreenPlane.calcHit(player, be.centerPos(), facing, horFacing, w, h,be.scaleX,be.scaleY);
        if(uv == null) return InteractionResult.PASS;
        activeInteractPos = pos;
        activeInteractButton = Screen.hasControlDown()
            ? (byte) 1
            : (byte) 0;
        // Action 0 is a press at the hit point; the server handles it in handleWidgetEvent.
        PacketDistributor.sendToServer(new WidgetEventPacket(pos, uv.x(), uv.y(), activeInteractButton, (byte) 0));
        return InteractionResult.SUCCESS;
    }

    /**
     * 方块实体基类：继承 BlockEntity，管理 Widget 创建，并实现 WidgetBlockAccessor/IChunkSyncBlockEntity。
     */
    public static abstract class BaseWidgetBlockEntity extends BlockEntity implements WidgetEventPacket.WidgetBlockAccessor, IChunkSyncBlockEntity {
        /**
         * Copied from the block at construction, so every entity of a block shares its size.
         */
        public float scaleX;
        public float scaleY;
        /**
         * Built lazily by getOrCreateWidget and null until first use.
         */
        protected QWidget rootWidget;
        protected QWidget hoveredWidget;
        /**
         * Widget that took the last press; release and move actions go to it rather than to the
         * widget under the pointer, and a release clears it.
         */
        protected QWidget pressedWidget;

        protected BaseWidgetBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
            super(type, pos, blockState);
            // The block state must belong to a BaseWidgetBlock, or this cast fails.
            BaseWidgetBlock block = (BaseWidgetBlock) blockState.getBlock();
            this.scaleX = block.scaleX;
            this.scaleY = block.scaleY;
        }

        public Vec3 centerPos() {
            return getBlockPos().getCenter();
        }

        @Override
        public void handleWidgetEvent(int px, int py, int button, int action, Player player) {
            QWidget root = getOrCreateWidget();
            QWidget target;
            // Action codes: 0 press, 1 release, 2 move, 3 wheel. Release and move go to the
            // pressed widget; if no press came first it is null and the event is dropped.
            if(action == 1 || action == 2) {
                target = pressedWidget;
            } else {
                target = root.childAt(px, py);
                // Press (0) and wheel (3) hit-test; only a press replaces the pressed widget, so a
                // wheel during a drag leaves the drag and its release where they are.
                if(action == 0) pressedWidget = target;
            }
            if(target == null) return;
            // Only code 1 maps to Right; any other code becomes Left.
            QMouseEvent.Button btn = button == 1
                    ? QMouseEvent.Button.Right
                    : QMouseEvent.Button.Left;
            // Converts the plane coordinate into the target's own coordinates.
            QPoint pos = target.mapFromGlobal(new QPoint(px, py));
            if(action == 0) {
                target.event(new QMouseEvent(
                    QEvent.Type.MouseButtonPress,
                    btn, pos.x(), pos.y(), 1));
            } else if(action == 1) {
                target.event(new QMouseEvent(
                    QEvent.Type.MouseButtonRelease,
                    btn, pos.x(), pos.y(), 1));
                pressedWidget = null;
            } else if(action == 2) {
                target.event(new QMouseEvent(
                    QEvent.Type.MouseMove,
                    btn, pos.x(), pos.y(), 0));
            } else if(action == 3) {
                // The wheel event gets the button value doubled, so 3 becomes 6, and is dispatched
                // through the main window; a root of any other type ignores the wheel.
                if(root instanceof QMainWindow window) {
                    var wheel = new QWheelEvent(
                        button * 2, pos.x(), pos.y());
                    window.dispatchEvent(wheel, target);
                }
            }
            // State is recorded only when this runs on the server.
            if(!level.isClientSide()) {
                persistWidgetState();
            }
        }

        /**
         * Creates the root once and applies any state loaded before it existed, so saved state
         * reaches widgets built after loading.
         */
        public QWidget getOrCreateWidget() {
            if(rootWidget == null) {
                rootWidget = createWidget();
                applyWidgetState();
            }
            return rootWidget;
        }

        protected abstract QWidget createWidget();

        /**
         * Sends MouseLeave to the old hover target and MouseEnter to the new one; either may be
         * null, and passing the current target again does nothing.
         */
        public void updateHovered(QWidget target) {
            if(target == hoveredWidget) return;
            if(hoveredWidget != null) hoveredWidget.event(new QEvent(QEvent.Type.MouseLeave));
            if(target != null) target.event(new QEvent(QEvent.Type.MouseEnter));
            hoveredWidget = target;
        }

        /** 持久化的完整状态，由磁盘加载并合并每次交互的差量。 */
        protected CompoundTag pendingState = new CompoundTag();
        /** 同步给客户端的差量，每次交互时累积，同步后清空。 */
        private CompoundTag dirtyState = new CompoundTag();

        /**
         * Collects the tree's state into a fresh delta and merges it key by key into both the
         * saved and the to-sync tags, so a later value for a key overwrites an earlier one.
         */
        private void persistWidgetState() {
            CompoundTag delta = new CompoundTag();
            if(rootWidget != null && this.level != null) {
                QWidget.saveTreeState(rootWidget, delta, this.level.registryAccess(), true);
            }
            // An empty delta leaves the entity unmarked and sends no block update.
            if(!delta.isEmpty()) {
                for(String key : delta.getAllKeys()) {
                    pendingState.put(key, delta.get(key));
                    dirtyState.put(key, delta.get(key));
                }
                setChanged();
                if(this.level != null) {
                    // Triggers the block update packet, whose tag comes from getUpdateTag and so
                    // carries the dirty delta.
                    this.level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
                }
            }
        }

        protected void applyWidgetState() {
            // Needs a root, some state and a level for registry access; otherwise the state waits
            // for a later call.
            if(rootWidget != null && !pendingState.isEmpty() && this.level != null) {
                QWidget.loadTreeState(rootWidget, pendingState, this.level.registryAccess());
            }
        }

        @Override
        protected void saveAdditional(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
            super.saveAdditional(tag, registries);
            // A copy, as the saved tag is written off-thread while later interactions merge into
            // pendingState.
            tag.put("widgetState", pendingState.copy());
        }

        @Override
        protected void loadAdditional(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
            super.loadAdditional(tag, registries);
            if(tag.contains("widgetState")) {
                // Copied so the loaded tag stays separate from later merges.
                pendingState = tag.getCompound("widgetState").copy();
            }
            if(rootWidget != null) applyWidgetState();
        }

        @Override
        public Packet<ClientGamePacketListener> getUpdatePacket() {
            // The packet's tag is built by getUpdateTag.
            return ClientboundBlockEntityDataPacket.create(this);
        }

        @Override
        public void onDataPacket(@NotNull Connection connection, ClientboundBlockEntityDataPacket pkt, HolderLookup.@NotNull Provider lookupProvider) {
            CompoundTag tag = pkt.getTag();
            // Merges the delta into the full tag, so a root created later still gets it, and loads
            // only the delta into a live root.
            if(tag.contains("widgetDirty")) {
                CompoundTag d = tag.getCompound("widgetDirty");
                for(String key : d.getAllKeys()) {
                    pendingState.put(key, d.get(key));
                }
                if(rootWidget != null) {
                    QWidget.loadTreeState(rootWidget, d, lookupProvider);
                }
            }
        }

        @Override
        public @NotNull CompoundTag getUpdateTag(HolderLookup.@NotNull Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", BlockEntityType.getKey(getType()).toString());
            if(!dirtyState.isEmpty()) {
                // Hands the current delta to the tag and starts a new one, so each change goes out
                // in one update only.
                tag.put("widgetDirty", dirtyState);
                dirtyState = new CompoundTag();
            }
            return tag;
        }

        @Override
        public void onUpdate(CompoundTag tag) {
            // Replaces the full state with the chunk-sync copy; if no root exists yet,
            // getOrCreateWidget applies it later.
            if(tag.contains("state")) {
                pendingState = tag.getCompound("state");
                applyWidgetState();
            }
        }

        @Override
        public CompoundTag getChunkSyncTag() {
            // Sends a copy of the whole saved state under the key onUpdate reads.
            CompoundTag tag = new CompoundTag();
            tag.put("state", pendingState.copy());
            return tag;
        }
    }
}
