// Stand-in for Minecraft 1.21.1's ResourceManager: the files of one pack type, read from the class path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public interface ResourceManager extends ResourceProvider {
    Set<String> getNamespaces();

    List<Resource> getResourceStack(ResourceLocation location);

    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    // Stand-in: the manager over the class path's assets/ (client) or data/ (server) folder.
    static ResourceManager classpath(PackType type) {
        String root = type.getDirectory();
        return new ResourceManager() {
            private String file(ResourceLocation l) { return root + "/" + l.getNamespace() + "/" + l.getPath(); }

            @Override
            public Optional<Resource> getResource(ResourceLocation location) {
                List<URL> urls = ClasspathResources.all(file(location));
                // Every Resource here reports pack id classpath, where the game's gives the id of
                // the pack holding the file.
                return urls.isEmpty() ? Optional.empty() : Optional.of(new Resource("classpath", urls.getLast()));
            }

            @Override
            public List<Resource> getResourceStack(ResourceLocation location) {
                return ClasspathResources.all(file(location)).stream().map(u -> new Resource("classpath", u)).toList();
            }

            @Override
            public Set<String> getNamespaces() {
                Set<String> out = new TreeSet<>();
                ClasspathResources.list(root, "", "").keySet().forEach(l -> out.add(l.getNamespace()));
                return out;
            }

            @Override
            public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
                ClasspathResources.list(root, path, "").forEach((id, urls) -> {
                    ResourceLocation full = id.withPrefix(path + "/");
                    if (filter.test(full)) out.put(full, new Resource("classpath", urls.getLast()));
                });
                return out;
            }
        };
    }
}
