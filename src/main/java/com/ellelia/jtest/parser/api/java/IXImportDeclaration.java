package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;

/**
 * For "import java.util.regex.Pattern;" getName holds java.util.regex.Pattern. In "import
 * java.util.*;" the trailing "." and "*" are the optional dot and wildcard tokens of an on-demand
 * import.
 */
public interface IXImportDeclaration extends IXASTNode {

  /**
   * The "import" token. A static import puts the "static" token after it.
   */
  public IXSyntaxKeyword getImportKeyword();

  /**
   * Get optional dot.
   *
   * @return the optional dot
   */
  public IXDot getOptionalDot();

  /**
   * Get optional wildcard.
   *
   * @return the optional wildcard
   */
  public IXWildcard getOptionalWildCard();

  /**
   * Returns the semi colon.
   *
   * @return the semi colon
   */
  public IXSemiColon getSemiColon();

  /**
   * Returns the import declaration node.
   * <p>
   * Stored class or interface of the import declaration, such as valid
   * java.util.regex.Pattern, valid java.awt.Component.Box.AccessibleBox or
   * invalid java.awt.Component.*.
   * </p>
   *
   * @return the import statement
   */
  public IXName getName();

  /**
   * Checks if on demand import declaration.
   * <p>
   * Note: on demand import declaration serves to import all the members of the type by name, while
   * this particular class can be imported by declaring a single-type-import declaration.
   * </p>
   *
   * @return <code>true</code> if import on demand, <code>false</code> otherwise
   */
  public boolean isOnDemand();

  /**
   * Resolves and returns the binding for this import declaration.
   * <p>
   * Note that bindings are generally unavailable unless requested when the AST is being built.
   * </p>
   *
   * @return the binding, or <code>null</code> if the binding cannot be resolved
   */
  public IXBinding resolveBinding();

  /**
   * This import statement's package name.
   *
   * @return This import statement's package name.
   */
  public String getImportPackageName();

  /**
   * This import statement's class name.
   *
   * @return This import statement's class name.
   */
  public String getImportClassName();

  /**
   * Position checks against the sequence of import declarations in the file.
   */
  public boolean isFirstImportStatement();

  public boolean isLastImportStatement();

  /**
   * isStatic and getOptionalStaticKeyword describe the same "import static" form, so
   * implementations must keep the two consistent.
   */
  public boolean isStatic();

  public IXStaticImportKeyword getOptionalStaticKeyword();
}
