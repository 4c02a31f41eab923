package com.ellelia.jtest.parser.api.prop;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.List;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Root node of a parsed properties file, and the parsed unit handed to processors. Both findEntry
 * forms return null when nothing matches. getBody returns the live top-level list rather than a
 * copy. Line numbers are 1-based. getLine gives null past the last line, and lineNumber gives -1
 * for an offset beyond the content. getFirstLine and getLastLine are null for a file with no
 * lines. getFirstEntry and getLastEntry carry no nullness annotation, so treat their results as
 * possibly null.
 */
public interface IXPropFile extends IXPropNode, IParsedUnit {
  
  /**
   * Extracts an entry from this file with <code>IXPropEntryName</code>.
   * @param i_entryName the <code>IXPropEntryName</code> of the entry to extract.
   * @return the extracted entry if found; otherwise <code>null</code>.
   */
  IXPropEntry findEntry(IXPropEntryName i_entryName);
  
  /**
   * Extracts an entry with entry name from this file.
   * @param i_key name of the entry to extract.
   * @return the extracted entry if found; otherwise <code>null</code>.
   */
  IXPropEntry findEntry(String i_key);
  
  /**
   * Returns the actual list of top-level nodes stored in this file.
   * @return the actual list of top-level nodes stored in this file.
   * @throws RuntimeException if any error occurred.
   */
  @Nonnull
  List<IXPropNode> getBody();

  /**
   * Returns {@link IFile} that represents file associated with this parsed unit.
   * @return {@link IFile} that represents file associated with this parsed unit.
   */
  @Nonnull
  IFile getFile();
  
  /**
   * Returns the content of the file as String.
   * @return the content of the file as String.
   */
  @Nonnull
  String getFileContent();
  
  /**
   * Returns the first entry.
   * @return the first entry.
   */
  IXPropEntry getFirstEntry();
  
  /**
   * Returns the first line, or <code>null</code> if no line.
   * @return the first line, or <code>null</code> if no line.
   */
  @CheckForNull
  IXPropLine getFirstLine();
  
  /**
   * Returns the last entry.
   * @return the last entry.
   */
  IXPropEntry getLastEntry();
  
  /**
   * Returns the last line, or <code>null</code> if no line.
   * @return the last line, or <code>null</code> if no line.
   */
  @CheckForNull 
  IXPropLine getLastLine();
  
  /**
   * Returns the IXPropLine at the given line number (line one is the first line).
   * @param lineNumber line number.
   * @return IXPropLine specified by the line number, or <code>null</code> if the line number 
   * is greater than the number of lines.
   */
  @CheckForNull
  IXPropLine getLine(int lineNumber);
  
  /**
   * Returns the list of lines.
   * @return the list of lines.
   */
  @Nonnull
  List<IXPropLine> getLines();
  
  /**
   * Gets the Locale for this properties file.
   * @return the Locale for this properties file.
   */
  Locale getLocale();
  
  /**
   * Returns base name portion of the name of the file.
   * @return base name portion of the name of the file.
   */
  String getRealPropertyFileName();
  
  /**
   * Returns whether this file is a localized file.
   * @return <code>true</code> if this file is a localized file.
   */
  boolean isLocalizedFile();
  
  /**
   * Returns whether this file is a manifest file.
   * @return <code>true</code> if this file is a manifest file.
   */
  boolean isManifestFile();
  
  /**
   * Returns whether this file is a Parasoft config file.
   * @return <code>true</code> if this file is a Parasoft config file.
   */
  boolean isParasoftConfigFile();
  
  /**
   * Returns whether this file is a property-like file.
   * @return <code>true</code> if this file is a property-like file.
   */
  boolean isPropertyLikeFile();
  
  /**
   * Returns the line number for the line having the offset. 
   * @param offset character offset in the file.
   * @return line number, or -1 when the offset number is greater than the number of lines subsequently.
   */
  int lineNumber(int offset);
}
