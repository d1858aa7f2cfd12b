/*
 * Builds a NeoForge config spec with a "ranks" section holding an enabled switch (default true)
 * and the name of the rank given to new players (default "default"). The final fields are set once
 * in the static block, and SPEC is built last.
 */
package com.zaltafen.outbackcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class OutbackRanksConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_RANK;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("ranks");

        ENABLED = builder
                .comment("Enable the Outback Core rank system.")
                .define("enabled", true);

        DEFAULT_RANK = builder
                .comment("Rank automatically given to new players.")
                .define("default_rank", "default");

        builder.pop();

        SPEC = builder.build();
    }

    private OutbackRanksConfig() {
    }
}
