/*
 * Runs the mod's widget blocks end to end in one client world and one server world. startGame
 * builds a mod bus, constructs the mod on it, adds the Initialize and Create listeners, posts the
 * payload and setup events, then creates the client Minecraft with a world and player and a server
 * Level with a ServerPlayer. Each test places blocks, aims the client player, drives input through
 * block use, ClientEvent handlers or packets sent straight to the server, and reads widgets back
 * from either world's block entity. All tests share the worlds and the static fields, so each test
 * uses its own block positions and releaseInput clears the input state after each one.
 */
package com.github.zenbetro.qtcraft_api.block;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.QtCraftAPI;
import com.github.zenbetro.qtcraft_api.api.event.SimpleWidgetBlockEvent;
import com.github.zenbetro.qtcraft_api.client.ClientEvent;
import com.github.zenbetro.qtcraft_api.core.container.DeltaUpdateContainer;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.slot.ChestSlotContainer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.container.QMainWindow;
import com.github.zenbetro.qtcraft_api.core.widget.container.QScrollArea;
import com.github.zenbetro.qtcraft_api.core.widget.input.QCheckBox;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlot;
import com.github.zenbetro.qtcraft_api.network.WidgetEventPacket;
import com.mojang.blaze3d.platform.Window;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * One client and one server world, joined the way the mod joins them: payloads registered by the mod,
 * SimpleWidgetBlock's widget from the events it posts.
 */
class WidgetBlockTest {
    static final SimpleWidgetBlock BLOCK = new SimpleWidgetBlock(BlockBehaviour.Properties.of());
    static final BlockEntityType<BlockEntity> TYPE = new BlockEntityType<>(ResourceLocation.fromNamespaceAndPath("test", "widget"), BLOCK::newBlockEntity, BLOCK);
    static final BlockPos REDIRECTED = new BlockPos(100, 64, 100);
    static final QWidget REDIRECT_TARGET = new QWidget();
    static final BlockPos SLOT_POS = new BlockPos(300, 64, 300);
    /**
     * Counts the Runnable calls that SLOTS makes on a change; the slot test expects exactly one
     * after a single insert.
     */
    static final AtomicInteger SLOT_CHANGES = new AtomicInteger();
    /**
     * Three slots; only slot 1 is expected to change.
     */
    static final DeltaUpdateContainer SLOTS = new DeltaUpdateContainer(3, SLOT_CHANGES::incrementAndGet);
    static Minecraft mc;
    static Level server;

    @BeforeAll
    static void startGame() {
        IEventBus modBus = BusBuilder.builder().build();
        ModLoader.setModBus(modBus);
        new QtCraftAPI(modBus, new ModContainer(QtCraftAPI.MODID));
        // Binds BLOCK and TYPE to panel, so every BLOCK entity that the Create listener does not
        // redirect shows the 100x100 panel.
        modBus.addListener(SimpleWidgetBlockEvent.Initialize.class, e -> e.register(BLOCK, TYPE, WidgetBlockTest::panel));
        modBus.addListener(SimpleWidgetBlockEvent.Create.class, e -> {
            // Create runs per block entity: at REDIRECTED every entity gets the one shared widget,
            // and at SLOT_POS each gets a new root holding a QSlot over SLOTS. Positions matched
            // by neither keep panel.
            if (e.getBlockPos().equals(REDIRECTED)) e.redirect(() -> REDIRECT_TARGET);
            if (e.getBlockPos().equals(SLOT_POS)) e.redirect(() -> {
                QWidget root = new QWidget();
                new QSlot(new ChestSlotContainer(SLOTS, 3).input(1)).setParent(root);
                return root;
            });
        });
        // Posting the registration event makes the mod register its payloads, so the packets the
        // tests send have handlers.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        mc = new Minecraft(new Window(0L, 320, 240));
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer(mc.level);
        server = new Level(false);
        // This ServerPlayer is the sender of every packet sent to the server, and its inventory
        // supplies the held stack in the slot test.
        PacketDistributor.serverPlayer = new ServerPlayer(server);
    }

    @AfterEach
    void releaseInput() {
        // A Ctrl modifier or an unfinished click left over from one test would change how the next
        // test's input is handled, since all tests share mc and server.
        Screen.modifiers = 0;
        BaseWidgetBlock.activeInteractPos = null;
    }

    /** 100x100: a button at (0,0) that checks the box at (0,30). */
    static QWidget panel() {
        QMainWindow window = new QMainWindow();
        window.resize(100, 100);
        QWidget central = new QWidget();
        window.setCentralWidget(central);
        QPushButton button = new QPushButton(Component.literal("OK"));
        button.setParent(central);
        button.setGeometry(0, 0, 50, 20);
        QCheckBox box = new QCheckBox();
        box.setParent(central);
        box.setGeometry(0, 30, 50, 20);
        // The box is checked only when the click completes, which the first test uses to tell
        // press from release.
        button.setOnClick(() -> box.setChecked(true));
        return window;
    }

    static BlockState southFacing(BlockState state) {
        // Both directions south put the widget on the block's +z side, which aimSouthFace assumes.
        return state.setValue(BaseWidgetBlock.FACING, Direction.SOUTH).setValue(BaseWidgetBlock.HOR_FACING, Direction.SOUTH);
    }

    /** Places the block in both worlds, as the server would send it to the client. */
    static void place(BlockPos pos, BlockState state) {
        server.setBlock(pos, state, 3);
        mc.level.setBlock(pos, state, 3);
    }

    /** Puts the player's eyes at eye, looking at target. */
    static void aim(Player player, Vec3 eye, Vec3 target) {
        Vec3 d = target.subtract(eye).normalize();
        // setPos takes the feet position, and a standing player's eyes are 1.62 above it.
        player.setPos(eye.x, eye.y - 1.62, eye.z);
        // Pitch is positive looking down and yaw 0 looks along +z, so a target straight south
        // gives pitch 0 and yaw 0.
        player.setXRot((float) Math.toDegrees(Math.asin(-d.y)));
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
    }

    /** Aims the client's player at widget pixel (u, v) of a 100x100, 1x1 south-facing widget and returns the hit. */
    static BlockHitResult aimSouthFace(BlockPos pos, int u, int v) {
        // The pixel centre is (u + 0.5) / 100 across and down from the top, since v grows
        // downward; z is pos.z + 0.5 + 0.501, the face offset the renderer uses. For (10, 10) the
        // target is x + 0.105, y + 0.895.
        Vec3 target = new Vec3(pos.getX() + (u + 0.5) / 100, pos.getY() + 1 - (v + 0.5) / 100, pos.getZ() + 1.001);
        // The eye sits two blocks further south, looking straight north at the target.
        aim(mc.player, target.add(new Vec3(0, 0, 2)), target);
        return new BlockHitResult(target, Direction.SOUTH, pos);
    }

    static QWidget widget(Level level, BlockPos pos, int x, int y) {
        // Reads the widget at (x, y) of that block entity's root widget; the callers' casts fail
        // if a different widget is hit.
        return ((BaseWidgetBlock.BaseWidgetBlockEntity) level.getBlockEntity(pos)).getOrCreateWidget().childAt(x, y);
    }

    @Test
    void aClickOnTheClientRunsTheButtonOnTheServerAndItsResultReachesTheClient() {
        BlockPos pos = new BlockPos(0, 64, 0);
        BlockState state = southFacing(BLOCK.defaultBlockState());
        place(pos, state);
        // Use only starts the interaction: it records the position, and the box stays unchecked
        // until the release below.
        assertEquals(InteractionResult.SUCCESS, state.useWithoutItem(mc.level, mc.player, aimSouthFace(pos, 10, 10)));
        assertEquals(pos, BaseWidgetBlock.activeInteractPos);
        assertFalse(((QCheckBox) widget(server, pos, 10, 40)).isChecked());
        // The release ends the interaction, runs the button on the server and brings the checked
        // state back to the client world.
        ClientEvent.onMouseButton(new InputEvent.MouseButton.Post(0, GLFW.GLFW_RELEASE));
        assertNull(BaseWidgetBlock.activeInteractPos);
        assertTrue(((QCheckBox) widget(server, pos, 10, 40)).isChecked());
        assertTrue(((QCheckBox) widget(mc.level, pos, 10, 40)).isChecked());
    }

    @Test
    void aCreateListenerRedirectsTheWidget() {
        place(REDIRECTED, BLOCK.defaultBlockState());
        // assertSame: the entity must hold the very object the listener supplied.
        assertSame(REDIRECT_TARGET, ((BaseWidgetBlock.BaseWidgetBlockEntity) server.getBlockEntity(REDIRECTED)).getOrCreateWidget());
    }

    /** A block's slot over a DeltaUpdateContainer takes the server player's held stack; only that slot is synced. */
    @Test
    void aPressOnASlotPutsTheHeldStackInAndSyncsOnlyThatSlot() {
        // Placed only on the server: the packet is sent directly, so no client aim is needed.
        server.setBlock(SLOT_POS, BLOCK.defaultBlockState(), 3);
        PacketDistributor.serverPlayer.getInventory().setItem(0, new ItemStack(new Item(ResourceLocation.fromNamespaceAndPath("test", "stone")), 5));
        // Action 0 is a press with button 0 at widget pixel (1, 1), inside the slot.
        PacketDistributor.sendToServer(new WidgetEventPacket(SLOT_POS, 1, 1, (byte) 0, (byte) 0));
        assertEquals(5, SLOTS.getItem(1).getCount());
        assertTrue(PacketDistributor.serverPlayer.getInventory().getItem(0).isEmpty());
        assertEquals(1, SLOT_CHANGES.get());

        CompoundTag tag = SLOTS.getUpdateTag(new CompoundTag(), null);
        // Type 10 is the NBT compound tag type; one entry means only the changed slot is listed.
        assertEquals(1, tag.getList("DirtySlots", 10).size());
        DeltaUpdateContainer client = new DeltaUpdateContainer(3, () -> {});
        // A separate three-slot container on the receiving side takes the delta and ends up with
        // the same stack.
        client.onDataPacket(tag, null);
        assertEquals(5, client.getItem(1).getCount());
    }

    /**
     * Filled only while WidgetEventPacket.player is set, that is while the server handles a
     * packet, so presses that reach only the client widget are not recorded.
     */
    static final List<BlockPos> SERVER_PRESSES = new ArrayList<>();

    static class Screen2x2 extends BaseMulWidgetBlock {
        Screen2x2() { super(2, 2, BlockBehaviour.Properties.of()); }

        @Override protected MapCodec<? extends Screen2x2> codec() { return null; }

        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new BaseMulWidgetBlockEntity(TYPE, pos, state) {
                @Override protected QWidget createWidget() {
                    QMainWindow root = new QMainWindow();
                    root.resize(100, 100);
                    QScrollArea area = new QScrollArea();
                    root.setCentralWidget(area);
                    QWidget content = new QWidget() {
                        @Override protected void mousePressEvent(QMouseEvent e) {
                            // getBlockPos is that of the entity whose widget took the press, which
                            // shows whether input reached the master.
                            if (WidgetEventPacket.player != null) SERVER_PRESSES.add(getBlockPos());
                        }
                    };
                    // Taller than the 100x100 root, so the area can scroll vertically.
                    content.resize(90, 400);
                    area.setWidget(content);
                    return root;
                }
            };
        }
    }

    /** Presses on each block, then Ctrl-wheel on the scroll area through the last one. */
    @Test
    void inputOnAnyBlockOfA2x2StructureReachesItsMasterOnTheServer() {
        Screen2x2 block = new Screen2x2();
        int x = 40;
        for (Direction facing : new Direction[] {Direction.NORTH, Direction.DOWN}) {
            // x becomes 50 and then 60, so each facing builds its structure at a new place.
            BlockPos master = new BlockPos(x += 10, 70, 0);
            BlockState state = block.defaultBlockState().setValue(BaseWidgetBlock.FACING, facing).setValue(BaseWidgetBlock.HOR_FACING, Direction.SOUTH);
            // Only the master is set; the loop below checks that all four structure blocks now
            // exist on the server and copies them to the client.
            server.setBlock(master, state, 3);
            SERVER_PRESSES.clear();
            for (BlockPos p : BaseMulWidgetBlock.structureBlocks(master, state)) {
                assertSame(block, server.getBlockState(p).getBlock(), facing + " " + p);
                mc.level.setBlock(p, server.getBlockState(p), 3);
            }
            BlockHitResult hit = null;
            for (BlockPos p : BaseMulWidgetBlock.structureBlocks(master, state)) {
                BlockState placed = mc.level.getBlockState(p);
                // The face centre is the block centre moved 0.501 along the normal, the same
                // offset the renderer draws at, and the eye is two blocks out along the normal.
                Vec3 face = p.getCenter().add(Vec3.atLowerCornerOf(facing.getNormal()).scale(0.501));
                aim(mc.player, face.add(Vec3.atLowerCornerOf(facing.getNormal()).scale(2)), face);
                hit = new BlockHitResult(face, facing, p);
                placed.useWithoutItem(mc.level, mc.player, hit);
                // Releasing after each press clears the active interaction before the next block
                // is used.
                ClientEvent.onMouseButton(new InputEvent.MouseButton.Post(0, GLFW.GLFW_RELEASE));
            }
            assertEquals(List.of(master, master, master, master), SERVER_PRESSES, facing.toString());
            // The scroll handler works on the block under mc.hitResult, here the last block of the
            // structure.
            mc.hitResult = hit;
            InputEvent.MouseScrollingEvent plain = new InputEvent.MouseScrollingEvent(0, -2);
            ClientEvent.mouseScroll(plain);
            // A wheel without Ctrl is not consumed, so the game keeps its own scroll behaviour.
            assertFalse(plain.isCanceled());
            Screen.modifiers = GLFW.GLFW_MOD_CONTROL;
            InputEvent.MouseScrollingEvent wheel = new InputEvent.MouseScrollingEvent(0, -2);
            ClientEvent.mouseScroll(wheel);
            // Cleared before the assertion so a failure does not leave Ctrl held for the rest of
            // this loop.
            Screen.modifiers = 0;
            assertTrue(wheel.isCanceled());
            QScrollArea onServer = (QScrollArea) widget(server, master, 50, 50).widgetParent();
            assertTrue(onServer.scrollY() > 0);
            // The client's scroll bar must show the server's offset, so the scroll was synced
            // back.
            assertEquals(onServer.scrollY(), ((QScrollArea) widget(mc.level, master, 50, 50).widgetParent()).verticalScrollBar().value());
        }
        // The handler's finally block resets player after every packet, including the scroll.
        assertNull(WidgetEventPacket.player);
    }

    @Test
    void savedStateIsLoadedAndSentInFullToAPlayerWatchingTheChunk() {
        BlockPos pos = new BlockPos(200, 64, 200);
        BlockState state = southFacing(BLOCK.defaultBlockState());
        server.setBlock(pos, state, 3);
        // A press on the box at (10, 40) directly on the server checks it before the state is
        // saved.
        PacketDistributor.sendToServer(new WidgetEventPacket(pos, 10, 40, (byte) 0, (byte) 0));
        CompoundTag saved = server.getBlockEntity(pos).saveWithoutMetadata(RegistryAccess.EMPTY);

        Level reloaded = new Level(false);
        reloaded.setBlock(pos, state, 3);
        // A new world with no other history loads the saved tag, so the checked box can only come
        // from the tag.
        reloaded.getBlockEntity(pos).loadWithComponents(saved, RegistryAccess.EMPTY);
        assertTrue(((QCheckBox) widget(reloaded, pos, 10, 40)).isChecked());

        mc.level.setBlock(pos, state, 3);
        // Placing on the client alone syncs nothing, so the client box starts unchecked.
        assertFalse(((QCheckBox) widget(mc.level, pos, 10, 40)).isChecked());
        // A chunk sent to a watching player triggers the full block entity state, which checks the
        // client box.
        NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(new ServerPlayer(reloaded), reloaded.getChunkAt(pos)));
        assertTrue(((QCheckBox) widget(mc.level, pos, 10, 40)).isChecked());
    }

    /** The tags handed to the chunk save and the chunk sync keep the state they were made with after a later click. */
    @Test
    void savedAndSyncedTagsKeepTheirStateAfterALaterClick() {
        BlockPos pos = new BlockPos(210, 64, 200);
        server.setBlock(pos, southFacing(BLOCK.defaultBlockState()), 3);
        PacketDistributor.sendToServer(new WidgetEventPacket(pos, 10, 40, (byte) 0, (byte) 0));
        BlockEntity be = server.getBlockEntity(pos);
        CompoundTag saved = be.saveWithoutMetadata(RegistryAccess.EMPTY);
        CompoundTag synced = ((IChunkSyncBlockEntity) be).getChunkSyncTag();
        // Copies are taken before the second press; comparing the originals with them afterwards
        // shows whether the block entity kept writing into tags it had already handed out.
        CompoundTag before = saved.copy();
        CompoundTag syncedBefore = synced.copy();
        PacketDistributor.sendToServer(new WidgetEventPacket(pos, 10, 40, (byte) 0, (byte) 0));
        assertEquals(before, saved);
        assertEquals(syncedBefore, synced);
    }
}
