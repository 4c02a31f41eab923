/*
 * Keeps string values as files in one directory, one file per key named by the key itself, so
 * entries outlive the object.
 */
package com.ellelia.jtest.util.diskcache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class DiskCache {
    private String cacheDir;

    public DiskCache(String cacheDir) throws IOException {
        this.cacheDir = cacheDir;
        // Also creates missing parent directories, and does nothing if the directory already
        // exists.
        Files.createDirectories(Paths.get(this.cacheDir));
    }

    public void put(String key, String data) throws IOException {
        Path filePath = getPathForKey(key);
        // CREATE with TRUNCATE_EXISTING makes put overwrite any older value. The bytes use the
        // platform default charset, as get does.
        Files.write(filePath, data.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    public String get(String key) throws IOException {
        Path filePath = getPathForKey(key);
        return new String(Files.readAllBytes(filePath));
    }

    public boolean contains(String key) {
        Path filePath = getPathForKey(key);
        return Files.exists(filePath);
    }

    public void remove(String key) throws IOException {
        Path filePath = getPathForKey(key);
        Files.deleteIfExists(filePath);
    }

    private Path getPathForKey(String key) {
        return Paths.get(cacheDir, key);
    }
}
