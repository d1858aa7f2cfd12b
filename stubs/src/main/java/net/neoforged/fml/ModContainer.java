// Stand-in for NeoForge's net.neoforged.fml.ModContainer, written for this project: a mod and its config specs by file name.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final Map<String, ModConfigSpec> configs = new LinkedHashMap<>();

    /**
     * Ignores the type; NeoForge's keeps it with the config.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.put(fileName, spec);
    }

    public Map<String, ModConfigSpec> getConfigs() {
        return configs;
    }
}
