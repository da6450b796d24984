/*
 * Forms a 2×2 screen from four blocks, told apart by QUAD. Pure static helpers turn FACING and
 * HOR_FACING into a right and an up direction, and from these derive the four cell positions, the
 * diagonal cell and a cell's quad number. On the server, placing a master fills the other three
 * cells with copies of its state that differ only in QUAD, and removing any cell destroys the
 * rest. On the client, a click on any cell is projected onto the screen using the master's widget
 * size and sent as a WidgetEventPacket addressed to the master. The block entity recovers the
 * master position from QUAD and hands every cell the master's widget.
 */
package com.github.zenbetro.qtcraft_api.block;

import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.network.WidgetEventPacket;
import com.github.zenbetro.qtcraft_api.util.ScreenPlane;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 多方块 Widget 方块基类（2*2）。
 * 四个方块拼成软件屏幕结构，只有 quad=0 的 master 方块持有 QWidget，且持有结构的计算中心本体。
 * 使用{@link #QUAD}标记每个方块在2*2结构的象限位置
 */
public abstract class BaseMulWidgetBlock extends BaseWidgetBlock {

    /**
     * Bit 0 means one step along the right direction from the master and bit 1 one step along up,
     * so 0 is the master and 3 the diagonal cell.
     */
    public static final IntegerProperty QUAD = IntegerProperty.create("quad", 0, 3);

    /**
     * New blocks start as quad 0, so a freshly placed block is a master candidate until onPlace
     * decides otherwise.
     */
    public BaseMulWidgetBlock(float scaleX, float scaleY, BlockBehaviour.Properties properties) {
        super(scaleX, scaleY, properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.UP)
                .setValue(HOR_FACING, Direction.SOUTH)
                .setValue(QUAD, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(QUAD);
    }

    /**
     * 结构的"右向"方向（从 master 方向到 quad=1 的方向）。
     * 面向 UP/DOWN 时，右向依赖 horFacing；面向水平方向时右向不依赖 horFacing。
     */
    public static Direction rightDir(Direction facing, Direction horFacing) {
        // The result is always horizontal. Facing NORTH gives WEST; facing UP with horFacing SOUTH
        // gives EAST.
        return facing.getAxis() == Direction.Axis.Y
                ? horFacing.getCounterClockWise()
                : facing.getCounterClockWise();
    }

    /**
     * 结构的"上向"方向（从 master 方向到 quad=2 的方向）。
     * 面向 UP 时，上向为 horFacing 的反方向，面向 DOWN 时为 horFacing（与渲染一致）；面向水平方向时，上向固定为 UP。
     */
    public static Direction upDir(Direction facing, Direction horFacing) {
        // Example: UP with horFacing SOUTH gives NORTH, while DOWN with horFacing SOUTH gives
        // SOUTH.
        if (facing.getAxis() == Direction.Axis.Y) {
            // UP/DOWN 时 horFacing 定义的水平方向是竖向的
            return facing == Direction.DOWN ? horFacing : horFacing.getOpposite();
        }
        // 水平方向时上向固定为 UP
        return Direction.UP;
    }

    /**
     * The master is the corner at zero offset, and the structure extends one block along right and
     * one along up from it.
     */
    public static Set<BlockPos> structureBlocks(BlockPos masterPos, BlockState masterState) {
        Set<BlockPos> set = new HashSet<>();
        Direction right = rightDir(masterState.getValue(FACING), masterState.getValue(HOR_FACING));
        Direction up = upDir(masterState.getValue(FACING), masterState.getValue(HOR_FACING));
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                set.add(masterPos.relative(right, i).relative(up, j));
            }
        }
        return set;
    }

    /**
     * Yields the block position diagonally opposite the master (quad 3), not a point between
     * blocks.
     */
    public static BlockPos structureCenter(BlockPos masterPos, Direction facing, Direction horFacing) {
        Direction right = rightDir(facing, horFacing);
        Direction up = upDir(facing, horFacing);
        return masterPos.relative(right, 1).relative(up, 1);
    }

    /**
     * 根据方向和 master 位置，反推 pos 对应的 quad 编号。
     * bit0 = 相对 right 方向的偏移（1 = 在正方向一侧）
     * bit1 = 相对 up 方向的偏移（1 = 在正方向一侧）
     */
    public static int quadIndex(Direction facing, Direction horFacing, BlockPos masterPos, BlockPos pos) {
        Direction right = rightDir(facing, horFacing);
        Direction up = upDir(facing, horFacing);
        // 两个非 Y 轴方向不会改变 Y 坐标，
        // 非 Y 轴方向在水平平面上的 position 通过其 stepX 和 stepZ 确定，
        // 而 Y 轴方向则通过 stepY 和上面的 stepX 和 stepZ 确定
        int rightOffset = (pos.getX() - masterPos.getX()) * right.getStepX() + (pos.getZ() - masterPos.getZ()) * right.getStepZ();
        int upOffset = (pos.getY() - masterPos.getY()) * up.getStepY() + (pos.getX() - masterPos.getX()) * up.getStepX()
                + (pos.getZ() - masterPos.getZ()) * up.getStepZ();
        // Only the sign counts, so positions behind or below the master also map to bit 0; callers
        // pass cells of the structure. Offsets 1 and 1 give quad 3.
        return (rightOffset > 0 ? 1 : 0) | (upOffset > 0 ? 2 : 0);
    }

    // ——— 方块放置 / 破坏 ———

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only the server builds the structure; the new blocks reach clients through setBlock.
        if (level.isClientSide) return;
        if (oldState.is(this)) return; // quad 方块被替换导致的 onPlace，忽略
        Direction facing = state.getValue(FACING);
        Direction horFacing = state.getValue(HOR_FACING);
        // Cells created by fillStructure fail this test because the master sits one step left,
        // below or diagonally below them, so filling does not recurse.
        if (!isMaster(level, pos, facing, horFacing)) return;
        Direction right = rightDir(facing, horFacing);
        Direction up = upDir(facing, horFacing);
        fillStructure(level, pos, state, right, up);
    }

    /**
     * A block counts as master when none of the three cells at −1 right, −1 up or both holds this
     * block.
     */
    protected boolean isMaster(Level level, BlockPos pos, Direction facing, Direction horFacing) {
        Direction right = rightDir(facing, horFacing);
        Direction up = upDir(facing, horFacing);
        for (int i = -1; i <= 0; i++)
            for (int j = -1; j <= 0; j++) {
                if (i == 0 && j == 0) continue;
                BlockPos neighbor = pos.relative(right, i).relative(up, j);
                if (level.getBlockState(neighbor).is(this)) return false;
            }
        return true;
    }

    protected void fillStructure(Level level, BlockPos masterPos, BlockState state, Direction right, Direction up) {
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++) {
                BlockPos p = masterPos.relative(right, i).relative(up, j);
                if (p.equals(masterPos)) continue;
                // Occupied, non-replaceable cells are skipped without any signal, so the structure
                // can stay partial.
                if (level.getBlockState(p).isAir() || level.getBlockState(p).canBeReplaced()) {
                    int q = quadIndex(state.getValue(FACING), state.getValue(HOR_FACING), masterPos, p);
                    // Copying the master's state keeps FACING and HOR_FACING identical across
                    // cells, with only QUAD set from the offset, e.g. right 1 and up 0 give 1.
                    level.setBlock(p, state.setValue(QUAD, q), Block.UPDATE_ALL);
                }
            }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The cast relies on every cell of this block carrying a BaseMulWidgetBlockEntity.
        if (!level.isClientSide && state.getBlock() instanceof BaseMulWidgetBlock) {
            BaseMulWidgetBlockEntity be = (BaseMulWidgetBlockEntity) level.getBlockEntity(pos);
            if (be != null && be.structureMaster() != null) {
                BlockPos master = be.structureMaster();
                // When the master itself is removed, the level may already hold newState there, so
                // the old state passed in supplies the directions.
                BlockState masterState = master.equals(pos) ? state : level.getBlockState(master);
                if (masterState.getBlock() instanceof BaseMulWidgetBlock) {
                    // Each destroyBlock re-enters onRemove for that cell, but cells already
                    // replaced fail is(this), so the cascade stops once all four are gone.
                    for (BlockPos p : structureBlocks(master, masterState))
                        if (!p.equals(pos) && level.getBlockState(p).is(this))
                            level.destroyBlock(p, false);
                }
            }
        }
        // Runs after the cascade, which needed this cell's block entity still readable.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    // ——— 输入坐标系变换 ———

    @Override
    protected @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hitResult) {
        // Handled only on the client, and only while activeInteractPos holds no pending press.
        if (!level.isClientSide || activeInteractPos != null) return InteractionResult.PASS;

        BaseMulWidgetBlockEntity be = (BaseMulWidgetBlockEntity) level.getBlockEntity(pos);
        if (be == null) return InteractionResult.PASS;
        BlockPos master = be.structureMaster();
        if (master == null) return InteractionResult.PASS;

        // 使用 master 的 QWidget 作为尺寸参考（整个结构共享同一个 widget）
        QWidget root = be.getOrCreateWidget();
        // Null while the master's block entity is missing or not yet loaded.
        if (root == null) return InteractionResult.PASS;
        // The master widget's size is the area that the hit point is mapped into.
        int w = root.width(), h = root.height();

        Direction facing = state.getValue(FACING);
        Direction horFacing = state.getValue(HOR_FACING);
        Vec3 pivotPos = be.centerPos();

        // A null hit means the look ray missed the screen plane, so nothing is sent.
        QPoint uv = ScreenPlane.calcHit(player, pivotPos, facing, horFacing, w, h, be.scaleX, be.scaleY);
        if (uv == null) return InteractionResult.PASS;

        // The press is recorded against the master so later events go to the same shared widget;
        // Ctrl selects button 1, otherwise button 0.
        activeInteractPos = master;
        activeInteractButton = Screen.hasControlDown() ? (byte) 1 : (byte) 0;
        PacketDistributor.sendToServer(
                new WidgetEventPacket(master, uv.x(), uv.y(), activeInteractButton, (byte) 0));
        // PASS is returned even after a packet is sent.
        return InteractionResult.PASS;
    }

    // ——— BlockEntity ———

    public static abstract class BaseMulWidgetBlockEntity extends BaseWidgetBlockEntity {
        protected BaseMulWidgetBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
            super(type, pos, blockState);
        }

        /** 屏幕中心：master 方块中心沿 right 方向平移 0.5 个方块；无 master 时为自身中心 */
        @Override
        public Vec3 centerPos() {
            BlockPos master = structureMaster();
            BlockState state = getBlockState();
            Direction facing = state.getValue(FACING);
            Direction horFacing = state.getValue(HOR_FACING);
            Direction right = rightDir(facing, horFacing);
            Vec3 rightVec = Vec3.atLowerCornerOf(right.getNormal());
            if (master != null) {
                // Example: master at (0,64,0) with right EAST gives (1.0,64.5,0.5); only the right
                // offset is applied.
                return master.getCenter().add(rightVec.scale(0.5));
            }
            return getBlockPos().getCenter();
        }

        /** 根据 quad 值计算 master 所在位置 */
        public @Nullable BlockPos structureMaster() {
            BlockState state = getBlockState();
            // Null when this position no longer holds a multi-block widget block, such as during
            // replacement.
            if (!(state.getBlock() instanceof BaseMulWidgetBlock)) return null;
            int quad = state.getValue(QUAD);
            if (quad == 0) return getBlockPos();
            BlockPos pos = getBlockPos();
            Direction facing = state.getValue(FACING);
            Direction horFacing = state.getValue(HOR_FACING);
            Direction right = rightDir(facing, horFacing);
            Direction up = upDir(facing, horFacing);
            int ox = 0, oy = 0, oz = 0;
            // This undoes quadIndex by stepping back along right and up. With facing NORTH (right
            // WEST, up UP), quad 3 gives the offset (+1,−1,0).
            if ((quad & 1) != 0) { ox -= right.getStepX(); oz -= right.getStepZ(); }
            if ((quad & 2) != 0) { ox -= up.getStepX(); oy -= up.getStepY(); oz -= up.getStepZ(); }
            return pos.offset(ox, oy, oz);
        }

        /** 所有方块返回同一个 QWidget 实例（委托给 master） */
        @Override
        public QWidget getOrCreateWidget() {
            // The master serves its own widget from the base class. Other cells fetch the master's
            // block entity, and the recursion ends because the master resolves to itself. Null
            // when the master is unloaded or of another type.
            BlockPos masterPos = structureMaster();
            if (masterPos != null && masterPos.equals(getBlockPos()))
                return super.getOrCreateWidget();
            if (masterPos != null && level != null
                    && level.getBlockEntity(masterPos) instanceof BaseMulWidgetBlockEntity be)
                return be.getOrCreateWidget();
            return null;
        }
    }
}
