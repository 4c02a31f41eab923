/*
 * Reports Hibernate-mapped classes that lack their own equals(Object) and hashCode().
 * MappingChecker runs on each type declaration and skips unmapped classes via
 * HibernateUtil.isMapped. It then looks up methods named equals and hashCode on the type binding.
 * A candidate counts only when its signature is right and its declaring class is not
 * java.lang.Object. Each missing method adds one error, message 1, at the class name. The list is
 * stored under ERRORS, and MappingError reads that attribute back, so the two keys must stay in
 * step.
 */
package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The <code>equals(Object other)</code> method and the <code>hashCode()</code>
 * must be defined in Hibernate
 * persistent classes. Otherwise there may be problems with persistence mapping.
 *
 */
public final class OHCE extends JavaRule {

  /**
   * The Types of Nodes this checker is interested in (type declarations).
   */
  private static final int[] NODE_TYPES = {IXASTNode.TYPE_DECLARATION};

  private final class MappingChecker implements IJavaNodeChecker {
    private static final String EQUALS = "equals";

    /**
     * The two methods are checked independently, so a class lacking both receives two errors, one
     * naming equals and one naming hashCode.
     */
    public CheckType.CType check(
        Node node, IXASTNode javanode) {
      IXTypeDeclaration typeDecl = (IXTypeDeclaration)javanode;
      Object[] mapArray = HibernateUtil.isMapped(typeDecl, getContext());
      boolean isMapped = ( (Boolean) mapArray[0]).booleanValue();
      if (!isMapped) {
        return ICheckerType.FALSE;
      }
      // An unresolvable binding already made isMapped report the class as unmapped and return
      // early above, so the binding here belongs to a mapped class.
      IXTypeBinding typeBind = typeDecl.resolveBinding();
      // Candidates are matched only by name here; the signature is filtered later by isEqualsMeth
      // and RulesUtil.isHashMeth.
      List<IXMethodBinding> equalsMeths = typeBind.findMethods(EQUALS, true);
      List<IXMethodBinding> hashMeths = typeBind.findMethods("hashCode", true);
      boolean hasEquals = false;
      boolean hasHashCode = false;
      List<JtestError> errors = new ArrayList<JtestError> ();
      Iterator<IXMethodBinding> iter = equalsMeths.iterator();
      while (iter.hasNext()) {
        IXMethodBinding methBind = iter.next();
        if(isEqualsMeth(methBind)) {
          IXTypeBinding declClass = methBind.getDeclaringClass();
          // The declaring class is compared only with java.lang.Object, not with this type, so any
          // returned binding declared elsewhere sets the flag.
          if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.
              equals(declClass.getQualifiedName())) {
            //declared somewhere other than java.lang.Object
            hasEquals = true;

          }
        }
      }

      iter = hashMeths.iterator();
      while (iter.hasNext()) {
        IXMethodBinding methBind = iter.next();
        if (RulesUtil.isHashMeth(methBind)) {
          IXTypeBinding declClass = methBind.getDeclaringClass();
          if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.
              equals(declClass.getQualifiedName())) {
            //declared somewhere other than java.lang.Object
            hasHashCode = true;

          }
        }
      }
      if (!hasEquals) {
        JtestError err = new JtestError(getPosition(typeDecl.getName()),
                                        getErrorMessage(
                                              1,
                                              typeDecl.getName().
                                              getIdentifier(), EQUALS));
        errors.add(err);
      }
      if (!hasHashCode) {
        JtestError err = new JtestError(getPosition(typeDecl.getName()),
                                        getErrorMessage(
                                              1,
                                              typeDecl.getName().
                                              getIdentifier(),
                                              "hashCode"));
        errors.add(err);
      }
      // TRUE is returned only together with the ERRORS attribute that MappingError depends on;
      // when both flags are set, nothing is stored and FALSE is returned.
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * Is this method a valid implementation of the method <code>equals</code>.
     */
    private boolean isEqualsMeth(IXMethodBinding methBind) {
      // Accepts exactly one parameter of type java.lang.Object on a public, non-static method
      // returning boolean. For example, public boolean equals(Object o) passes, while equals(Foo
      // o), a static equals(Object) or a two-parameter equals all fail.
      IXTypeBinding[] params = methBind.getParameterTypes();
      int mods = methBind.getModifiers();
      if(params.length == 1) {
        if(XModifierUtil.isPublic(mods) &&
           !XModifierUtil.isStatic(mods)) {
          IXTypeBinding param1 = params[0];
          if(IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(param1.getQualifiedName())) {
            IXTypeBinding retType = methBind.getReturnType();
            // A return type whose binding cannot be resolved is accepted; only a resolved return
            // type other than boolean makes the method fail.
            if(!isNullBinding(retType) &&
               !IJavaCommonTypeNames.PRIMITIVE_BOOLEAN.equals(retType.getName())
               ) {
              return false;
            } else {
              return true;
            }
          }
        }
      }
      return false;
    }

  }

  public OHCE(@Nonnull JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new MappingChecker());
    head_node.setErrorDisplay(new MappingError());
  }

  private static final class MappingError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, @SuppressWarnings("unchecked")Node<IXASTNode, IXCompilationUnit> node) {
      // The cast relies on the checker having stored a List of JtestError under ERRORS before it
      // returned TRUE.
      @SuppressWarnings("unchecked")
      List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
      return toJtestErrorArray(errors);
    }
  }
}
