// Stand-in of Minecraft's ResourceProvider.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);

    default InputStream open(ResourceLocation location) throws IOException {
        Resource resource = getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
        return resource.open();
    }
}
