/*
 * Builds a NeoForge config spec with a "permissions" section holding two switches, both on by
 * default: one turns on the permission system and one allows wildcard nodes. The values are
 * defined between push and pop so their keys sit under that section, and SPEC is built only after
 * the section closes.
 */
package com.zaltafen.outbackcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class OutbackPermissionsConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue WILDCARDS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("permissions");

        ENABLED = builder
                .comment("Enable the Outback Core permission system.")
                .define("enabled", true);

        WILDCARDS = builder
                .comment("Allow wildcard permissions such as outbackcore.admin.* and *.")
                .define("wildcards", true);

        builder.pop();

        SPEC = builder.build();
    }

    private OutbackPermissionsConfig() {
    }
}
