package com.ellelia.jtest.common.basic.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * File and stream helpers.
 */
public final class IOUtil
{
  private static final int _BUFFER_SIZE = 8192;

  private IOUtil()
  {
  }

  /**
   * Deletes the file or the whole directory tree. A path that does not exist is left alone.
   */
  public static void delete(Path path) throws IOException
  {
    if (path == null || !Files.exists(path)) {
      return;
    }
    Files.walkFileTree(path, new SimpleFileVisitor<Path>() {

      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
      {
        Files.delete(file);
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
      {
        if (exc != null) {
          throw exc;
        }
        Files.delete(dir);
        return FileVisitResult.CONTINUE;
      }
    });
  }

  /**
   * Creates the directory and its missing parents.
   *
   * @return the same path
   */
  public static Path mkdirs(Path path) throws IOException
  {
    return Files.createDirectories(path);
  }

  /**
   * Reads the whole stream as text. A null or unknown encoding falls back to the platform default.
   * The stream is not closed.
   */
  public static String read(InputStream input, String sEncoding) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[_BUFFER_SIZE];
    int iRead;
    while ((iRead = input.read(buffer)) != -1) {
      out.write(buffer, 0, iRead);
    }
    Charset charset = Charset.defaultCharset();
    if (sEncoding != null && Charset.isSupported(sEncoding)) {
      charset = Charset.forName(sEncoding);
    }
    return new String(out.toByteArray(), charset);
  }
}
