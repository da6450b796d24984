package com.github.zenbetro.qtcraft_api.client.util;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.Deque;

import org.lwjgl.opengl.GL11;

/**
 * 模板层级管理器。
 * <p>维护独立的层级堆栈，进入新层时在父层区域内递增模板值，
 * 退出时重绘该层形状并递减模板值以恢复父层。
 * <p>深度测试行为由 {@code useDepthTest} 控制：
 * <ul>
 *   <li>{@code true}（独立实例）：管理器内部禁用/恢复深度测试</li>
 *   <li>{@code false}（共享实例）：不触碰深度测试，由调用方管理</li>
 * </ul>
 */
public class StencilLayerManager {
    /**
     * 模板层级栈，每个元素记录了该层使用的模板形状绘制器。
     * <p>使用 Deque 实现 LIFO（后进先出），保证模板层级正确嵌套。
     */
    private final Deque<StencilLayer> stencilLayerStack = new ArrayDeque<>();

    /**
     * 在写入模板 / 禁用模板前调用，用于刷新当前顶点缓冲。
     */
    private final Runnable flushAll;

    /**
     * 是否使用深度测试。true=独立实例（自动禁用/恢复），false=共享实例（不干预）。
     */
    private final boolean useDepthTest;

    /**
     * 创建模板层级管理器。
     *
     * @param useDepthTest 是否在管理器内禁用并恢复深度测试
     * @param flushAll 在写入模板 / 禁用模板前调用，用于刷新当前顶点缓冲
     */
    public StencilLayerManager(boolean useDepthTest, Runnable flushAll) {
        this.flushAll = flushAll;
        this.useDepthTest = useDepthTest;
    }

    /**
     * 创建不需要额外 flush 的模板层级管理器。
     *
     * @param useDepthTest 是否在管理器内禁用并恢复深度测试
     */
    public StencilLayerManager(boolean useDepthTest) {
        this(useDepthTest, () -> {});
    }

    /**
     * 模板层级记录。
     *
     * <p>高层 UI 嵌套时，按堆栈恢复父层模板值所需的最小状态。
     */
    private record StencilLayer(Runnable shapeDrawer) {
    }

    /**
     * 在当前层级之上启用一层模板。
     *
     * <p>在父层区域内递增模板值，从而保留父层区域。
     * 绘制后，返回之前，将模板可写掩码设为 0 且恢复颜色与深度写入。
     *
     * @param shapeDrawer 模板掩码绘制器，仅向模板缓冲区写入
     */
    public void enableStencil(Runnable shapeDrawer) {
        // The open layer count is also the stencil value inside the innermost clip. Pixels inside
        // all of two nested layers hold 2.
        int currentDepth = stencilLayerStack.size();

        // 刷新待处理的渲染数据，避免影响模板内容
        flushAll.run();

        if (useDepthTest) {
            RenderSystem.disableDepthTest(); // 禁用深度测试，避免干扰模板测试
        }

        // 首次进入只启用并清空模板缓冲；后续嵌套保留父层区域。
        if (currentDepth == 0) {
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
        }

        // 禁用颜色和深度写入，只写模板缓冲
        RenderSystem.colorMask(false, false, false, false);
        RenderSystem.depthMask(false);

        // 对通过测试的像素递增模板值。
        RenderSystem.stencilMask(0xFF);
        // The first layer uses ALWAYS, so its shape takes pixels from 0 to 1. A nested layer uses
        // EQUAL currentDepth, so a third shape writes 3 only where the value is already 2.
        if (currentDepth == 0) {
            RenderSystem.stencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
        } else {
            // 只对通过父层测试的像素递增模板值。
            RenderSystem.stencilFunc(GL11.GL_EQUAL, currentDepth, 0xFF);
        }
        RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_INCR);

        // 绘制模板形状（值为 currentDepth + 1）
        shapeDrawer.run();

        // 刷新模板写入数据
        flushAll.run();

        // 恢复颜色和深度写入
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);

        // 启用模板：通过 currentDepth + 1 的区域；普通绘制本身不再改写模板。
        RenderSystem.stencilFunc(GL11.GL_EQUAL, currentDepth + 1, 0xFF);
        RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);

        // Write mask 0 keeps the widgets drawn inside the clip from changing stencil values while
        // the layer is open.
        RenderSystem.stencilMask(0x00); // 禁止继续写入模板值
        if (useDepthTest) {
            RenderSystem.enableDepthTest(); // 恢复深度测试
        }

        // 将新的模板层级压入栈（保留形状绘制器用于退出时重绘）
        stencilLayerStack.push(new StencilLayer(shapeDrawer));
    }

    /**
     * 关闭当前激活的模板层级，恢复父层级的裁剪状态。
     *
     * <p>重新绘制正在退出的层的模板形状，并将其模板值递减回父层值。
     *
     * <p><b>警告：此方法不是线程安全的，因为它依赖于 OpenGL 状态，只能由渲染线程调用。</b>
     */
    public void disableStencil() {
        // A disable call with no open layer does nothing, so extra calls are ignored.
        if (stencilLayerStack.isEmpty()) {
            return;
        }
        StencilLayer layer = stencilLayerStack.pop();
        int depth = stencilLayerStack.size();
        // exit is the value the popped layer wrote. Closing the second of two layers gives depth 1
        // and exit 2.
        int exit = depth + 1;

        // 刷新待处理的渲染数据，避免影响模板内容
        flushAll.run();

        if (useDepthTest) {
            RenderSystem.disableDepthTest(); // off as on entry, so pixels under drawn depth are decremented too
        }

        // 禁用颜色和深度写入
        RenderSystem.colorMask(false, false, false, false);
        RenderSystem.depthMask(false);

        // 重新绘制正在退出的子裁剪范围，只允许 exit 值通过，
        // 并用 DECR 将其恢复为父层模板值。
        RenderSystem.stencilMask(0xFF);
        // The shape must cover the same pixels as when it was pushed. Only pixels at exit are
        // decremented back to the parent value.
        RenderSystem.stencilFunc(GL11.GL_EQUAL, exit, 0xFF);
        RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_DECR);
        layer.shapeDrawer.run();

        // 刷新模板写入数据
        flushAll.run();

        // 恢复颜色和深度写入
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);

        // After the last layer the write mask goes back to 0xFF, because glClear on the stencil
        // buffer honours that mask. The next first-level enable relies on this clear.
        if (depth == 0) {
            GL11.glDisable(GL11.GL_STENCIL_TEST); // 禁用模板测试
            RenderSystem.stencilMask(0xFF);
        } else {
            // 恢复父层模板测试，并关闭写入，避免关闭阶段引入额外模板状态。
            RenderSystem.stencilFunc(GL11.GL_EQUAL, depth, 0xFF);
            RenderSystem.stencilMask(0x00); // 禁止继续写入模板值
        }

        if (useDepthTest) {
            RenderSystem.enableDepthTest(); // 恢复深度测试
        }
    }
}
