// Stand-in for FML's ModContainer.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    final String modId;
    final IEventBus eventBus = BusBuilder.builder().build();
    final Map<Class<?>, Object> extensions = new HashMap<>();

    ModContainer(String modId) {
        this.modId = modId;
    }

    /**
     * Accepts any type, whereas NeoForge limits the key to IExtensionPoint types.
     */
    public <T> void registerExtensionPoint(Class<T> type, T extension) {
        extensions.put(type, extension);
    }
}
