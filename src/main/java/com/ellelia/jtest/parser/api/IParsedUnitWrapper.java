package com.ellelia.jtest.parser.api;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.exception.ParseException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A generic wrapper interface that wraps both AST and XAST.
 */
public interface IParsedUnitWrapper<T extends IParsedUnit> {

  /**
   * Returns the parsed unit.
   * 
   * @return A parsed unit if its creation succeeded or null otherwise.
   */
  @CheckForNull
  public T getParsedUnit();

  /**
   * Returns the Java source file that has been parsed for this wrapper.
   * 
   * @return An IFile instance indicating the parsed file.
   */
  @Nonnull
  public IFile getResource();

  /**
   * Returns the parse exception catched during parsing process or null if parsing succeded.
   * 
   * @return A ParseException instance if parsing failed or null otherwise.
   */
  @CheckForNull
  public ParseException getParseException();
  
  /**
   * @return flag indicating if this wrapper was parsed successfully.
   */
  public boolean isParsedSuccesfully();
}
