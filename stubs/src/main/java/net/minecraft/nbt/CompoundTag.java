// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written for this project: named values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Tag value) {
        values.put(key, value);
    }

    public void putByte(String key, byte value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    // The type id is Minecraft's (10 for compounds); every list here holds compounds.
    public ListTag getList(String key, int type) {
        // The type is ignored here; Minecraft gives an empty list when the element type differs.
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public byte getByte(String key) {
        return values.get(key) instanceof Byte value ? value : 0;
    }

    public int getInt(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }
}
