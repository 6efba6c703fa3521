// Stand-in of Cobblemon's TexturedModel: a Bedrock .geo.json (its first geometry), baked into a
// ModelPart tree. The baked frame has x and y turned around from Bedrock's, so Bedrock east/west and
// up/down become WEST/EAST and DOWN/UP. Each bone is a part under its parent (or under the root),
// placed at its pivot; its unrotated cubes are its own cubes, in file order; each rotated cube sits
// alone in a child part "%<bone>%<n>" placed and turned at the cube's pivot.
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class TexturedModel {
    public static final Companion Companion = new Companion();

    private record CubeSpec(float[] origin, float[] size, float[] uv, float[] rotation, float[] pivot, boolean mirror) {}

    private record BoneSpec(String name, String parent, float[] pivot, float[] rotation, List<CubeSpec> cubes) {}

    private final float textureWidth;
    private final float textureHeight;
    private final List<BoneSpec> bones;

    private TexturedModel(float textureWidth, float textureHeight, List<BoneSpec> bones) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.bones = bones;
    }

    public LayerDefinition create() {
        return new LayerDefinition(this::bake);
    }

    private ModelPart bake() {
        Map<String, ModelPart> rootChildren = new LinkedHashMap<>();
        Map<String, Map<String, ModelPart>> childrenByBone = new LinkedHashMap<>();
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        Map<String, float[]> pivots = new LinkedHashMap<>();
        for (BoneSpec bone : bones) pivots.put(bone.name(), bone.pivot());
        for (BoneSpec bone : bones) {
            Map<String, ModelPart> children = new LinkedHashMap<>();
            List<ModelPart.Cube> cubes = new ArrayList<>();
            ModelPart part = new ModelPart(cubes, children);
            place(part, bone.pivot(), bone.parent() == null ? new float[3] : pivots.get(bone.parent()), bone.rotation());
            int rotated = 0;
            for (CubeSpec cube : bone.cubes()) {
                if (cube.rotation() == null) {
                    cubes.add(bakeCube(cube, bone.pivot()));
                    continue;
                }
                float[] pivot = cube.pivot() != null ? cube.pivot() : new float[]{
                        cube.origin()[0] + cube.size()[0] / 2, cube.origin()[1] + cube.size()[1] / 2, cube.origin()[2] + cube.size()[2] / 2};
                ModelPart holder = new ModelPart(List.of(bakeCube(cube, pivot)), new LinkedHashMap<>());
                place(holder, pivot, bone.pivot(), cube.rotation());
                children.put("%" + bone.name() + "%" + rotated++, holder);
            }
            parts.put(bone.name(), part);
            childrenByBone.put(bone.name(), children);
        }
        for (BoneSpec bone : bones) {
            Map<String, ModelPart> parent = bone.parent() == null ? rootChildren : childrenByBone.get(bone.parent());
            if (parent == null) throw new IllegalStateException("Bone " + bone.name() + " has unknown parent " + bone.parent());
            parent.put(bone.name(), parts.get(bone.name()));
        }
        return new ModelPart(new ArrayList<>(), rootChildren);
    }

    /** Offsets a part by its pivot relative to its parent's pivot, and turns it, in the baked frame. */
    private static void place(ModelPart part, float[] pivot, float[] parentPivot, float[] rotation) {
        part.x = -(pivot[0] - parentPivot[0]);
        part.y = -(pivot[1] - parentPivot[1]);
        part.z = pivot[2] - parentPivot[2];
        if (rotation != null) {
            part.xRot = (float) -Math.toRadians(rotation[0]);
            part.yRot = (float) -Math.toRadians(rotation[1]);
            part.zRot = (float) Math.toRadians(rotation[2]);
        }
    }

    private ModelPart.Cube bakeCube(CubeSpec cube, float[] pivot) {
        float[] o = cube.origin(), s = cube.size();
        return new ModelPart.Cube(cube.uv()[0], cube.uv()[1], -(o[0] + s[0] - pivot[0]), -(o[1] + s[1] - pivot[1]), o[2] - pivot[2],
                s[0], s[1], s[2], cube.mirror(), textureWidth, textureHeight);
    }

    public static final class Companion {
        private Companion() {}

        /** The model of a .geo.json text, or null when the text is not one. */
        public TexturedModel from(String json) {
            try {
                JsonObject geometry = JsonParser.parseString(json).getAsJsonObject()
                        .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
                JsonObject description = geometry.getAsJsonObject("description");
                List<BoneSpec> bones = new ArrayList<>();
                for (JsonElement element : geometry.getAsJsonArray("bones")) {
                    JsonObject bone = element.getAsJsonObject();
                    List<CubeSpec> cubes = new ArrayList<>();
                    if (bone.has("cubes")) {
                        for (JsonElement cubeElement : bone.getAsJsonArray("cubes")) {
                            JsonObject cube = cubeElement.getAsJsonObject();
                            cubes.add(new CubeSpec(floats(cube, "origin", 3), floats(cube, "size", 3), floats(cube, "uv", 2),
                                    cube.has("rotation") ? floats(cube, "rotation", 3) : null,
                                    cube.has("pivot") ? floats(cube, "pivot", 3) : null,
                                    cube.has("mirror") && cube.get("mirror").getAsBoolean()));
                        }
                    }
                    bones.add(new BoneSpec(bone.get("name").getAsString(),
                            bone.has("parent") ? bone.get("parent").getAsString() : null,
                            bone.has("pivot") ? floats(bone, "pivot", 3) : new float[3],
                            bone.has("rotation") ? floats(bone, "rotation", 3) : null, cubes));
                }
                return new TexturedModel(description.get("texture_width").getAsFloat(),
                        description.get("texture_height").getAsFloat(), bones);
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static float[] floats(JsonObject object, String key, int count) {
            JsonArray array = object.getAsJsonArray(key);
            float[] values = new float[count];
            for (int i = 0; i < count; i++) values[i] = array.get(i).getAsFloat();
            return values;
        }
    }
}
