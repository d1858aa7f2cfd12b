/*
 * Builds a NeoForge config spec with one "core" section holding an enabled switch (default true)
 * and a server name string (default "Outback Servers"). The static block sets each field once, and
 * SPEC is built last, after pop closes the section.
 */
package com.zaltafen.outbackcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class OutbackCoreConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.ConfigValue<String> SERVER_NAME;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("core");

        ENABLED = builder
                .comment("Enable Outback Core.")
                .define("enabled", true);

        SERVER_NAME = builder
                .comment("Name of the server.")
                .define("server_name", "Outback Servers");

        builder.pop();

        SPEC = builder.build();
    }

    private OutbackCoreConfig() {
    }
}
