// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec, written for this project.
// The mod reads its settings from its own files, so a spec here only has to be built.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    private ModConfigSpec() {
    }

    public static class Builder {
        public Builder push(String path) {
            return this;
        }

        public Builder pop() {
            return this;
        }

        public Builder comment(String comment) {
            return this;
        }

        /**
         * Arguments are dropped; NeoForge's define records the path and default.
         */
        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue();
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return new ConfigValue<>();
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return new DoubleValue();
        }

        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }

    public static class ConfigValue<T> {
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }
}
