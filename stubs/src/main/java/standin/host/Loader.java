// Stand-in for FML's mod loading (not the real loader): finds @Mod classes, builds their buses, constructs them.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import standin.host.client.ClientHost;

public final class Loader {
    private static final byte[] MOD_DESC = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUB_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);
    private static final List<String> SKIP_JARS = List.of("gson", "netty", "slf4j", "bus-", "lwjgl", "joml", "asm",
            "log4j", "typetools", "junit", "opentest4j", "apiguardian", "surefire", "vyvern-stubs", "stubs");

    /** A loaded mod: its id, instance and mod bus. */
    public record LoadedMod(String id, Object instance, IEventBus bus) {}

    private static final Map<String, LoadedMod> MODS = new LinkedHashMap<>();

    private Loader() {}

    public static Map<String, LoadedMod> mods() { return MODS; }

    public static List<IEventBus> modBuses() { return MODS.values().stream().map(LoadedMod::bus).toList(); }

    /** Loads every mod on the classpath with a fresh game bus; returns the mod ids in load order. */
    public static List<String> load() {
        MODS.clear();
        Net.reset();
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        List<String> modClasses = new ArrayList<>();
        List<String> subscriberClasses = new ArrayList<>();
        scan(modClasses, subscriberClasses);

        // Two classes with the same id keep whichever was scanned last, where FML reports
        // duplicate mod ids as an error.
        Map<String, Class<?>> byId = new TreeMap<>();
        for (String cn : modClasses) {
            Class<?> c = load(cn);
            Mod m = c == null ? null : c.getAnnotation(Mod.class);
            if (m != null) byId.put(m.value(), c);
        }
        List<String> order = sortByDependencies(byId.keySet());
        Map<String, IEventBus> buses = new LinkedHashMap<>();
        for (String id : order) buses.put(id, BusBuilder.builder().build());

        // @EventBusSubscriber classes first, so listeners exist before any mod constructor posts.
        for (String cn : subscriberClasses) {
            Class<?> c = load(cn);
            EventBusSubscriber sub = c == null ? null : c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !List.of(sub.value()).contains(FMLEnvironment.dist)) continue;
            if (!hasSubscribeMethods(c)) continue;
            if (sub.bus() == EventBusSubscriber.Bus.MOD) {
                IEventBus bus = buses.get(sub.modid());
                if (bus == null) {
                    Host.out().println("[loader] no mod '" + sub.modid() + "' for mod-bus subscriber " + cn);
                    continue;
                }
                bus.register(c);
            } else {
                NeoForge.EVENT_BUS.register(c);
            }
        }
        for (String id : order) {
            Class<?> c = byId.get(id);
            IEventBus bus = buses.get(id);
            Object instance = construct(c, bus, new ModContainer(id, bus));
            MODS.put(id, new LoadedMod(id, instance, bus));
        }
        for (LoadedMod m : MODS.values()) m.bus().post(new RegisterPayloadHandlersEvent());
        ClientHost.postModBusEvents(modBuses());
        Host.pump();
        return List.copyOf(MODS.keySet());
    }

    private static boolean hasSubscribeMethods(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())) return true;
        }
        return false;
    }

    private static Object construct(Class<?> c, IEventBus bus, ModContainer container) {
        for (Constructor<?> k : c.getConstructors()) {
            Object[] args = new Object[k.getParameterCount()];
            boolean ok = true;
            Class<?>[] types = k.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) args[i] = bus;
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
                else ok = false;
            }
            if (!ok) continue;
            try {
                return k.newInstance(args);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                throw new IllegalStateException("could not construct mod " + container.getModId() + ": " + cause, cause);
            }
        }
        throw new IllegalStateException("mod " + c.getName() + " has no usable public constructor");
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, Loader.class.getClassLoader());
        } catch (ReflectiveOperationException | LinkageError e) {
            Host.out().println("[loader] could not load " + name + ": " + e);
            return null;
        }
    }

    // ---- load order from META-INF/neoforge.mods.toml dependencies ----

    private static List<String> sortByDependencies(Set<String> ids) {
        Map<String, Set<String>> deps = new LinkedHashMap<>();
        for (String id : ids) deps.put(id, new LinkedHashSet<>());
        Pattern block = Pattern.compile("\\[\\[dependencies\\.([A-Za-z0-9_]+)]]([^\\[]*)");
        Pattern modId = Pattern.compile("modId\\s*=\\s*\"([A-Za-z0-9_]+)\"");
        try {
            Enumeration<java.net.URL> urls = Loader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (urls.hasMoreElements()) {
                String toml;
                try (InputStream in = urls.nextElement().openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher m = block.matcher(toml);
                while (m.find()) {
                    Matcher d = modId.matcher(m.group(2));
                    // Every dependency block counts as load-after, whatever its type or ordering
                    // fields say, and ids that are not loaded are dropped, unlike FML, which
                    // honours ordering and fails on a missing required dependency.
                    if (d.find() && deps.containsKey(m.group(1)) && ids.contains(d.group(1))) deps.get(m.group(1)).add(d.group(1));
                }
            }
        } catch (IOException ignored) {
            // no toml: alphabetical order
        }
        List<String> out = new ArrayList<>();
        Set<String> visiting = new LinkedHashSet<>();
        for (String id : deps.keySet()) visit(id, deps, out, visiting);
        return out;
    }

    private static void visit(String id, Map<String, Set<String>> deps, List<String> out, Set<String> visiting) {
        // A dependency cycle is cut silently at the id already being visited, where FML's sort
        // reports a cycle as an error.
        if (out.contains(id) || !visiting.add(id)) return;
        for (String d : deps.get(id)) visit(d, deps, out, visiting);
        out.add(id);
    }

    // ---- classpath scan: class files whose bytes name @Mod / @EventBusSubscriber ----

    private static void scan(List<String> mods, List<String> subscribers) {
        java.util.Deque<Path> queue = new java.util.ArrayDeque<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            if (!entry.isBlank()) queue.add(Path.of(entry).toAbsolutePath().normalize());
        }
        queue.addAll(tomlRoots());
        Set<Path> seen = new LinkedHashSet<>();
        while (!queue.isEmpty()) {
            Path p = queue.poll();
            if (!seen.add(p) || !Files.exists(p)) continue;
            String fn = p.getFileName() == null ? "" : p.getFileName().toString();
            try {
                if (Files.isDirectory(p)) {
                    try (Stream<Path> files = Files.walk(p)) {
                        for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                            String rel = p.relativize(f).toString().replace(java.io.File.separatorChar, '/');
                            check(rel, Files.readAllBytes(f), mods, subscribers);
                        }
                    }
                } else if (fn.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(p.toFile())) {
                        // surefire and friends put the real class path in a manifest-only jar
                        java.util.jar.Manifest mf = jar.getManifest();
                        String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                        if (cp != null) {
                            for (String u : cp.trim().split("\\s+")) {
                                try {
                                    java.net.URI uri = p.toUri().resolve(u);
                                    if ("file".equals(uri.getScheme())) queue.add(Path.of(uri).toAbsolutePath().normalize());
                                } catch (RuntimeException ignored) {
                                    // not a usable entry
                                }
                            }
                        }
                        if (SKIP_JARS.stream().anyMatch(fn::startsWith)) continue;
                        for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                            JarEntry je = en.nextElement();
                            if (!je.getName().endsWith(".class") || je.getName().contains("module-info")) continue;
                            try (InputStream in = jar.getInputStream(je)) {
                                check(je.getName(), in.readAllBytes(), mods, subscribers);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Host.out().println("[loader] could not scan " + p + ": " + e);
            }
        }
    }

    /** Class-path roots that hold a META-INF/neoforge.mods.toml (whatever the class path looks like). */
    private static List<Path> tomlRoots() {
        List<Path> out = new ArrayList<>();
        try {
            Enumeration<java.net.URL> urls = Loader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (urls.hasMoreElements()) {
                java.net.URL u = urls.nextElement();
                String s = u.toString();
                if (s.startsWith("jar:file:")) {
                    out.add(Path.of(java.net.URI.create(s.substring(4, s.indexOf("!/")))));
                } else if (s.startsWith("file:")) {
                    out.add(Path.of(u.toURI()).getParent().getParent());
                }
            }
        } catch (IOException | java.net.URISyntaxException | RuntimeException ignored) {
            // fall back to the class path alone
        }
        return out;
    }

    private static void check(String path, byte[] bytes, List<String> mods, List<String> subscribers) {
        if (path.startsWith("standin/") || path.startsWith("net/minecraft/") || path.startsWith("net/neoforged/")) return;
        String cn = path.substring(0, path.length() - ".class".length()).replace('/', '.');
        // The match is on raw bytes, so any class whose constant pool holds the descriptor is
        // taken as a mod, with no check that a neoforge.mods.toml declares its id as FML expects.
        if (!mods.contains(cn) && contains(bytes, MOD_DESC)) mods.add(cn);
        if (!subscribers.contains(cn) && contains(bytes, SUB_DESC)) subscribers.add(cn);
    }

    private static boolean contains(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
