// Stand-in of Minecraft's MultiBufferSource: one buffer per render type. Drawing a batch sets up
// the render type's state, records what was drawn with the blend in force, and clears the state.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        /** One drawn batch: its render type, its vertices, the blend and the shader uniforms its state set. */
        public record Batch(RenderType renderType, List<BufferBuilder.Vertex> vertices, String blend,
                            Map<String, float[]> uniforms) {}

        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return pending.computeIfAbsent(renderType, k -> new BufferBuilder());
        }

        public void endBatch() {
            pending.forEach((renderType, builder) -> {
                if (builder.vertices().isEmpty()) return;
                RenderSystem.setShader(() -> null);
                renderType.setupRenderState();
                Map<String, float[]> uniforms = new LinkedHashMap<>();
                ShaderInstance shader = RenderSystem.getShader();
                if (shader != null) shader.getUniforms().forEach((name, uniform) -> uniforms.put(name, uniform.values()));
                drawn.add(new Batch(renderType, builder.vertices(), RenderSystem.blendState(), uniforms));
                renderType.clearRenderState();
            });
            pending.clear();
        }

        /** The batches drawn so far, in order. */
        public List<Batch> drawn() {
            return drawn;
        }
    }
}
