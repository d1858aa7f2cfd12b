// Stand-in for NeoForge's net.neoforged.fml.ModList, written for this project:
// the mods that the [[mods]] sections of each META-INF/neoforge.mods.toml on the class path declare.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static ModList instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream input = url.openStream()) {
                    String section = "";

                    for (String line : new String(input.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        String[] parts = line.trim().split("=", 2);
                        // A header counts only if the line starts with a bracket, and modId values
                        // only lose double quotes, so this reads less TOML than NeoForge's loader
                        // does.
                        section = line.startsWith("[") ? line.trim() : section;

                        if (parts.length == 2 && parts[0].trim().equals("modId") && section.equals("[[mods]]")) {
                            String modId = parts[1].trim().replace("\"", "");
                            mods.put(modId, new ModContainer());
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static ModList get() {
        if (instance == null) {
            instance = new ModList();
        }

        return instance;
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
