package net.valnenia.client.gui;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Native file pickers for loading and saving portable {@code .json} profiles,
 * done with tinyfd on a throwaway thread so the game keeps running while the
 * dialog is open. Picked files are handed over as absolute {@link Path}s on the
 * game thread; all file work happens wherever the caller puts it.
 */
@Environment(EnvType.CLIENT) final class FileDialogs {

    private static final Logger LOGGER = LoggerFactory.getLogger("Vanta");

    private static final String PATTERN = "*.json";
    private static final String DESCRIPTION = "Vanta profile (*.json)";

    /** True while a dialog is showing; we allow one at a time. */
    private static volatile boolean open;
    /** Where the next dialog starts — wherever the user last picked a file. */
    private static volatile Path lastFolder;

    private FileDialogs() {}

    static boolean busy() { return open; }

    /** Choose a profile to load. */
    static void openProfile(String title, Consumer<Path> picked) {
        show(stack -> TinyFileDialogs.tinyfd_openFileDialog(title, startIn(null), filters(stack), DESCRIPTION, false),
                picked);
    }

    /** Choose where to save a profile; {@code defaultName} becomes the suggested file name. */
    static void saveProfile(String title, String defaultName, Consumer<Path> picked) {
        show(stack -> TinyFileDialogs.tinyfd_saveFileDialog(title, startIn(defaultName), filters(stack), DESCRIPTION),
                picked);
    }

    private static PointerBuffer filters(MemoryStack stack) {
        // This is stack memory, valid only while the frame pushed in show is open, which covers
        // the dialog call. flip() leaves exactly one pattern for tinyfd.
        return stack.mallocPointer(1).put(stack.UTF8(PATTERN)).flip();
    }

    /** The folder to open the dialog in: the last one used, else Downloads, else home. */
    private static String startIn(String defaultName) {
        Path folder = lastFolder;
        // A remembered folder that no longer exists falls back to the default.
        if (folder == null || !Files.isDirectory(folder)) folder = defaultFolder();
        // A trailing separator opens the directory; an absolute file path opens that file.
        return defaultName == null ? folder + File.separator : folder.resolve(defaultName).toString();
    }

    private static Path defaultFolder() {
        try {
            Path home = Path.of(System.getProperty("user.home", "."));
            Path downloads = home.resolve("Downloads");
            return Files.isDirectory(downloads) ? downloads : home;
        } catch (InvalidPathException e) {
            // If user.home is not a usable path, the absolute working directory is used instead.
            return Path.of(".").toAbsolutePath();
        }
    }

    private static void show(Function<MemoryStack, String> dialog, Consumer<Path> picked) {
        // Only one dialog at a time. A request made while one is showing is dropped, and its
        // callback never runs.
        if (open) return;
        open = true;
        Thread thread = new Thread(() -> {
            String result = null;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                result = dialog.apply(stack);
            } catch (Throwable t) {
                LOGGER.warn("[Vanta] File dialog failed", t);
            } finally {
                // Cleared on success and failure alike, before the result is looked at, so a
                // rejected path never blocks the next dialog.
                open = false;
            }
            // A cancelled or failed dialog hands nothing over, and the callback is skipped.
            if (result == null || result.isBlank()) return;
            Path path;
            try {
                path = Path.of(result).toAbsolutePath();
            } catch (InvalidPathException e) {
                return;
            }
            // A root path has no parent, so the last folder stays as it was.
            if (path.getParent() != null) lastFolder = path.getParent();
            class_310.method_1551().execute(() -> picked.accept(path));
        }, "Vanta file dialog");
        // Daemon, so a dialog still open at exit never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }
}
