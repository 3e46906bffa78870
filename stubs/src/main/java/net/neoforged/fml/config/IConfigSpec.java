// Stand-in for FML's IConfigSpec: what a mod registers as a config (ModConfigSpec).
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    // Host: read the file (writing defaults or corrections back) and mark the spec loaded.
    void load(Path file);

    boolean isLoaded();
}
