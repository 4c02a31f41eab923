/*
 * For each type declaration, reports EJB references that bypass local interfaces: fields injected
 * with @EJB whose type is a remote interface or a class, and calls to PortableRemoteObject.narrow.
 * build reads three boolean options from the rule store and installs one LocalInterfaceChecker on
 * the head node, which reads those options on each check. Injected fields come from @EJB on the
 * field itself and from @EJB one-line setters that copy their parameter into a field. All errors
 * for a type are gathered in one list and stored on the node.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.AnnotationUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"unchecked"})
public class ULI extends AbstractParameterizedRule implements IJtestLogger {
  // Runs once per type declaration and gathers the injection and narrow errors that the options
  // enable into one list. It reads the option fields set in build, so build must run before any
  // check.
  private final class LocalInterfaceChecker implements IJavaNodeChecker, IJtestLogger {
    /** {@inheritDoc} */
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
      IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;

      List<JtestError> errors = new ArrayList<JtestError>();

      if (_checkInjection) {
        checkInjection(typeDecl, errors);
      }

      if (_checkNarrow) {
        checkNarrow(typeDecl, errors);
      }

      if (!errors.isEmpty()) {
        // The error list is stored on the node under this key; nothing is stored when the list is
        // empty, and the result is then FALSE.
        node.setAttribute("ERRORS", errors);
        return TRUE;
      } else {
        return FALSE;
      }
    }

    /**
     * Checks for injection of a class or a remote interface
     * annotated by @EJB.
     */
    private void checkInjection(IXTypeDeclaration typeDecl, List<JtestError> errors) {
      List<IXVariableDeclarationFragment> injected = getInjectedEJBs(typeDecl);
      for (Iterator<IXVariableDeclarationFragment> iter = injected.iterator(); iter.hasNext();) {
        IXVariableDeclarationFragment varDeclFrag = iter.next();
        // A fragment whose variable or type binding does not resolve is skipped without an error.
        IXTypeBinding typeBind = getTypeBinding(varDeclFrag);
        if (!isNullBinding(typeBind)) {
          boolean isError = false;
          // An interface is an error only when it is remote, so a local business interface passes.
          // Any non-interface type, such as a bean class, is an error only when CHECK_CLASSES is
          // on.
          if (typeBind.isInterface()) {
            if (isRemoteInterface(typeBind)) {
              isError = true;
            }
          } else {
            if (_checkClasses) {
              isError = true;
            }
          }

          if (isError) {
            IXSimpleName name = varDeclFrag.getName();
            String sName = name.getIdentifier();
            // Message 1 takes the field's identifier, for example `account` for `@EJB Account
            // account;`.
            errors.add(new JtestError(getPosition(name), getErrorMessage(1, sName)));
          }
        }
      }
    }
    
    /**
     * Checks for calls to PortableRemoteObject.narrow().
     */
    private void checkNarrow(IXTypeDeclaration typeDecl, List<JtestError> errors) {
      // Each invocation is matched by its resolved name and declaring class, so an unrelated
      // method named narrow on another class is not reported.
      List<IXMethodInvocation> methInvs = typeDecl.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
      for (IXMethodInvocation methInv : methInvs) {
        IXMethodBinding methBind = methInv.resolveMethodBinding();
        if (!isNullBinding(methBind)) {
          String name = methBind.getName();
          if (_NARROW.equals(name)) {
            IXTypeBinding typeBind = methBind.getDeclaringClass();
            // Compared with the fully qualified class name; an unresolved method binding skips the
            // call.
            String sQN = typeBind.getQualifiedName2();
            if (_PORTABLE_REMOTE_OBJECT_FQN.equals(sQN)) {
              IXSimpleName sName = methInv.getName();
              JtestError error = new JtestError(getPosition(sName), getErrorMessage(2));
              errors.add(error);
            }
          }
        }
      }
    }

    /**
     * Finds EJBs injected either through field annotations or through
     * annotated setter methods.
     */
    private List<IXVariableDeclarationFragment> getInjectedEJBs(IXTypeDeclaration typeDecl) {
      List<IXVariableDeclarationFragment> injected = new ArrayList<IXVariableDeclarationFragment>();

      // Direct @EJB fields come first, in declaration order.
      List<IXVariableDeclarationFragment> fragments = getFieldFragments(typeDecl);
      for (IXVariableDeclarationFragment varDeclFrag : fragments) {
        IXVariableBinding varBind = varDeclFrag.resolveBinding();
        if (!isNullBinding(varBind) && AnnotationUtil.hasAnnotation(varBind, _EJB_FQN)) {
          injected.add(varDeclFrag);
        }
      }

      // A field that carries @EJB itself and is also set by an @EJB setter is added only once, so
      // it is reported once.
      IXMethodDeclaration[] methDecls = typeDecl.getMethods();
      // Setters are scanned after the fields; contains compares fragments, so a field already
      // added from its own annotation is not added again.
      for (IXMethodDeclaration methDecl : methDecls) {
        IXVariableDeclarationFragment varDeclFrag = getInjectedEJB(methDecl);
        if (varDeclFrag != null && !injected.contains(varDeclFrag)) {
          injected.add(varDeclFrag);
        }
      }

      return injected;
    }

    /**
     * Finds if a method injects an EJB into a field.
     */
    private IXVariableDeclarationFragment getInjectedEJB(IXMethodDeclaration methDecl) {
      // For example, `@EJB void setAccount(Account a) { account = a; }` returns the fragment of
      // field `account`. The method must resolve, start with "set", take exactly one parameter and
      // carry @EJB itself.
      IXMethodBinding methBind = methDecl.resolveBinding();
      if (!isNullBinding(methBind) && methBind.getName().startsWith(_SET)) {
        List<IXSingleVariableDeclaration> parameters = methDecl.parameters();
        if (parameters.size() == 1 && AnnotationUtil.hasAnnotation(methDecl, _EJB_FQN)) {
          IXSingleVariableDeclaration svDecl = parameters.get(0);
          IXVariableBinding varBind = svDecl.resolveBinding();
          if (!isNullBinding(varBind)) {
            return getSetFieldIfAny(methDecl, varBind);
          }
        }
      }

      return null;
    }

    private IXVariableDeclarationFragment getSetFieldIfAny(IXMethodDeclaration methDecl, IXVariableBinding paramBind) {
      // The setter's single assignment must copy that very parameter into a field. `account =
      // other;`, or an assignment to a local, gives null. Failures while looking up the field's
      // declaration are logged and also give null.
      IXAssignment assign = getSetMethodAssignment(methDecl);
      if (assign != null) {
        IXExpression lhs = assign.getLeftHandSide();
        IXVariableBinding lhsVarBind = RulesUtil.getVariableBinding(lhs);
        IXExpression rhs = assign.getRightHandSide();
        IXVariableBinding rhsVarBind = RulesUtil.getVariableBinding(rhs);
        if (!isNullBinding(lhsVarBind) && !isNullBinding(rhsVarBind) && rhsVarBind.equals(paramBind) && lhsVarBind.isField()) {
          try {
            IXVariableDeclaration vDecl = lhsVarBind.getVariableDeclaration();
            // Only a field fragment is returned; any other declaration kind gives null.
            if (vDecl != null && vDecl.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
              return (IXVariableDeclarationFragment) vDecl;
            }
          } catch (ParseException pe) {
            warnTrace(pe);
          } catch (BigFileException bfe) {
            warnTrace(bfe);
          }
        }
      }

      return null;
    }

    /**
     * Only a body of exactly one statement that is an assignment counts, so a setter that also
     * logs or validates is not recognized. A method without a body gives null.
     */
    private IXAssignment getSetMethodAssignment(IXMethodDeclaration methDecl) {
      IXBlock body = methDecl.getBody();
      if (body == null) {
        return null;
      }

      List<IXStatement> statements = body.statements();
      if (statements.size() == 1) {
        IXStatement statement = statements.get(0);
        if (statement.getNodeType() == IXASTNode.EXPRESSION_STATEMENT) {
          IXExpressionStatement exprStmt = (IXExpressionStatement) statement;
          IXExpression expr = exprStmt.getExpression();
          if (expr != null && expr.getNodeType() == IXASTNode.ASSIGNMENT) {
            return (IXAssignment) expr;
          }
        }
      }

      return null;
    }

    /**
     * Gets the fragments for all field declarations.
     */
    private List<IXVariableDeclarationFragment> getFieldFragments(IXTypeDeclaration typeDecl) {
      IXFieldDeclaration[] fieldDecls = typeDecl.getFields();
      int length = fieldDecls.length;
      if (length == 0) {
        // Empty result when the type has no fields; callers only iterate it.
        return Collections.emptyList();
      }

      List<IXVariableDeclarationFragment> varDeclFrags = new ArrayList<IXVariableDeclarationFragment>();
      for (IXFieldDeclaration fieldDecl : fieldDecls) {
        // A declaration such as `Foo a, b;` contributes two fragments.
        List<IXVariableDeclarationFragment> fragments = fieldDecl.fragments();
        varDeclFrags.addAll(fragments);
      }

      return varDeclFrags;
    }

    private IXTypeBinding getTypeBinding(IXVariableDeclarationFragment varDeclFrag) {
      IXVariableBinding varBind = varDeclFrag.resolveBinding();
      if (!isNullBinding(varBind)) {
        return varBind.getType();
      }

      return null;
    }

    /**
     * Determines if an interface is remote or local. This is done by inspecting
     * if the word 'remote' appears in the interface FQN. Furthermore, if the
     * interface is annotated by @Remote, then it is considered remote.
     *
     * @param typeBind the interface type binding
     * @return true if it is a remote interface, false if it is local.
     */
    private boolean isRemoteInterface(IXTypeBinding typeBind) {
      // The name is lowercased before the search. For example, com.acme.AccountRemote becomes
      // "com.acme.accountremote", which contains "remote"; a package such as
      // com.acme.remote.Account matches too. Names without the word fall back to the @Remote
      // annotation check.
      String sQN = typeBind.getQualifiedName2().toLowerCase();
      if (sQN.indexOf(REMOTE) != -1) {
        return true;
      } else {
        return AnnotationUtil.hasAnnotation(typeBind, _REMOTE_FQN);
      }
    }
  }

  // The checker is installed on the head node itself, so each type declaration is checked as a
  // whole.
  private static final int[] _HEAD_NODES = {IXASTNode.TYPE_DECLARATION};
  private static final String _EJB_FQN = "javax.ejb.EJB";
  private static final String _REMOTE_FQN = "javax.ejb.Remote";
  private static final String _PORTABLE_REMOTE_OBJECT_FQN = "javax.rmi.PortableRemoteObject";
  private static final String _NARROW = "narrow";
  private static final String _SET = "set";
  public static final String REMOTE = "remote";
  public static final String LOCAL = "local";
  public static final String CHECK_INJECTION = "CHECK_INJECTION";
  public static final String CHECK_CLASSES = "CHECK_CLASSES";
  public static final String CHECK_NARROW = "CHECK_NARROW";
  public static final boolean CHECK_INJECTION_DEFAULT = true;
  public static final boolean CHECK_CLASSES_DEFAULT = true;
  public static final boolean CHECK_NARROW_DEFAULT = false;
  // Option flags, assigned in build and read by LocalInterfaceChecker.
  private boolean _checkInjection;
  private boolean _checkClasses;
  private boolean _checkNarrow;

  public ULI(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /** {@inheritDoc} */
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // The options are read each time build runs, before any check uses them.
    head_node.setNodeChecker(new LocalInterfaceChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    _checkInjection = getBooleanStoreValue(CHECK_INJECTION);
    _checkClasses = getBooleanStoreValue(CHECK_CLASSES);
    _checkNarrow = getBooleanStoreValue(CHECK_NARROW);
  }

  /** {@inheritDoc} */
  @Override
  protected int[] getHeadNodeTypes() {
    return _HEAD_NODES;
  }
}
