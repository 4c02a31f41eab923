package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.FastJavaNodeLookup;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Root of a parsed Java file. Line numbers for getLineNode run from 1 to getTotalLines(), so a
 * 10-line file has nodes 1 through 10. After setTokensMismatch is called, isTokensMismatch reports
 * true and the unit must be kept out of advanced rules.
 */
public interface IXCompilationUnit extends IXASTNode, IParsedUnit {

  /**
   * @return compilation error or <code>null</code> if not exists
   */
  String getCompilationError();

  FastJavaNodeLookup getFastNodeLookup();

  boolean isCreatedByBinding();

  /**
   * @return total lines within this file.
   */
  int getTotalLines();

  /**
   * @param offset within the file
   *
   * @return line which start position is smaller or equals than passed offset, or last line.
   */
  int lineNumber(int offset);

  /**
   * Return the closest line for position set in parameter.
   *
   * @param position position of position.
   *
   * @return the closest line for position.
   */
  IXLine getTheClosestLineByPosition(int position);

  /**
   * @param line number of line. This value has to be in range between 1 and <code>getTotalLines()</code>
   *
   * @return line node, can be an empty node
   */
  IXLine getLineNode(int line);

  /**
   * @return all line nodes of this unit.
   */
  IXLine[] getLineNodes();

  /**
   * @return  <b>OK when package is not declared in source code</b>, then <code>package null</code> is returned
   */
  @CheckForNull
  IXPackageDeclaration getPackage();

  /**
   * @return list of imports, can exist without package
   */
  List<IXImportDeclaration> imports();

  /**
   * Only real type declarations; typesIncludeEmptyDeclaration also keeps stray top-level ';'.
   */
  List<IXAbstractTypeDeclaration> types();

  List typesIncludeEmptyDeclaration();

  /**
   * @return Module declaration
   */
  IXModuleDeclaration getModule();

  /**
   * The unit was parsed, but due to some unrecoverable errors the AST tokens mismatch has occured.
   */
  void setTokensMismatch();

  /**
   * The unit shall not be used in advanced rules.
   *
   * @return true if unit is broken.
   */
  boolean isTokensMismatch();
}
