/*
 * Builds a NeoForge config spec with an "economy" section holding the starting money in dollars,
 * default 1000.0, limited by the spec to 0 through one trillion. SPEC is built after pop closes
 * the section.
 */
package com.zaltafen.outbackcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class OutbackEconomyConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue STARTING_MONEY;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("economy");

        STARTING_MONEY = builder
                .comment("Amount of money a player receives the first time they join.")
                .defineInRange("starting_money", 1000.0, 0.0, 1_000_000_000_000.0);

        builder.pop();

        SPEC = builder.build();
    }

    private OutbackEconomyConfig() {
    }
}
