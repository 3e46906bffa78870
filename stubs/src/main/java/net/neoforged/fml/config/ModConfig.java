// Stand-in for FML's ModConfig: a registered config (type, spec, file name) of a mod.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;

public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    // Host: config/<file name> under the working directory.
    public Path getFullPath() { return Path.of("config").resolve(fileName); }

    /**
     * No SERVER type here, unlike NeoForge's ModConfig.Type.
     */
    public enum Type {
        COMMON, CLIENT;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }
}
