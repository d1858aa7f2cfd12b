// Stand-in for Minecraft's net.minecraft.nbt.NbtIo, written for this project: a compound tag in a gzip file, in Java's own serial form.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (ObjectInputStream input = new ObjectInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            return (CompoundTag) input.readObject();
        } catch (ClassNotFoundException exception) {
            throw new IOException(exception);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (ObjectOutputStream output = new ObjectOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            output.writeObject(tag);
        }
    }
}
