/*
 * Draws extra shimmer passes on top of a posed Cobblemon model. It exits early when possible, then
 * reads the entity, species and Pokémon UUID from the render context and asks ShimmerAPI for
 * matching effects. It then emits the model's geometry once for every band of every effect. With a
 * shader pack active, each band uses a fallback render type built from the body texture, with an
 * animated palette colour as the vertex colour. Otherwise it uses a band-specific render type with
 * white vertex colour. In that case ShimmerRenderType.setSurface is called before the band loop,
 * so the render types see the current GUI flag and scale.
 */
package syvinia.minecraft.mod.morecobble.shimmer;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;

import syvinia.minecraft.mod.morecobble.api.ShimmerAPI;
import syvinia.minecraft.mod.morecobble.api.ShimmerBand;
import syvinia.minecraft.mod.morecobble.api.ShimmerEffect;
import syvinia.minecraft.mod.morecobble.compat.PaletteAnim;
import syvinia.minecraft.mod.morecobble.compat.ShaderPackState;

/**
 * 为模型追加闪光渲染。
 *
 * <p>前置检查：
 * <ul>
 *   <li>{@link ShimmerAPI#isEmpty()} —— 没有任何 effect 时直接 return。</li>
 *   <li>{@link ShimmerRenderType#ready()} —— 无光影且 RenderType 未就绪时直接 return。</li>
 *   <li>实体可按 entity UUID 或 Pokémon UUID 匹配闪光。</li>
 * </ul>
 */
public final class ShimmerRenderer {
    /**
     * All four ARGB channels are 0xFF. Passed as the vertex colour in the non-shader path, where
     * no animated palette colour is computed.
     */
    private static final int WHITE = 0xFFFFFFFF;

    private ShimmerRenderer() {
    }

    /**
     * @param light 与调用方 pass 一致的 packed light
     * @param overlay 与调用方 pass 一致的 packed overlay
     */
    public static void render(
        PosableModel model,
        RenderContext context,
        PoseStack poseStack,
        int light,
        int overlay
    ) {
        // 零闪光时直接返回，不触碰 context / 不建 buffer
        if (ShimmerAPI.isEmpty()) return;
        // Read once so that the ready check, surface setup, render-type choice and vertex colour
        // all follow the same shader state for this call.
        boolean shaders = ShaderPackState.active();
        // 无光影：RenderType 未就绪直接跳过。光影包下走 fallback，不依赖该检查
        if (!shaders && !ShimmerRenderType.ready()) return;

        MultiBufferSource provider = model.getBufferProvider();
        // Without a buffer provider there is nothing to draw into, so no effects are looked up.
        if (provider == null) return;

        Entity entity = context.request(RenderContext.Companion.getENTITY());
        ResourceLocation species = context.request(RenderContext.Companion.getSPECIES());
        // The entity UUID stays null when the context carries no entity. The lookup below still
        // runs with species and Pokémon UUID.
        UUID entityUuid = entity != null ? entity.getUUID() : null;
        UUID pokemonUuid;
        // When no PokemonEntity is present, the Pokémon UUID is taken from the posable state, so
        // such renders can still match by Pokémon UUID.
        if (entity instanceof PokemonEntity pokemonEntity) {
            pokemonUuid = pokemonEntity.getPokemon().getUuid();
        } else {
            PosableState state = context.request(RenderContext.Companion.getPOSABLE_STATE());
            pokemonUuid = ShimmerGuiState.uuidFor(state);
        }
        List<ShimmerEffect> effects = ShimmerAPI.effectsFor(species, entityUuid, pokemonUuid);
        if (effects.isEmpty()) return;

        ResourceLocation bodyTexture = context.request(RenderContext.Companion.getTEXTURE());
        // Both render-type paths are built from the body texture, so a missing texture ends the
        // pass.
        if (bodyTexture == null) return;

        if (!shaders) {
            // 非 WORLD 渲染状态视为 GUI，并传入 poseStack 的缩放
            RenderContext.RenderState renderState = context.request(RenderContext.Companion.getRENDER_STATE());
            // A null render state counts as world rendering, so the surface gets gui=false and
            // scale 1.
            boolean gui = renderState != null && renderState != RenderContext.RenderState.WORLD;
            ShimmerRenderType.setSurface(gui, gui ? poseScale(poseStack) : 1f);
        }

        // 每个 effect 的每条 band 各绘制一次
        Bone root = model.getRootPart();
        for (ShimmerEffect effect : effects) {
            for (ShimmerBand band : effect.bands()) {
                // Chosen inside the loop because the non-shader render type depends on the band.
                // The fallback type depends only on the texture.
                RenderType renderType = shaders ? ShimmerRenderType.fallback(bodyTexture) : ShimmerRenderType.get(band, bodyTexture);
                // 光影包下用动画调色作为顶点色；否则顶点色为白色
                int modulate = shaders
                    ? PaletteAnim.animatedArgb(band.colors(), band.speed(), band.intensity(), band.hardEdge())
                    : WHITE;
                // A buffer is fetched for each band after its render type is known, so every band
                // is emitted into its own type's buffer.
                VertexConsumer vc = provider.getBuffer(renderType);
                ShimmerGeometry.emit(root, effect.scope(), context, poseStack, vc, light, overlay, modulate);
            }
        }
    }

    /**
     * pose 矩阵在 X 方向上的缩放长度（过小时返回 1）。
     */
    private static float poseScale(PoseStack poseStack) {
        // Transforming the unit X direction ignores translation, so the length is the pose's X
        // scale. For example, a pose uniformly scaled by 16 gives length 16. A near-zero length
        // falls back to 1 rather than passing a degenerate scale on.
        Vector3f w = poseStack.last().pose().transformDirection(new Vector3f(1f, 0f, 0f));
        float len = w.length();
        return len > 1.0e-4f ? len : 1f;
    }
}
