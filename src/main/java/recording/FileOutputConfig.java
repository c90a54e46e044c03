/*
 * Output configuration that targets a file, keeping the file inside a nested Settings object.
 */
package recording;

import java.io.File;

public class FileOutputConfig {

    public final Settings settings;

    public FileOutputConfig(File file) {
        this.settings = new Settings(file);
    }

    public static class Settings {

        public final File file;

        public Settings(File file) {
            this.file = file;
        }
    }
}
