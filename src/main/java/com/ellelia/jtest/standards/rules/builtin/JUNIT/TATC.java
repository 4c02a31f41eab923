/*
 * Test-case rule whose error filter can limit reports to classes whose compilation unit imports
 * something under org.junit. build reads the CHECK_ORG_JUNIT setting before calling the base
 * build, so the flag is set before that build runs.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class TATC extends AbstractTestCaseRule 
{
  ///////////////////
  // CONSTRUCTORS  //
  ///////////////////

  public TATC( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }

  ///////////
  // PUBLICS //
  ///////////

  /**
   * Construct this rule as per the parameter options selected by the user.
   * 
   */
  @Override
  protected void build( Node head_node )
  {
    _checkOrgJUnit = getBooleanStoreValue( CHECK_ORG_JUNIT );
    
    super.build( head_node );
  }
  
  /**
   * When the org.junit check is enabled, only classes importing org.junit are reported.
   */
  @Override
  boolean isTestCaseError( IXTypeDeclaration typeDecl )
  {
    // When the option is off, every candidate class is reported. When it is on, only classes with
    // a matching import are reported.
    if( _checkOrgJUnit && ! isImportOrgJUnit( typeDecl ) )
    {
      return false;
    }
    return true;
  }
  
  private static boolean isImportOrgJUnit( IXTypeDeclaration typeDecl )
  {
    IXCompilationUnit compUnit =  typeDecl.getXCompilationUnit();
    // Only the compilation unit's import declarations are checked. Fully qualified uses in the
    // code do not count.
    List<IXImportDeclaration> imports = compUnit.imports();
    
    for (IXImportDeclaration importDecl : imports)
    {
      IXName name = importDecl.getName();
      String sName = name.getFullyQualifiedName();
      
      // This is a plain text prefix test, so an import such as org.junitx.Foo or the on-demand
      // import org.junit.* also matches.
      if( sName.startsWith( ORG_JUNIT ) )
      {
        return true;
      }
    }
    return false;
  }

  ///////////
  // FIELDS /
  ///////////

  public static final String CHECK_ORG_JUNIT = "CHECK_ORG_JUNIT";
  public static final boolean CHECK_ORG_JUNIT_DEFAULT = false;
  
  /**
   * Holds the default until build overwrites it from the stored setting.
   */
  private boolean _checkOrgJUnit = CHECK_ORG_JUNIT_DEFAULT;
  private static final String ORG_JUNIT = "org.junit";
}
