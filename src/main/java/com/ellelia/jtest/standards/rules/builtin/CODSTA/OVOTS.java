/*
 * Reports enum declarations that declare a toString() method with no parameters returning
 * java.lang.String. OverrideChecker walks the enum's body declarations. On the first match it
 * stores the method's name node on the rule node under ERR_NODE and returns TRUE. OverrideError
 * reads that node back and builds one error at the method name, with the enum's name in the
 * message.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.List;

public class OVOTS extends JavaRule implements IJavaCommonTypeNames {
  private final static class OverrideChecker implements IJavaNodeChecker  {
     public CheckType.CType check(final Node node, final IXASTNode javanode) {
      // The cast relies on getHeadNodeTypes registering only enum declarations.
      final IXEnumDeclaration typeDecl = (IXEnumDeclaration) javanode;
      final List<IXBodyDeclaration> decls = typeDecl.bodyDeclarations();
      
      final Iterator<IXBodyDeclaration> iter = decls.iterator();
      while( iter.hasNext() ) {
        final IXASTNode xastnode = iter.next();
        // only method declarations
        if( xastnode.getNodeType() != IXASTNode.METHOD_DECLARATION ) {
          continue;
        }
        
        final IXMethodDeclaration mdecl = (IXMethodDeclaration) xastnode;
        final String name = mdecl.getName().getIdentifier();
        
        if( "toString".equals(name) ) {
          final IXType retType = mdecl.getReturnType2();
          // A toString with no return type ends the scan at once with FALSE, so later members are
          // not examined.
          if (retType == null){
            return ICheckerType.FALSE;
          }
          final IXTypeBinding typeBind = retType.resolveBinding();
          // The qualified name is compared with JAVA_LANG_STRING, inherited from
          // IJavaCommonTypeNames.
          final String retTypeName = typeBind.getQualifiedName();

          // Both conditions must hold; a toString with parameters or another return type is
          // skipped and the scan continues.
          if( (mdecl.parameters().size() == 0) && JAVA_LANG_STRING.equals(retTypeName) ) {
            node.setAttribute(ERR_NODE, mdecl.getName() );
            return ICheckerType.TRUE;
          }
        }
      }
      return ICheckerType.FALSE;
    }
  }
   
  private final class OverrideError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode,IXCompilationUnit> node) throws Exception {
      final IXASTNode errNode = (IXASTNode) node.getAttribute(ERR_NODE);
      // The first javanode is taken as the enum; the message uses its simple name while the
      // position is the toString name.
      final IXEnumDeclaration enumDecl = (IXEnumDeclaration) javanodes.get(0);
      final JtestError err = new JtestError( getPosition(errNode), getErrorMessage(1, enumDecl.getName().getIdentifier()) );
      return toJtestErrorArray(err);
    }
  }

  // enum declarations
  private static final int[] ENUM_DECLS = new int[] { IXASTNode.ENUM_DECLARATION };
  /**
   * Attribute key shared by the checker, which writes the name node, and the error display, which
   * reads it.
   */
  static final String ERR_NODE = "errNode";

  public OVOTS( final JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  protected void build(final Node head_node) {
    head_node.setNodeChecker( new OverrideChecker() );
    head_node.setErrorDisplay( new OverrideError() );
  }

  protected int[] getHeadNodeTypes() {
    return ENUM_DECLS;
  }
}
