/*
 * Keeps a client-side list of FightRecord entries, newest first, and stores it as pretty-printed
 * JSON in the loader's config directory. The single shared instance loads the file when it is
 * created. add, delete and deleteAll each rewrite the whole file after changing the list.
 * getFights returns the live list.
 */
package com.ralvira.fightanalyser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class FightHistory {

    private static FightHistory INSTANCE;
    public static FightHistory get() {
        if (INSTANCE == null) INSTANCE = new FightHistory();
        return INSTANCE;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The file is named fightanalyser_history.json and is resolved once, when the class loads.
     */
    private static final Path SAVE_PATH = FabricLoader.getInstance()
            .getConfigDir().resolve("fightanalyser_history.json");

    private static final int MAX_FIGHTS = 50;
    private final List<FightRecord> fights = new ArrayList<>();

    private FightHistory() { load(); }

    // Newest fight first; the oldest is dropped once the cap is exceeded
    public void add(FightRecord record) {
        fights.add(0, record);
        // Example: adding a 51st record removes the entry at index 50, which is the oldest.
        if (fights.size() > MAX_FIGHTS) fights.remove(fights.size() - 1);
        save();
    }

    /**
     * Changes made through this list are not written to disk until the next add, delete or
     * deleteAll.
     */
    public List<FightRecord> getFights() { return fights; }
    public int size() { return fights.size(); }
    /**
     * Returns null instead of throwing when the index is out of range.
     */
    public FightRecord get(int index) {
        if (index < 0 || index >= fights.size()) return null;
        return fights.get(index);
    }

    /**
     * An out-of-range index changes nothing and does not trigger a save.
     */
    public void delete(int index) {
        if (index < 0 || index >= fights.size()) return;
        fights.remove(index);
        save();
    }

    public void deleteAll() { fights.clear(); save(); }

    /**
     * A failed write is only printed, and the in-memory list keeps the change.
     */
    private void save() {
        try (Writer w = new FileWriter(SAVE_PATH.toFile())) {
            GSON.toJson(fights, w);
        } catch (IOException e) {
            System.err.println("[FightAnalyser] Failed to save history: " + e.getMessage());
        }
    }

    private void load() {
        File f = SAVE_PATH.toFile();
        // When there is no file yet, history starts empty.
        if (!f.exists()) return;
        try (Reader r = new FileReader(f)) {
            Type listType = new TypeToken<List<FightRecord>>(){}.getType();
            List<FightRecord> loaded = GSON.fromJson(r, listType);
            // A null result from Gson is skipped, so the list stays empty.
            if (loaded != null) fights.addAll(loaded);
        } catch (IOException | JsonParseException e) {
            // A malformed or half-written file also leaves history empty.
            System.err.println("[FightAnalyser] Failed to load history: " + e.getMessage());
        }
    }
}
