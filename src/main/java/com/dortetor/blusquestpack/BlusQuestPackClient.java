package com.dortetor.blusquestpack;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = BlusQuestPack.MODID, dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = BlusQuestPack.MODID, value = Dist.CLIENT)
public class BlusQuestPackClient {
    public BlusQuestPackClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * Picked up by the class-level EventBusSubscriber because it is static and annotated.
     */
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        BlusQuestPack.LOGGER.info("HELLO FROM CLIENT SETUP");
        // getUser() reads the local account, which exists only on a client; this class is
        // restricted to Dist.CLIENT, so the call never runs on a dedicated server.
        BlusQuestPack.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
    }
}
