/*
 * Loads the rounded_rect and circle shaders, both with the POSITION_TEX vertex format, when the
 * client registers shaders, and hands each one to a static field on ModernDrawDevice through the
 * registration callback. Each shader has its own try block, so an IOException on one is logged and
 * the other still registers. A shader that fails to load leaves its field unchanged.
 */
package com.github.zenbetro.qtcraft_api.client;

import com.github.zenbetro.qtcraft_api.QtCraftAPI;
import com.github.zenbetro.qtcraft_api.client.painter.ModernDrawDevice;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@EventBusSubscriber(modid = QtCraftAPI.MODID, value = Dist.CLIENT)
public class ClientShaderRegistration {

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // The name resolves in this mod's namespace, and the vertex format must match the
            // attributes the shader definition declares.
            ShaderInstance shader = new ShaderInstance(
                    event.getResourceProvider(),
                    QtCraftAPI.asResource("rounded_rect"),
                    DefaultVertexFormat.POSITION_TEX);
            event.registerShader(shader, s -> ModernDrawDevice.roundedRectShader = s);
        } catch (IOException e) {
            QtCraftAPI.LOGGER.error("Failed to load rounded_rect shader", e);
        }

        try {
            ShaderInstance shader = new ShaderInstance(
                    event.getResourceProvider(),
                    QtCraftAPI.asResource("circle"),
                    DefaultVertexFormat.POSITION_TEX);
            event.registerShader(shader, s -> ModernDrawDevice.circleShader = s);
        } catch (IOException e) {
            QtCraftAPI.LOGGER.error("Failed to load circle shader", e);
        }
    }
}
