// Stand-in of Minecraft's ShaderInstance: it loads shaders/core/<path>.json and the vertex and
// fragment programs that json names, and holds the uniforms the json declares. Nothing is compiled.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();

    private final String name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        JsonObject json;
        try (InputStream in = provider.open(core(location.getNamespace(), location.getPath(), ".json"))) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + name, e);
        }
        for (String program : new String[]{"vertex", "fragment"}) {
            ResourceLocation id = ResourceLocation.parse(json.get(program).getAsString());
            try (InputStream in = provider.open(core(id.getNamespace(), id.getPath(), program.equals("vertex") ? ".vsh" : ".fsh"))) {
                in.readAllBytes();
            }
        }
        // A json with no uniforms array fails here, and uniform values, samplers and blend are not
        // read. Minecraft treats the array as optional, applies the listed values and wraps any
        // load failure in an exception that names the shader file.
        for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject uniform = element.getAsJsonObject();
            String uniformName = uniform.get("name").getAsString();
            uniforms.put(uniformName, new Uniform(uniform.get("type").getAsString(), uniform.get("count").getAsInt()));
        }
    }

    private static ResourceLocation core(String namespace, String path, String extension) {
        return ResourceLocation.fromNamespaceAndPath(namespace, "shaders/core/" + path + extension);
    }

    public String getName() { return name; }

    /** The declared uniform, or null. */
    public Uniform getUniform(String name) { return uniforms.get(name); }

    /** The declared uniform, or a dummy that ignores what is set. */
    public AbstractUniform safeGetUniform(String name) {
        Uniform uniform = uniforms.get(name);
        return uniform != null ? uniform : DUMMY_UNIFORM;
    }

    /** The declared uniforms, by name. */
    public Map<String, Uniform> getUniforms() { return uniforms; }
}
