// Stand-in for NeoForge's loader: finds, creates, registers and starts the mods on the classpath.
package net.neoforged.fml;

import java.lang.invoke.MethodHandleProxies;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.*;
import java.net.URI;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.*;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandInLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLoader.class);

    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        Dist dist = args[0].equals("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        FMLPaths.gameDir = Path.of(option(options, "--gameDir", ""));
        IEventBus gameBus = BusBuilder.builder().build();
        Map<String, ModContainer> mods = new LinkedHashMap<>();
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystems.newFileSystem(uri, Map.of());
            }
            Path toml = Path.of(uri);
            Path root = toml.getParent().getParent();
            Pattern.compile("modId\\s*=\\s*\"(.+?)\"").matcher(Files.readString(toml)).results()
                    .forEach(id -> mods.put(id.group(1), new ModContainer(id.group(1))));
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                }
            }
        }

        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mods.containsKey(mod.value()) && List.of(mod.dist()).contains(dist)) {
                ModContainer container = mods.get(mod.value());
                // Only the first declared constructor is tried, and every parameter except
                // IEventBus receives the container. NeoForge would also hand over a Dist to a
                // constructor that asks for one.
                Constructor<?> constructor = type.getDeclaredConstructors()[0];
                constructor.newInstance(Stream.of(constructor.getParameterTypes())
                        .map(parameter -> parameter == IEventBus.class ? container.eventBus : container).toArray());
                LOGGER.info("Created {} for mod {}", type.getName(), mod.value());
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && mods.containsKey(subscriber.modid()) && List.of(subscriber.value()).contains(dist)) {
                for (Method method : type.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                        Class<? extends Event> event = method.getParameterTypes()[0].asSubclass(Event.class);
                        method.setAccessible(true);
                        // Mod lifecycle events go on the mod's own bus, the others on the game bus.
                        IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? mods.get(subscriber.modid()).eventBus : gameBus;
                        bus.addListener(event, MethodHandleProxies.asInterfaceInstance(Consumer.class, MethodHandles.lookup().unreflect(method)));
                    }
                }
                LOGGER.info("Registered {} for mod {}", type.getName(), subscriber.modid());
            }
        }

        if (dist == Dist.CLIENT) {
            new Minecraft(new User(option(options, "--username", "Player")));
            // Only client setup is posted. NeoForge also posts the construction and common setup
            // events to each mod bus.
            mods.values().forEach(mod -> mod.eventBus.post(new FMLClientSetupEvent()));
            // What the Config button of the Mods screen opens for each mod.
            for (ModContainer mod : mods.values()) {
                IConfigScreenFactory factory = (IConfigScreenFactory) mod.extensions.get(IConfigScreenFactory.class);
                if (factory != null) {
                    // Each factory is called once at start-up, whereas NeoForge calls it only when
                    // the Config button is pressed.
                    LOGGER.info("Opened {} for mod {}", factory.createScreen(mod, new Screen()).getClass().getSimpleName(), mod.modId);
                }
            }
        }
        // A client's integrated server starts here too.
        gameBus.post(new ServerStartingEvent());
    }

    private static String option(List<String> options, String name, String fallback) {
        int index = options.indexOf(name);
        return index < 0 ? fallback : options.get(index + 1);
    }
}
