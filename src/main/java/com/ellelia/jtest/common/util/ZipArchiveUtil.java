package com.ellelia.jtest.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip archive helpers.
 */
public final class ZipArchiveUtil
{
  private ZipArchiveUtil()
  {
  }

  /**
   * Extracts every entry of the archive into the target folder, keeping the entries' relative
   * paths. An entry whose path would lead outside the target folder stops the extraction.
   */
  public static void unzip(String sArchive, File targetDir) throws IOException
  {
    Path target = targetDir.toPath().toAbsolutePath().normalize();
    Files.createDirectories(target);
    try (ZipFile zipFile = new ZipFile(sArchive)) {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        Path entryPath = target.resolve(entry.getName()).normalize();
        if (!entryPath.startsWith(target)) {
          throw new IOException("Archive entry outside of the target folder: " + entry.getName()); //$NON-NLS-1$
        }
        if (entry.isDirectory()) {
          Files.createDirectories(entryPath);
          continue;
        }
        Files.createDirectories(entryPath.getParent());
        try (InputStream input = zipFile.getInputStream(entry)) {
          Files.copy(input, entryPath, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
