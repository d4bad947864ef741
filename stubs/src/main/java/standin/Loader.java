// Stand-in host plumbing: the mod loader. Constructs every @Mod class with the mod bus, registers
// @EventBusSubscriber classes and posts the registration events, once per JVM as in the game.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Loader {
    /** Where mod classes are looked for: the maker's packages. */
    private static final String MOD_PACKAGES = "com/altarel";
    private static IEventBus modBus;
    private static List<Class<?>> classes;
    private static boolean clientLoaded;

    private Loader() {
    }

    /** Loads every mod once; with client, also the client side (its subscribers and screens). */
    public static synchronized void load(boolean client) {
        if (modBus == null) {
            modBus = BusBuilder.builder().build();
            ensureInitialized(NeoForgeRegistries.class);
            // Only classes under com/altarel are looked at. NeoForge instead finds mod classes
            // through each mod file's metadata and annotation scan.
            classes = scan();
            Modpack.register(modBus);
            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(Mod.class)) construct(type);
            }
            registerSubscribers(Dist.DEDICATED_SERVER);
            List<ResourceKey<?>> keys = new ArrayList<>(BuiltInRegistries.REGISTRIES.keySet());
            for (ResourceKey<?> key : keys) {
                @SuppressWarnings("unchecked") ResourceKey<? extends Registry<?>> registryKey = (ResourceKey<? extends Registry<?>>) key;
                modBus.post(new RegisterEvent(registryKey, BuiltInRegistries.REGISTRIES.get(key)));
            }
            modBus.post(new RegisterCapabilitiesEvent());
            modBus.post(new RegisterPayloadHandlersEvent());
        }
        if (client && !clientLoaded) {
            clientLoaded = true;
            registerSubscribers(Dist.CLIENT);
            modBus.post(new RegisterMenuScreensEvent());
        }
    }

    /** Creates the host's own registries before any mod looks for them. */
    private static void ensureInitialized(Class<?> type) {
        try {
            MethodHandles.lookup().ensureInitialized(type);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void construct(Class<?> type) {
        try {
            // Only a public constructor taking exactly an IEventBus, or a public no-argument one,
            // is used. NeoForge also lets a mod constructor take its ModContainer and Dist.
            for (Constructor<?> constructor : type.getConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == IEventBus.class) {
                    constructor.newInstance(modBus);
                    return;
                }
            }
            type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + type.getName(), e);
        }
    }

    /**
     * With DEDICATED_SERVER: every subscriber that runs on a server (both sides by default); with
     * CLIENT: the client-only ones, added when a client runs.
     */
    private static void registerSubscribers(Dist dist) {
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null) continue;
            boolean onServer = List.of(subscriber.value()).contains(Dist.DEDICATED_SERVER);
            // A subscriber limited to DEDICATED_SERVER is registered here even when a client
            // loads. On a client, the game registers only subscribers whose sides include CLIENT.
            if (onServer == (dist == Dist.DEDICATED_SERVER)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
    }

    /** Every class under the mod packages on the classpath (directories and jars), in name order. */
    private static List<Class<?>> scan() {
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(Loader.class.getClassLoader().getResources(MOD_PACKAGES))) {
                if ("file".equals(url.getProtocol())) {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> walk = Files.walk(root)) {
                        walk.filter(path -> path.toString().endsWith(".class"))
                                .forEach(path -> names.add(MOD_PACKAGES + "/" + root.relativize(path).toString().replace('\\', '/')));
                    }
                } else if (url.openConnection() instanceof JarURLConnection jar) {
                    jar.getJarFile().stream().map(entry -> entry.getName())
                            .filter(name -> name.startsWith(MOD_PACKAGES + "/") && name.endsWith(".class")).forEach(names::add);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> found = new ArrayList<>();
        names.stream().distinct().sorted(Comparator.naturalOrder()).forEach(name -> {
            try {
                found.add(Class.forName(name.substring(0, name.length() - ".class".length()).replace('/', '.'), false, Loader.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return found;
    }
}
