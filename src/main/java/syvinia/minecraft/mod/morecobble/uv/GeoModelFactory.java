/*
 * Turns a .geo.json resource into a baked Cobblemon Bone, named by the resource namespace plus the
 * file name without its path and last extension. The text is parsed once, and UvSpecReader
 * collects per-face and fractional UV specs while editing that same JSON object. Either the edited
 * JSON or the untouched text is fed to TexturedModel.from. The result is baked, and UvSpecApplier
 * then patches the baked cubes. A parse failure or any exception is logged and yields null.
 */
package syvinia.minecraft.mod.morecobble.uv;

import com.cobblemon.mod.common.client.render.models.blockbench.TexturedModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

import kotlin.Pair;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;

/**
 * {@code .geo.json} 的 varying 工厂：读入文档、去掉路径与后缀得到模型名、用 {@code TexturedModel.from} 解析。
 *
 * <p>解析前读取 {@code uv}；有 per-face 或小数 UV 时改写文档再解析，烤好后再把 UV 写回 cube，否则照常。
 */
final class GeoModelFactory implements BiFunction<ResourceLocation, Resource, Pair<ResourceLocation, Bone>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().create();

    @Override
    public Pair<ResourceLocation, Bone> apply(ResourceLocation identifier, Resource resource) {
        try (InputStream inputStream = resource.open()) {
            String entityModelContent = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
            ResourceLocation resolvedName = ResourceLocation.fromNamespaceAndPath(
                identifier.getNamespace(), nameWithoutExtension(identifier.getPath()));

            // 只解析一次；有自定义 UV 就用改写后的 JSON，否则原样
            JsonObject root = JsonParser.parseString(entityModelContent).getAsJsonObject();
            UvSpecReader.Result result = UvSpecReader.read(root);
            // UvSpecReader edits root in place, so the edited tree is re-serialised only when
            // specs exist. Otherwise the original text is used as-is.
            String feedContent = result.hasCustom() ? GSON.toJson(root) : entityModelContent;
            TexturedModel texturedModel = TexturedModel.Companion.from(feedContent);
            if (texturedModel == null) {
                LOGGER.warn("[Morecobble] Failed to parse model {} (ignore if not a Cobblemon model)", identifier);
                return null;
            }
            // The bake builds vertex UVs from the placeholder or integer uv fields. The applier
            // must run after this step, or its values would be overwritten.
            ModelPart modelPart = texturedModel.create().bakeRoot();
            // bakeRoot 后再改写烤好的顶点 UV
            if (result.hasCustom()) {
                UvSpecApplier.apply(modelPart, result.specs(), result.textureWidth(), result.textureHeight());
            }
            // The cast assumes the baked ModelPart is also a Bone.
            return new Pair<>(resolvedName, (Bone) modelPart);
        } catch (Exception exception) {
            // Any exception, including malformed JSON or a failed cast, is treated like a parse
            // failure and yields null.
            LOGGER.error("[Morecobble] per-face UV factory failed for {}", identifier, exception);
            return null;
        }
    }

    /**
     * Strips everything up to the last slash, then everything from the last dot. For example,
     * "a/b/c.json" gives "c", and a name with no dot is returned whole.
     */
    private static String nameWithoutExtension(String path) {
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(0, dot) : name;
    }
}
