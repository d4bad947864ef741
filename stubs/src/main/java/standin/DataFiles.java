// Stand-in for Minecraft's resource manager (data side): host plumbing that finds the data-pack
// JSON files on the classpath, for loot tables and tags.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads {@code data/<namespace>/<folder>/<path>.json} from every classpath root (directories and
 * jars on {@code java.class.path}, plus the roots the class loader reports for {@code data}) and
 * maps {@code <namespace>:<path>} to the parsed JSON. When two roots hold the same id, the first
 * root in classpath order wins. Results are cached per folder: the classpath does not change.
 */
public final class DataFiles {
    private static final Map<String, Map<ResourceLocation, JsonElement>> CACHE = new ConcurrentHashMap<>();

    private DataFiles() {
    }

    /** Every JSON file under {@code data/<namespace>/<folder>/}, e.g. folder "loot_table" or "tags/item". */
    public static Map<ResourceLocation, JsonElement> load(String folder) {
        return load("data", folder);
    }

    /** The same for another top folder, e.g. "assets" with "lang". */
    public static Map<ResourceLocation, JsonElement> load(String top, String folder) {
        // Each folder is scanned only once per process and then served from the cache, so, unlike
        // the game's resource manager, a reload never picks up changed files.
        return CACHE.computeIfAbsent(top + "/" + folder, ignored -> scan(top, folder));
    }

    private static Map<ResourceLocation, JsonElement> scan(String top, String folder) {
        Map<ResourceLocation, JsonElement> found = new LinkedHashMap<>();
        for (Path root : roots(top)) {
            if (Files.isDirectory(root)) {
                scanDirectory(root, top, folder, found);
            } else if (Files.isRegularFile(root)) {
                scanJar(root, top, folder, found);
            }
        }
        return Collections.unmodifiableMap(found);
    }

    /** Classpath roots: directories and jars, each once. */
    private static Set<Path> roots(String top) {
        Set<Path> roots = new LinkedHashSet<>();
        String classPath = System.getProperty("java.class.path", "");
        for (String entry : classPath.split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(normalise(Path.of(entry)));
            }
        }
        try {
            Enumeration<URL> urls = DataFiles.class.getClassLoader().getResources(top);
            while (urls.hasMoreElements()) {
                Path root = rootOf(urls.nextElement());
                if (root != null) {
                    roots.add(normalise(root));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not list classpath data roots", e);
        }
        return roots;
    }

    /** The directory or jar that holds the {@code data} folder named by the URL. */
    private static Path rootOf(URL url) throws IOException {
        try {
            if ("file".equals(url.getProtocol())) {
                return Path.of(url.toURI()).getParent();
            }
            if ("jar".equals(url.getProtocol())
                    && url.openConnection() instanceof JarURLConnection jar
                    && "file".equals(jar.getJarFileURL().getProtocol())) {
                return Path.of(jar.getJarFileURL().toURI());
            }
        } catch (URISyntaxException e) {
            throw new IOException("Bad classpath URL " + url, e);
        }
        return null;
    }

    private static Path normalise(Path path) {
        Path absolute = path.toAbsolutePath().normalize();
        try {
            return Files.exists(absolute) ? absolute.toRealPath() : absolute;
        } catch (IOException e) {
            return absolute;
        }
    }

    private static void scanDirectory(Path root, String top, String folder, Map<ResourceLocation, JsonElement> found) {
        Path data = root.resolve(top);
        if (!Files.isDirectory(data)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(data)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not walk " + data, e);
        }
        for (Path file : files) {
            String name = top + "/" + data.relativize(file).toString().replace(File.separatorChar, '/');
            ResourceLocation id = idOf(name, top, folder);
            // Only the first root's file is kept for each id, and tag files are not merged. The
            // game lets higher-priority packs override lower ones and combines tag files of the
            // same id across packs.
            if (id != null && !found.containsKey(id)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    found.put(id, parse(reader, file.toString()));
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not read " + file, e);
                }
            }
        }
    }

    private static void scanJar(Path jar, String top, String folder, Map<ResourceLocation, JsonElement> found) {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            List<ZipEntry> entries = new ArrayList<>();
            zip.stream().filter(e -> !e.isDirectory() && e.getName().startsWith(top + "/")).forEach(entries::add);
            for (ZipEntry entry : entries) {
                ResourceLocation id = idOf(entry.getName(), top, folder);
                if (id != null && !found.containsKey(id)) {
                    try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                        found.put(id, parse(reader, jar + "!/" + entry.getName()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + jar, e);
        }
    }

    /** {@code data/<ns>/<folder>/<path>.json} -> {@code <ns>:<path>}, or null for any other file. */
    private static ResourceLocation idOf(String name, String top, String folder) {
        String rest = name.substring(top.length() + 1);
        int slash = rest.indexOf('/');
        if (slash <= 0 || !rest.endsWith(".json")) {
            return null;
        }
        String namespace = rest.substring(0, slash);
        String inNamespace = rest.substring(slash + 1);
        String prefix = folder + "/";
        if (!inNamespace.startsWith(prefix) || inNamespace.length() <= prefix.length() + ".json".length()) {
            return null;
        }
        String path = inNamespace.substring(prefix.length(), inNamespace.length() - ".json".length());
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    private static JsonElement parse(Reader reader, String source) {
        try {
            return JsonParser.parseReader(reader);
        } catch (JsonParseException e) {
            // A malformed file stops the whole scan with an exception. The game instead logs the
            // bad file and skips it.
            throw new IllegalStateException("Bad JSON in " + source, e);
        }
    }
}
