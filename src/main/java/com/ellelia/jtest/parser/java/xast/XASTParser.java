/*
 * Public entry point that passes all arguments unchanged to XAST.parse and returns its wrapped
 * compilation unit.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.ParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;

import java.io.IOException;

import javax.annotation.Nonnull;

import org.eclipse.jdt.core.dom.CompilationUnit;

public class XASTParser{

  /**
   * An IOException from XAST.parse propagates; file and cunit are annotated as non-null.
   */
  public static ParsedUnitWrapper<IXCompilationUnit> parse(@Nonnull IJavaFile file, @Nonnull CompilationUnit cunit, IParserPreferences preferences, boolean simpleMode, ApiLevel apiLevel, String sCompileErrors) throws IOException{
    
    return XAST.parse(file, cunit, preferences, simpleMode, apiLevel, sCompileErrors);
  }
}
