// Stand-in for the host's temporary file store: a local folder (system property "tempFileDir"); the url names the file.
package kd.bos.fileservice;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class TempFileStore {
    public static Path getFolder() {
        return Paths.get(System.getProperty("tempFileDir", System.getProperty("java.io.tmpdir")), "tempfile");
    }

    public static String save(String fileName, byte[] content) throws IOException {
        Path file = Files.createDirectories(getFolder()).resolve(fileName);
        Files.write(file, content);
        return file.toUri().toString();
    }
}
