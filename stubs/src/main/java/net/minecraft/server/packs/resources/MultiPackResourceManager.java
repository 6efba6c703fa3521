// Stand-in of Minecraft's MultiPackResourceManager: resources of the resource-pack folders (first)
// and of the class path, under assets/<namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class MultiPackResourceManager implements ResourceManager {
    private final List<Path> packs;

    public MultiPackResourceManager(List<Path> packs) {
        this.packs = packs;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        String name = "assets/" + location.getNamespace() + "/" + location.getPath();
        for (Path pack : packs) {
            Path file = pack.resolve(name);
            if (Files.isRegularFile(file)) return Optional.of(new Resource(url(file)));
        }
        URL url = ClassLoader.getSystemResource(name);
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        // Entries are ordered by their "ns:path" text, whereas Minecraft's map orders by path
        // first, then namespace.
        Map<ResourceLocation, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path pack : packs) {
            Path assets = pack.resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try (Stream<Path> files = Files.walk(assets)) {
                files.filter(Files::isRegularFile).filter(file -> assets.relativize(file).getNameCount() > 1).forEach(file -> {
                    Path relative = assets.relativize(file);
                    String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                    // A file whose name is not a valid location throws here and ends the whole
                    // listing; Minecraft's folder packs log such a file and skip it.
                    ResourceLocation location = ResourceLocation.fromNamespaceAndPath(relative.getName(0).toString(), path);
                    if (path.startsWith(folder + "/") && filter.test(location)) {
                        found.putIfAbsent(location, new Resource(url(file)));
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    private static URL url(Path file) {
        try {
            return file.toUri().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
