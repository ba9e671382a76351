/*
 * Copies quest files named in a text manifest inside the jar into the config folder when the
 * server is starting. onServerStarting resolves the target directory and passes it to
 * installBundledFiles. installBundledFiles reads the entries through readManifest, then copies
 * each matching classpath resource under the bundled prefix, unless the destination already
 * exists. Errors are logged per file or per run instead of being thrown, so startup carries on.
 */
package com.dortetor.blusquestpack;

import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

/**
 * Installs the jar-bundled FTB Quests files into {@code <config>/ftbquests/quests/}
 * on server startup.
 *
 * <p>Non-destructive, per file: if a file already exists at the target path it is
 * never overwritten. Delete the file (or the whole {@code quests} folder) to make this
 * mod reinstall it on next launch.
 *
 * <p>The list of files to install is read from {@code bundled_quests_manifest.txt}
 * in the jar root.
 */
@EventBusSubscriber(modid = BlusQuestPack.MODID)
public final class QuestInstaller {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Looked up on the class loader, so the name is relative to the classpath root and has no
     * leading slash.
     */
    private static final String MANIFEST_RESOURCE = "bundled_quests_manifest.txt";
    /**
     * Each manifest entry is appended to this prefix, so an entry x/y.snbt is read from
     * bundled_quests/x/y.snbt.
     */
    private static final String BUNDLED_PREFIX = "bundled_quests/";
    /**
     * Resolved against the config directory, and each manifest entry is then resolved against the
     * result to give its destination.
     */
    private static final String TARGET_RELATIVE = "ftbquests/quests";

    private QuestInstaller() {}

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        try {
            Path configDir = FMLPaths.CONFIGDIR.get();
            Path targetDir = configDir.resolve(TARGET_RELATIVE);
            installBundledFiles(targetDir);
        } catch (Exception e) {
            // Never let a quest-install hiccup prevent the server from starting.
            LOGGER.error("Blu's Quest Pack: failed to install bundled quest files", e);
        }
    }

    private static void installBundledFiles(Path targetDir) throws IOException {
        List<String> relativePaths = readManifest();
        // readManifest returns an empty list both when the manifest is absent and when it holds
        // only blank lines, so both cases end here.
        if (relativePaths.isEmpty()) {
            LOGGER.warn(
                "Blu's Quest Pack: manifest was empty or missing — nothing to install. "
                + "This usually means the mod jar was built without the bundled quest resources."
            );
            return;
        }

        int installed = 0;
        int skipped = 0;

        for (String relative : relativePaths) {
            Path dest = targetDir.resolve(relative);

            // An existing destination counts as skipped even when its content differs from the
            // bundled copy.
            if (Files.exists(dest)) {
                skipped++;
                continue;
            }

            String resourcePath = BUNDLED_PREFIX + relative;
            try (InputStream in = QuestInstaller.class.getClassLoader()
                    .getResourceAsStream(resourcePath)) {
                if (in == null) {
                    LOGGER.warn(
                        "Blu's Quest Pack: manifest listed '{}' but it wasn't found "
                        + "bundled in the jar — skipping",
                        relative
                    );
                    continue;
                }
                // Creates any missing parent folders for nested entries; folders that already
                // exist are left as they are.
                Files.createDirectories(dest.getParent());
                // Files.copy with no options throws FileAlreadyExistsException if the file
                // appeared after the exists check; that is caught below, logged, and not counted
                // as installed or skipped.
                Files.copy(in, dest);
                installed++;
            } catch (IOException e) {
                LOGGER.error("Blu's Quest Pack: failed to install bundled file '{}'", relative, e);
            }
        }

        LOGGER.info(
            "Blu's Quest Pack: installed {} quest file(s), {} already present and left untouched",
            installed, skipped
        );
    }

    private static List<String> readManifest() {
        List<String> lines = new ArrayList<>();
        try (InputStream in = QuestInstaller.class.getClassLoader()
                .getResourceAsStream(MANIFEST_RESOURCE)) {
            if (in == null) {
                return lines;
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Surrounding whitespace is stripped and blank lines are dropped, so a line "
                    // a.snbt " becomes the entry "a.snbt".
                    line = line.trim();
                    if (!line.isEmpty()) {
                        lines.add(line);
                    }
                }
            }
        } catch (IOException e) {
            // The lines gathered before the error are still returned, so a manifest that fails
            // partway installs its earlier entries.
            LOGGER.error("Blu's Quest Pack: failed to read bundled quest manifest", e);
        }
        return lines;
    }
}
