package com.ellelia.jtest.common.basic.cache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A keyed cache of values that keeps every value in memory and writes each one, serialized, to a
 * file of its own in the cache folder. A value is written when it is put and again on
 * {@link #flush()} after {@link #markModified(String)}. A value that is not in memory is read back
 * from its file through the deserializer.
 */
public class JDiskCache<T>
{
  /**
   * Turns values into bytes and back.
   */
  public interface DeSerializer<T>
  {
    T deserialize(byte[] data) throws JDiskCacheException;

    byte[] serialize(T value) throws JDiskCacheException;
  }

  /**
   * A cached value with the meta data it was put with.
   */
  public static class MetaValue<T>
  {
    private final T _value;
    private final Properties _meta;

    MetaValue(T value, Properties meta)
    {
      _value = value;
      _meta = meta;
    }

    public T getValue()
    {
      return _value;
    }

    /**
     * @return the meta data, empty when the value was put without any
     */
    public Properties getMeta()
    {
      return _meta;
    }
  }

  /**
   * Thrown when a value cannot be written, read or converted.
   */
  public static class JDiskCacheException extends Exception
  {
    private static final long serialVersionUID = 1L;

    public JDiskCacheException(String sMessage, Throwable cause)
    {
      super(sMessage, cause);
    }

    public JDiskCacheException(String sMessage)
    {
      super(sMessage);
    }
  }

  private final DeSerializer<T> _deSerializer;
  private final Path _dir;
  private final String _sExtension;
  private final Map<String, MetaValue<T>> _values = new LinkedHashMap<>();
  private final Set<String> _modified = new LinkedHashSet<>();

  /**
   * @param deSerializer converts the values
   * @param dir the folder of the value files; it must exist
   * @param sExtension the file name extension of the value files, for example ".json"; null for none
   */
  public JDiskCache(DeSerializer<T> deSerializer, Path dir, String sExtension)
  {
    _deSerializer = deSerializer;
    _dir = dir;
    _sExtension = sExtension == null ? "" : sExtension; //$NON-NLS-1$
  }

  public void put(String sKey, T value) throws JDiskCacheException
  {
    put(sKey, value, null);
  }

  /**
   * Stores the value with its meta data and writes it to its file at once.
   */
  public void put(String sKey, T value, Properties meta) throws JDiskCacheException
  {
    MetaValue<T> metaValue = new MetaValue<T>(value, meta == null ? new Properties() : meta);
    synchronized (this) {
      _values.put(sKey, metaValue);
      _modified.remove(sKey);
      write(sKey, value);
    }
  }

  /**
   * @return the value of the key, read from its file when it is not in memory; null when the key is
   *         unknown
   */
  public MetaValue<T> get(String sKey) throws JDiskCacheException
  {
    synchronized (this) {
      MetaValue<T> metaValue = _values.get(sKey);
      if (metaValue != null) {
        return metaValue;
      }
    }
    Path file = getFile(sKey);
    if (!Files.isRegularFile(file)) {
      return null;
    }
    byte[] data;
    try {
      data = Files.readAllBytes(file);
    } catch (IOException exc) {
      throw new JDiskCacheException("Cannot read cache file: " + file, exc); //$NON-NLS-1$
    }
    MetaValue<T> metaValue = new MetaValue<T>(_deSerializer.deserialize(data), new Properties());
    synchronized (this) {
      MetaValue<T> existing = _values.putIfAbsent(sKey, metaValue);
      return existing != null ? existing : metaValue;
    }
  }

  /**
   * @return the keys of all values put into this cache, in the order they were first put
   */
  public synchronized Collection<String> getKeys()
  {
    return new ArrayList<String>(_values.keySet());
  }

  /**
   * Notes that the value of the key was changed in memory; {@link #flush()} writes it again.
   */
  public synchronized void markModified(String sKey)
  {
    if (_values.containsKey(sKey)) {
      _modified.add(sKey);
    }
  }

  /**
   * Writes every value marked as modified.
   */
  public void flush() throws JDiskCacheException
  {
    synchronized (this) {
      for (Iterator<String> it = _modified.iterator(); it.hasNext();) {
        String sKey = it.next();
        write(sKey, _values.get(sKey).getValue());
        it.remove();
      }
    }
  }

  private void write(String sKey, T value) throws JDiskCacheException
  {
    byte[] data = _deSerializer.serialize(value);
    Path file = getFile(sKey);
    try {
      Files.write(file, data);
    } catch (IOException exc) {
      throw new JDiskCacheException("Cannot write cache file: " + file, exc); //$NON-NLS-1$
    }
  }

  /**
   * Characters that file systems refuse are replaced, so every key maps to one file in the folder.
   */
  private Path getFile(String sKey)
  {
    StringBuilder sb = new StringBuilder(sKey.length() + _sExtension.length());
    for (int i = 0; i < sKey.length(); i++) {
      char ch = sKey.charAt(i);
      sb.append("/\\:*?\"<>|".indexOf(ch) >= 0 || ch < ' ' ? '_' : ch); //$NON-NLS-1$
    }
    sb.append(_sExtension);
    return _dir.resolve(sb.toString());
  }
}
