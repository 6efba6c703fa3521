// Stand-in of Cobblemon's PosableModel: a root bone drawn into the given buffer, and the buffer
// source of the current draw.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;

public class PosableModel {
    private final Bone rootPart;
    private MultiBufferSource bufferProvider;

    public PosableModel(Bone rootPart) {
        this.rootPart = rootPart;
    }

    public Bone getRootPart() { return rootPart; }
    public MultiBufferSource getBufferProvider() { return bufferProvider; }
    public void setBufferProvider(MultiBufferSource bufferProvider) { this.bufferProvider = bufferProvider; }

    public void render(RenderContext context, PoseStack stack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        rootPart.render(context, stack, buffer, packedLight, packedOverlay, color);
    }
}
