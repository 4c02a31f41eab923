/*
 * Checks that the disk cache writes each value to a file named by its key plus the suffix,
 * rewrites a value marked modified only when the cache is flushed, and lets a new cache over the
 * same directory read the values back. The second test makes serialization fail during one flush
 * and expects the pending value to be written by the next flush, so a failed write must not clear
 * the modified mark.
 */
package com.ellelia.jtest.common.basic.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JDiskCacheTest
{
  /**
   * Text codec shared by both tests: values are StringBuilders so a test can change a cached value
   * in place, and the bytes are UTF-8.
   */
  private static final JDiskCache.DeSerializer<StringBuilder> _TEXT = new JDiskCache.DeSerializer<StringBuilder>() {

    @Override
    public StringBuilder deserialize(byte[] data)
    {
      return new StringBuilder(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public byte[] serialize(StringBuilder value)
    {
      return value.toString().getBytes(StandardCharsets.UTF_8);
    }
  };

  @Test
  void modifiedValuesAreWrittenOnFlushAndReadBackByANewCache(@TempDir Path dir) throws Exception
  {
    JDiskCache<StringBuilder> cache = new JDiskCache<>(_TEXT, dir, ".json");
    cache.put("a.B$C", new StringBuilder("one"));
    cache.put("x/y", new StringBuilder("two"));
    // put writes the file at once: the key "a.B$C" with the suffix ".json" becomes the file
    // a.B$C.json holding "one".
    assertEquals("one", new String(Files.readAllBytes(dir.resolve("a.B$C.json")), StandardCharsets.UTF_8));

    // Appending changes the cached object itself, but the file still holds "one" until the key is
    // marked modified and the cache is flushed.
    cache.get("a.B$C").getValue().append("+changed");
    cache.markModified("a.B$C");
    cache.flush();
    assertEquals("one+changed", new String(Files.readAllBytes(dir.resolve("a.B$C.json")), StandardCharsets.UTF_8));
    // Both keys are listed, in the order they were put.
    assertEquals(Arrays.asList("a.B$C", "x/y"), cache.getKeys());

    JDiskCache<StringBuilder> reopened = new JDiskCache<>(_TEXT, dir, ".json");
    assertEquals("two", reopened.get("x/y").getValue().toString());
    // A key with no file yields null rather than an exception.
    assertNull(reopened.get("missing"));
  }

  @Test
  void aValueWhoseWriteFailedIsWrittenOnTheNextFlush(@TempDir Path dir) throws Exception
  {
    // The codec reads this switch on each serialize call, so one flush can fail and the next can
    // succeed without any change to the cache.
    AtomicBoolean fail = new AtomicBoolean();
    JDiskCache<StringBuilder> cache = new JDiskCache<>(new JDiskCache.DeSerializer<StringBuilder>() {

      @Override
      public StringBuilder deserialize(byte[] data) throws JDiskCache.JDiskCacheException
      {
        return _TEXT.deserialize(data);
      }

      @Override
      public byte[] serialize(StringBuilder value) throws JDiskCache.JDiskCacheException
      {
        if (fail.get()) {
          throw new JDiskCache.JDiskCacheException("disk full");
        }
        return _TEXT.serialize(value);
      }
    }, dir, ".json");
    cache.put("k", new StringBuilder("one"));
    cache.get("k").getValue().append("+changed");
    cache.markModified("k");

    fail.set(true);
    // The failing flush throws the codec's exception; the next flush, with the switch off, must
    // still treat "k" as modified and write "one+changed".
    assertThrows(JDiskCache.JDiskCacheException.class, cache::flush);
    fail.set(false);
    cache.flush();
    assertEquals("one+changed", new String(Files.readAllBytes(dir.resolve("k.json")), StandardCharsets.UTF_8));
  }
}
