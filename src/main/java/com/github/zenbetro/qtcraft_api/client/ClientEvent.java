/*
 * Client-side handlers that turn player input on widget blocks into server packets and keep the
 * theme and animations running. Setup applies the theme and enables stenciling, each post tick
 * advances all animations, and a client config reload reapplies the theme. Mouse release,
 * Ctrl+scroll and a held right button each cast the player's view onto the widget face through
 * hitWidgetPixel and send a WidgetEventPacket whose last byte is 1 for release, 2 for drag and 3
 * for scroll. Release and drag depend on BaseWidgetBlock.activeInteractPos, which this class only
 * reads and clears; clearing it stops drag packets from the next tick.
 */
package com.github.zenbetro.qtcraft_api.client;

import com.github.zenbetro.qtcraft_api.QtCraftAPI;
import com.github.zenbetro.qtcraft_api.block.BaseMulWidgetBlock;
import com.github.zenbetro.qtcraft_api.block.BaseWidgetBlock;
import com.github.zenbetro.qtcraft_api.config.ClientConfig;
import com.github.zenbetro.qtcraft_api.core.animation.QAnimationManager;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.network.WidgetEventPacket;
import com.github.zenbetro.qtcraft_api.util.ScreenPlane;
import com.github.zenbetro.qtcraft_api.util.ThemeHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec2;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = QtCraftAPI.MODID, value = Dist.CLIENT)
public class ClientEvent {

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        ThemeHelper.applyTheme();
        // Enabled once at setup so that stencil operations on the main render target have a buffer
        // to work with.
        Minecraft.getInstance().getMainRenderTarget().enableStencil();
    }


    @SubscribeEvent
    public static void tickClientAnimation(ClientTickEvent.Post event) {
        // Runs after every client tick, including while no world is loaded.
        QAnimationManager.getInstance().tickAll();
    }

    @SubscribeEvent
    public static void configChanged(ModConfigEvent event) {
        // Other configs fire the same event, so only the client spec triggers a reload and theme
        // reapply.
        if (event.getConfig().getSpec() == ClientConfig.SPEC) {
            ClientConfig.load();
            ThemeHelper.applyTheme();
        }
    }
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Both the block lookup and the ray cast need a world and a player, and both are null
        // before joining one.
        if (mc.level == null || mc.player == null) return;

        // On button release, finish the active widget interaction
        if (event.getAction() == GLFW.GLFW_RELEASE && BaseWidgetBlock.activeInteractPos != null) {
            BlockEntity be = mc.level.getBlockEntity(BaseWidgetBlock.activeInteractPos);
            // If the block is gone, for example broken mid-drag, no packet is sent, but the
            // position is still cleared below.
            if (be instanceof BaseWidgetBlock.BaseWidgetBlockEntity) {
                BlockPos pos = BaseWidgetBlock.activeInteractPos;
                Vec2 uv = hitWidgetPixel(pos, mc.level, mc.player);
                // A null result means the view ray missed the widget plane, so a release while
                // looking away ends the interaction without a packet.
                if (uv != null) {
                    PacketDistributor.sendToServer(new WidgetEventPacket(pos,
                            (int) uv.x, (int) uv.y,
                            BaseWidgetBlock.activeInteractButton, (byte) 1));
                }
            }
            // Cleared on release of any button, whether or not it hit, so drag ticks never
            // continue after a release.
            BaseWidgetBlock.activeInteractPos = null;
        }
    }
    private static Vec2 hitWidgetPixel(BlockPos pos, Level level, Player player) {
        // The position must hold a BaseWidgetBlockEntity or be empty; an empty position yields
        // null.
        BaseWidgetBlock.BaseWidgetBlockEntity be =
                (BaseWidgetBlock.BaseWidgetBlockEntity) level.getBlockEntity(pos);
        if (be == null) return null;
        QWidget root = be.getOrCreateWidget();
        Direction facing = level.getBlockState(pos).getValue(BaseWidgetBlock.FACING);
        Direction horFacing = level.getBlockState(pos).getValue(BaseWidgetBlock.HOR_FACING);
        // The root widget's pixel size and the entity's scale let calcHit map the world hit point
        // to widget pixel coordinates, which callers truncate to ints.
        int w = root.width(), h = root.height();
        QPoint uv =
                ScreenPlane.calcHit(
                        player, be.centerPos(), facing, horFacing,
                        w, h, be.scaleX, be.scaleY);
        if (uv == null) return null;
        return new Vec2(uv.x(), uv.y());
    }

    @SubscribeEvent
    public static void mouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Without Ctrl held the event is left alone, so normal scrolling is unaffected.
        if (Screen.hasControlDown()
                && mc.level != null
                && mc.hitResult instanceof BlockHitResult blockHit
                && mc.level.getBlockState(blockHit.getBlockPos()).getBlock() instanceof BaseWidgetBlock) {

            // A 2x2 structure's widget lives on its master, so the event is sent there.
            BlockPos pos = mc.level.getBlockEntity(blockHit.getBlockPos()) instanceof BaseMulWidgetBlock.BaseMulWidgetBlockEntity m
                    && m.structureMaster() != null ? m.structureMaster() : blockHit.getBlockPos();
            Vec2 uv = hitWidgetPixel(pos, mc.level, mc.player);
            if (uv != null) {
                // Canceled on any hit, even when the delta rounds to zero, so the scroll never
                // reaches other handlers while aiming at a widget.
                event.setCanceled(true);
                // The double delta is clamped to [-127, 127] and truncated: 1.0 gives 1, -3.5
                // gives -3, 0.4 gives 0 and sends nothing. The delta travels in the packet's
                // button slot.
                byte delta = (byte) Math.max(-127, Math.min(127, event.getScrollDeltaY()));
                if (delta != 0) {
                    PacketDistributor.sendToServer(
                            new WidgetEventPacket(pos, (int) uv.x, (int) uv.y, delta, (byte) 3));
                }
            }
        }
    }
    /**
     * Counts ticks during an interaction and is reset to 0 while none is active.
     */
    private static int moveThrottle = 0;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        if (BaseWidgetBlock.activeInteractPos == null) {
            moveThrottle = 0;
            return;
        }
        // Send drag updates every third tick while the right mouse button is held
        if (++moveThrottle % 3 != 0) return;

        long window = mc.getWindow().getWindow();
        // The button state is polled from GLFW each time rather than taken from an event, so only
        // a currently held right button produces drag packets.
        if (GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT) != GLFW.GLFW_PRESS) return;

        BlockPos pos = BaseWidgetBlock.activeInteractPos;
        Vec2 uv = hitWidgetPixel(pos, mc.level, mc.player);
        if (uv != null) {
            PacketDistributor.sendToServer(new WidgetEventPacket(pos,
                    (int) uv.x, (int) uv.y,
                    BaseWidgetBlock.activeInteractButton, (byte) 2));
        }
    }
}
