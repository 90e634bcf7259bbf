// Stand-in for Minecraft's DimensionDataStorage (not the real game): SavedData as NBT files in a data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Loading here applies none of the game's upgrades for data saved under older versions.
 */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) { this.dataFolder = dataFolder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) return (T) existing;
        T data = null;
        Path file = dataFolder.resolve(name + ".dat");
        if (Files.exists(file)) {
            try {
                CompoundTag root = NbtIo.readCompressed(file);
                data = factory.deserializer().apply(root.getCompound("data"), HolderLookup.Provider.EMPTY);
            } catch (IOException | RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(DimensionDataStorage.class).error("Could not load saved data {}", file, e);
            }
        }
        if (data == null) data = factory.constructor().get();
        cache.put(name, data);
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        if (cache.containsKey(name) || Files.exists(dataFolder.resolve(name + ".dat"))) return computeIfAbsent(factory, name);
        return null;
    }

    /** Writes every dirty entry to <folder>/<name>.dat. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.put("data", e.getValue().save(new CompoundTag(), HolderLookup.Provider.EMPTY));
            // A fixed number is written, whereas the game writes its current data version.
            root.putInt("DataVersion", 3955);
            try {
                NbtIo.writeCompressed(root, dataFolder.resolve(e.getKey() + ".dat"));
                e.getValue().setDirty(false);
            } catch (IOException ex) {
                org.slf4j.LoggerFactory.getLogger(DimensionDataStorage.class).error("Could not save data {}", e.getKey(), ex);
            }
        }
    }

    public Path folder() { return dataFolder; }
}
