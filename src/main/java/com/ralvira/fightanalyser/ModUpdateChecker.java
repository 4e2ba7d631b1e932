package com.ralvira.fightanalyser;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Looks up the newest published version once, off the game thread. The list comes from the
 * fightanalyser.updateUrl setting, newest first, each entry with its version_number.
 */
@Environment(EnvType.CLIENT)
public class ModUpdateChecker {

    private static final String DEFAULT_URL =
            "https://mods.example/v2/project/" + RalviRaFightAnalyser.MOD_ID + "/version";

    public static void checkAsync() {
        Thread thread = new Thread(ModUpdateChecker::check, "FightAnalyser update check");
        thread.setDaemon(true);
        thread.start();
    }

    private static void check() {
        String url = System.getProperty("fightanalyser.updateUrl", DEFAULT_URL);
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            String latest;
            try (Reader r = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                latest = JsonParser.parseReader(r).getAsJsonArray().get(0).getAsJsonObject()
                        .get("version_number").getAsString();
            }
            String installed = stripV(FightHudScreen.VERSION);
            if (compareVersions(stripV(latest), installed) > 0) {
                RalviRaFightAnalyser.LOGGER.info("A newer version is out: {} (installed {})", stripV(latest), installed);
            } else {
                RalviRaFightAnalyser.LOGGER.info("Up to date ({})", installed);
            }
        } catch (Exception e) {
            // No network or a bad answer: one warning, and the game goes on.
            RalviRaFightAnalyser.LOGGER.warn("Update check failed: {}", e.toString());
        }
    }

    private static String stripV(String version) {
        return version.startsWith("v") ? version.substring(1) : version;
    }

    // Compares the numbers in each version in turn, so 1.10.0 is newer than 1.9.2.
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }
}
