// Stand-in of Cobblemon's Pokémon renderers: a Pokémon's model drawn in the world (at the entity,
// relative to the camera, turned upright) and in a GUI (scaled, with no entity).
package com.cobblemon.mod.common.client.render.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class PokemonRenderer {
    public static final int NO_OVERLAY = 10 << 16;
    public static final int GUI_LIGHT = 0x00F000F0;
    /** How much a GUI portrait scales the model. */
    public static final float GUI_SCALE = 24F;

    private PokemonRenderer() {}

    public static void render(PokemonEntity entity, PoseStack stack, MultiBufferSource buffer, int packedLight) {
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        stack.pushPose();
        stack.translate((float) (entity.position().x - camera.x), (float) (entity.position().y - camera.y),
                (float) (entity.position().z - camera.z));
        // The baked model frame has y pointing down, as Minecraft's entity renderers expect.
        stack.scale(-1F, -1F, 1F);
        RenderContext context = new RenderContext();
        context.put(RenderContext.Companion.getENTITY(), entity);
        context.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.WORLD);
        draw(entity.getPokemon(), entity.getDelegate(), context, stack, buffer, packedLight);
        stack.popPose();
    }

    /** A GUI portrait of a Pokémon, drawn with the given floating state. */
    public static void drawProfilePokemon(Pokemon pokemon, FloatingState state, GuiGraphics graphics) {
        PoseStack stack = graphics.pose();
        stack.pushPose();
        stack.scale(GUI_SCALE, GUI_SCALE, -GUI_SCALE);
        RenderContext context = new RenderContext();
        context.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.GUI);
        draw(pokemon, state, context, stack, graphics.bufferSource(), GUI_LIGHT);
        stack.popPose();
    }

    private static void draw(Pokemon pokemon, PosableState state, RenderContext context, PoseStack stack,
                             MultiBufferSource buffer, int packedLight) {
        ResourceLocation species = pokemon.getSpecies().getResourceIdentifier();
        PosableModel model = VaryingModelRepository.INSTANCE.getPoser(species, state);
        ResourceLocation texture = VaryingModelRepository.INSTANCE.getTexture(species, state);
        if (model == null || texture == null) return;
        context.put(RenderContext.Companion.getSPECIES(), species);
        context.put(RenderContext.Companion.getTEXTURE(), texture);
        context.put(RenderContext.Companion.getPOSABLE_STATE(), state);
        model.setBufferProvider(buffer);
        model.render(context, stack, buffer.getBuffer(RenderType.entityCutout(texture)), packedLight, NO_OVERLAY, -1);
    }
}
