/*
 * Reads the first geometry of a parsed .geo.json and builds a CubeUvSpec for each cube with a
 * per-face uv object or a fractional box uv. It rewrites those cubes' uv fields in the same
 * JsonObject, so the stock parser sees only integer box UV. Plain and rotated cubes are counted
 * separately within each bone, so a spec's slot matches where UvSpecApplier looks for the baked
 * cube. Texture size comes from the geometry description and defaults to 16x16. hasCustom tells
 * the caller whether the JSON was changed.
 */
package syvinia.minecraft.mod.morecobble.uv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

/**
 * 解析 {@code .geo.json}，提取每个 cube 的 UV 描述（per-face 矩形或 box-UV 小数偏移）。
 *
 * <p>计数器每 bone、每种类型独立，与 {@code %name%N} 的编号对应。返回 {@link Result}：specs + 解析到的
 * texture 尺寸（像素→归一化用这个）。
 */
final class UvSpecReader {
    private UvSpecReader() {
    }

    record Result(List<CubeUvSpec> specs, float textureWidth, float textureHeight) {
        boolean hasCustom() { return !specs.isEmpty(); }
    }

    static Result read(JsonObject root) {
        List<CubeUvSpec> specs = new ArrayList<>();
        // texture 尺寸取首个 geometry 的 description，缺省 16
        float textureWidth = 16f;
        float textureHeight = 16f;
        JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
        // With no geometry array, an empty result with the default 16x16 size is returned, and the
        // factory uses the original text.
        if (geometries == null || geometries.isEmpty()) return new Result(specs, textureWidth, textureHeight);
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        JsonObject description = geometry.getAsJsonObject("description");
        if (description != null) {
            if (description.has("texture_width"))
                textureWidth = description.get("texture_width").getAsFloat();
            if (description.has("texture_height"))
                textureHeight = description.get("texture_height").getAsFloat();
        }
        JsonArray bones = geometry.getAsJsonArray("bones");
        if (bones == null) return new Result(specs, textureWidth, textureHeight);

        for (JsonElement boneElement : bones) {
            JsonObject bone = boneElement.getAsJsonObject();
            // Bones lacking a name or a cubes array produce no specs and are left untouched.
            if (!bone.has("name") || !bone.has("cubes")) continue;
            String boneName = bone.get("name").getAsString();
            readBone(boneName, bone.getAsJsonArray("cubes"), specs);
        }
        return new Result(specs, textureWidth, textureHeight);
    }

    private static void readBone(String boneName, JsonArray cubes, List<CubeUvSpec> specs) {
        int plainIndex = 0;
        int rotatedIndex = 0;
        for (JsonElement cubeElement : cubes) {
            JsonObject cube = cubeElement.getAsJsonObject();
            // Any cube with a rotation key counts as rotated, whatever its value. That decides
            // both its counter and how the applier will look it up.
            boolean rotated = cube.has("rotation");
            boolean mirrored = cube.has("mirror") && cube.get("mirror").getAsBoolean();
            // The slot is read before the counter advances, and every cube of its kind advances
            // it, not just ones with custom UV. For example, cubes plain, rotated, plain get slots
            // 0, 0, 1.
            int slot = rotated ? rotatedIndex : plainIndex;
            JsonElement uvElement = cube.get("uv");
            // per-face：记录 spec 并把 uv 字段换成占位；box-UV 含小数：记录小数部分并把 uv 字段取整
            if (uvElement != null && uvElement.isJsonObject()) {
                Map<Direction, float[]> perFace = readPerFace(uvElement.getAsJsonObject());
                // A per-face block with no usable face adds no spec and keeps its original uv
                // field.
                if (!perFace.isEmpty()) {
                    specs.add(CubeUvSpec.perFace(boneName, rotated, slot, mirrored, perFace));
                    // 占位 [0,0]，实际 UV 烤后再写
                    cube.add("uv", intPair(0, 0));
                }
            } else if (uvElement != null && uvElement.isJsonArray() && uvElement.getAsJsonArray().size() >= 2) {
                JsonArray uv = uvElement.getAsJsonArray();
                double rawU = uv.get(0).getAsDouble();
                double rawV = uv.get(1).getAsDouble();
                // Worked example: rawU 3.5 gives u 3 and fraction 0.5. rawU -0.25 floors to -1,
                // giving fraction 0.75. Whole-number pairs add no spec and leave the JSON
                // unchanged.
                int u = (int) Math.floor(rawU);
                int v = (int) Math.floor(rawV);
                if (rawU != u || rawV != v) {
                    specs.add(CubeUvSpec.boxFrac(boneName, rotated, slot, mirrored,
                        (float) (rawU - u), (float) (rawV - v)));
                    // uv 字段改为整数部分，小数部分烤后再平移
                    cube.add("uv", intPair(u, v));
                }
            }
            // The counter advances for every cube of this kind, whether or not it produced a spec.
            if (rotated) rotatedIndex++;
            else plainIndex++;
        }
    }

    /**
     * 读 per-face 像素 UV 块（各方向 {@code uv} + {@code uv_size}），每面展开成
     * {@code [x0,y0,x1,y1]}（x0,y0 为起点，加 {@code uv_size} 得 x1,y1）。
     * 缺 uv 的面跳过；全部缺失时返回空 Map。
     */
    private static Map<Direction, float[]> readPerFace(JsonObject uvBlock) {
        Map<Direction, float[]> result = new EnumMap<>(Direction.class);
        for (Map.Entry<String, JsonElement> entry : uvBlock.entrySet()) {
            Direction direction = faceDirection(entry.getKey());
            if (direction == null || !entry.getValue().isJsonObject()) continue;
            JsonObject faceObject = entry.getValue().getAsJsonObject();
            float[] uvStart = readVec2(faceObject.get("uv"));
            if (uvStart == null) continue;
            float[] uvSize = readVec2(faceObject.get("uv_size"));
            // With uv_size missing, the rectangle collapses to its start point, so all vertices of
            // that face sample the same pixel.
            if (uvSize == null) uvSize = new float[]{0, 0};  // 缺 uv_size 时按 0 处理
            result.put(direction, new float[]{uvStart[0], uvStart[1], uvStart[0] + uvSize[0], uvStart[1] + uvSize[1]});
        }
        return result;
    }

    /** Bedrock geo per-face 键名 → 烤后模型里对应面的 {@link Direction}（东西互换、上下互换）。 */
    private static Direction faceDirection(String geoFaceKey) {
        // Unknown keys return null, and readPerFace skips them.
        return switch (geoFaceKey) {
            case "north" -> Direction.NORTH;
            case "south" -> Direction.SOUTH;
            case "east" -> Direction.WEST;
            case "west" -> Direction.EAST;
            case "up" -> Direction.DOWN;
            case "down" -> Direction.UP;
            default -> null;
        };
    }

    private static float[] readVec2(JsonElement element) {
        if (element == null || !element.isJsonArray()) return null;
        JsonArray array = element.getAsJsonArray();
        if (array.size() < 2) return null;
        // Only the first two elements are read, and extra ones are ignored.
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat()};
    }

    /**
     * Built from ints so the stock parser reads whole-number UV values.
     */
    private static JsonArray intPair(int a, int b) {
        JsonArray array = new JsonArray();
        array.add(a);
        array.add(b);
        return array;
    }
}
