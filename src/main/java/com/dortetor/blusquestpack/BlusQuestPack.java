/*
 * Declares the mod's entry class, its id and a shared logger; the constructor takes the mod event
 * bus and container but registers nothing.
 */
package com.dortetor.blusquestpack;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(BlusQuestPack.MODID)
public class BlusQuestPack {

    public static final String MODID = "blus_quest_pack";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BlusQuestPack(IEventBus modEventBus, ModContainer modContainer) {}
}
