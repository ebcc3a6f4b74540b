/*
 * Instance wrappers over the java.io.File existence, construction and length calls.
 */
package unnamed;

import java.io.File;

class FileOps {
    public boolean exists(File file) {
        return file.exists();
    }

    public File toFile(String string) {
        return new File(string);
    }

    public long length(File file) {
        return file.length();
    }
}
