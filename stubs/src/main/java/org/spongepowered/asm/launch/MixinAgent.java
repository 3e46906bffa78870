// Replacement for Mixin's launcher: a Java agent that reads each mod's mixin configs and applies them as target classes load.
package org.spongepowered.asm.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.mixin.transformer.MixinApplier;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MixinAgent {
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*[\"'](.*)[\"']\\s*$");
    private static final MixinApplier APPLIER = new MixinApplier();
    private static final List<String> ERRORS = new CopyOnWriteArrayList<>();

    public static void premain(String args, Instrumentation inst) throws IOException {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            for (String config : mixinConfigs(toml)) {
                try {
                    loadConfig(loader, config);
                } catch (IOException | RuntimeException e) {
                    // A config that fails to load is only recorded and skipped, while Mixin stops
                    // the launch when a required config fails.
                    error("mixin config " + config + " from " + toml + ": " + e);
                }
            }
        }
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (className == null || redefined != null || !APPLIER.isTarget(className)) {
                    return null;
                }
                try {
                    return APPLIER.apply(className, bytes, classLoader);
                } catch (Throwable t) {
                    error("applying mixins to " + className + ": " + t);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    // the [[mixins]] config="..." entries of a neoforge.mods.toml
    static List<String> mixinConfigs(URL toml) throws IOException {
        List<String> configs = new ArrayList<>();
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        boolean inMixins = false;
        // Lines are matched one by one rather than parsed as TOML, so only a single-line config =
        // "..." inside a [[mixins]] table is found.
        for (String line : text.split("\\R")) {
            String t = line.trim();
            if (t.startsWith("[")) {
                inMixins = t.equals("[[mixins]]");
            } else if (inMixins) {
                Matcher m = CONFIG.matcher(t);
                if (m.matches()) {
                    configs.add(m.group(1));
                }
            }
        }
        return configs;
    }

    private static void loadConfig(ClassLoader loader, String config) throws IOException {
        JsonObject json;
        try (InputStream in = loader.getResourceAsStream(config)) {
            if (in == null) {
                throw new IOException("not found on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        String pkg = json.has("package") ? json.get("package").getAsString() : "";
        // The client and server lists are applied in every run, whereas Mixin applies each only on
        // its own side; other keys such as required or refmap are ignored.
        for (String list : List.of("mixins", "client", "server")) {
            if (!(json.get(list) instanceof JsonArray array)) {
                continue;
            }
            for (JsonElement e : array) {
                String name = (pkg.isEmpty() ? "" : pkg + ".") + e.getAsString();
                try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) {
                        error("mixin " + name + " (" + config + "): class file not found");
                        continue;
                    }
                    APPLIER.addMixin(in.readAllBytes());
                } catch (RuntimeException ex) {
                    error("mixin " + name + " (" + config + "): " + ex);
                }
            }
        }
    }

    private static void error(String message) {
        ERRORS.add(message);
        System.err.println("[MixinAgent] ERROR " + message);
    }

    // problems met reading configs or applying mixins (empty when all went well)
    public static List<String> errors() {
        return List.copyOf(ERRORS);
    }
}
