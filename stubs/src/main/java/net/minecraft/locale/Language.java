// Stand-in for Minecraft's Language: en_us translations read from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Language instance;
    private final Map<String, String> entries;

    public Language(Map<String, String> entries) { this.entries = entries; }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(loadClasspathLang());
        return instance;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    // Finds lang files below the classpath roots that hold META-INF or assets (enough for the mod's resources).
    private static Map<String, String> loadClasspathLang() {
        Map<String, String> map = new HashMap<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) continue;
                java.io.File[] namespaces = new java.io.File(root.toURI()).listFiles();
                if (namespaces == null) continue;
                for (java.io.File ns : namespaces) {
                    java.io.File f = new java.io.File(ns, "lang/en_us.json");
                    if (!f.isFile()) continue;
                    try (InputStream in = new java.io.FileInputStream(f)) {
                        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        obj.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Any exception ends the scan silently and keeps the entries read so far, whereas
        // Minecraft's default loader logs an error for a file it cannot read.
        return map;
    }
}
