/*
 * Reports each method declared in an interface whose resolved signature matches one of the five
 * Object methods listed in OBJECT_METHS. ObjectInheritedChecker runs per type declaration and
 * returns straight away for classes. For each method of an interface, it resolves the binding,
 * builds the definition string and looks it up in the set. Matches become errors positioned at the
 * method name and are stored on the node under ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description:
 *   An interface declares one of the methods inherited from Object:
 *   clone, equals, finalize, hashCode or toString.
 *
 * Compliant Solution:
 *   Do not declare these methods in interfaces.
 *
 */
public class IDOM extends JavaRule {

  public IDOM(JtestRuleTemplate t) {
    super(t);
  }

  protected void build ( Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker( new ObjectInheritedChecker());
    head_node.setErrorDisplay( new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return TYPE_DECLS;
  }

  // type declarations
  private static final int[] TYPE_DECLS = new int[] {
    IXASTNode.TYPE_DECLARATION
  };

  private final class ObjectInheritedChecker
    implements IJavaNodeChecker {
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node,
                        IXASTNode javanode) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
      List<JtestError> errors = new ArrayList<>();

      // Classes are never reported; only interface declarations are inspected.
      if ( ! tdecl.isInterface()) return ICheckerType.FALSE;

      IXMethodDeclaration[] mdecls = tdecl.getMethods();
      for ( IXMethodDeclaration mdecl : mdecls) {
         IXMethodBinding mbind = mdecl.resolveBinding();
         // A method whose binding cannot be resolved is skipped rather than guessed at by name.
         if ( isNullBinding( mbind)) continue;
         // The lookup is an exact string match on the whole definition, parameter list included. A
         // method whose string is not one of the five set entries is not reported, even if it
         // shares the name equals.
         String methDef = mbind.getMethodDefinition( true);
         if ( OBJECT_METHS.contains(methDef)) {
            IXSimpleName name = mdecl.getName();
            // One error is added per matching method, so an interface declaring both toString()
            // and hashCode() yields two.
            errors.add( new JtestError( getPosition( name),
                                        getErrorMessage( 1, name.getIdentifier())));

         }
      }

      // FALSE without setting ERRORS when no method matched.
      if ( errors.size() == 0) return ICheckerType.FALSE;

      node.setAttribute( ERRORS, errors);
      return ICheckerType.TRUE;
    }
  }

  private static final String ERRORS = "ERRORS";
  /**
   * Filled once in the static block and only read afterwards, through contains.
   */
  private static final Set<String> OBJECT_METHS = new HashSet<>();

  static {
    OBJECT_METHS.add( "clone()");
    OBJECT_METHS.add( "equals(java.lang.Object)");
    OBJECT_METHS.add( "finalize()");
    OBJECT_METHS.add( "hashCode()");
    OBJECT_METHS.add( "toString()");
  }
}
