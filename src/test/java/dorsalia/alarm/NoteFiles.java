package dorsalia.alarm;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The tests' reads and writes of the app's files, by path under its files directory. */
final class NoteFiles {

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    static void write(String name, String text) throws Exception {
        // The subfolder is created first, since Files.write fails when the parent directory is
        // missing.
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), text.getBytes());
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()));
    }
}
