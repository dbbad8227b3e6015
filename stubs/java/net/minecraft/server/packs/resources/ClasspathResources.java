// Stand-in helper (no Minecraft counterpart): the data/ and assets/ files on the class path, which the
// stand-in reads in place of resource and data packs.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public final class ClasspathResources {
    private static final Map<String, Map<String, List<URL>>> INDEX = new LinkedHashMap<>();

    private ClasspathResources() {}

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClasspathResources.class.getClassLoader();
    }

    // The stand-in's own data (the game's and NeoForge's) is built under this folder, so that a file the mod
    // ships at the same path (a c: tag it adds to) does not overwrite it; its copies come first, as the
    // game's packs sit under the mod's.
    private static final String STAND_IN = "stand-in/";

    // Every copy of one file on the class path (e.g. "data/minecraft/tags/block/logs.json"), in class path order.
    public static List<URL> all(String path) {
        List<URL> out = find(STAND_IN + path);
        for (URL u : find(path)) if (!out.contains(u)) out.add(u);
        return out;
    }

    private static List<URL> find(String path) {
        try {
            List<URL> out = new ArrayList<>();
            Enumeration<URL> e = loader().getResources(path);
            while (e.hasMoreElements()) {
                URL u = e.nextElement();
                if (!out.contains(u)) out.add(u);
            }
            return out;
        } catch (IOException ex) {
            return new ArrayList<>();
        }
    }

    // Files root/<namespace>/<dir>/<name><suffix> (root: "data" or "assets"), by id namespace:name.
    public static Map<ResourceLocation, List<URL>> list(String root, String dir, String suffix) {
        Map<ResourceLocation, List<URL>> out = new TreeMap<>();
        index(root).forEach((rel, urls) -> {
            String[] parts = rel.split("/", 3);
            if (parts.length < 3 || !rel.endsWith(suffix)) return;
            String prefix = dir.isEmpty() ? "" : dir + "/";
            if (!parts[2].startsWith(prefix)) return;
            String name = parts[2].substring(prefix.length(), parts[2].length() - suffix.length());
            ResourceLocation id = ResourceLocation.tryBuild(parts[1], name);
            if (id != null) out.computeIfAbsent(id, k -> new ArrayList<>()).addAll(urls);
        });
        return out;
    }

    public static JsonElement readJson(URL url) {
        try (Reader r = new InputStreamReader(open(url), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new UncheckedIOException("Couldn't read " + url, e);
        }
    }

    public static InputStream open(URL url) throws IOException {
        var c = url.openConnection();
        c.setUseCaches(false);
        return c.getInputStream();
    }

    private static synchronized Map<String, List<URL>> index(String root) {
        return INDEX.computeIfAbsent(root, r -> {
            Map<String, List<URL>> files = new TreeMap<>();
            for (URL base : all(r)) {
                String prefix = base.toString().endsWith(STAND_IN + r) || base.toString().endsWith(STAND_IN + r + "/") ? STAND_IN : "";
                try {
                    if ("file".equals(base.getProtocol())) {
                        Path dir = Path.of(URI.create(base.toString()));
                        Path top = dir.getParent();
                        try (Stream<Path> s = Files.walk(dir)) {
                            s.filter(Files::isRegularFile).forEach(p -> {
                                String rel = top.relativize(p).toString().replace('\\', '/');
                                try {
                                    files.computeIfAbsent(rel, k -> new ArrayList<>()).add(p.toUri().toURL());
                                } catch (IOException e) {
                                    throw new UncheckedIOException(e);
                                }
                            });
                        }
                    } else if ("jar".equals(base.getProtocol())) {
                        JarURLConnection c = (JarURLConnection) base.openConnection();
                        c.setUseCaches(false);
                        String jarUrl = c.getJarFileURL().toString();
                        try (JarFile jar = c.getJarFile()) {
                            for (JarEntry e : Collections.list(jar.entries())) {
                                if (e.isDirectory() || !e.getName().startsWith(prefix + r + "/")) continue;
                                files.computeIfAbsent(e.getName().substring(prefix.length()), k -> new ArrayList<>())
                                        .add(new URL("jar:" + jarUrl + "!/" + e.getName()));
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // an unreadable class path entry holds no data
                }
            }
            return files;
        });
    }
}
