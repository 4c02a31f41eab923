/*
 * Reports classes whose no-argument toString is inherited rather than declared in the class
 * itself, and, when CHECK_STUB is set, toString methods that are stubs. build installs
 * OverrideError and reads WHAT_TO_FLAG and CHECK_STUB from the store. For each type declaration,
 * OverrideError either examines the declared class itself (ALL_CLASSES) or scans the code inside
 * it for places where a String conversion happens (ONLY_USED). The second mode covers toString
 * calls, PrintStream print* arguments, String "+" operands and "+=" right-hand sides, and sends
 * each type found to getToStringError. Errors carry an IS_QUICKFIXABLE marker and sometimes
 * QUICKFIX_TYPE, naming the type whose source can receive a toString.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Flags classes whose toString() method is inherited rather than declared in the class itself.
 */
public class OTOSM extends AbstractParameterizedRule implements IJtestLogger {
  /**
   * When true, a toString declared in the class itself is still reported if isStub accepts its
   * body, using message 2.
   */
  private boolean _bCheckStubs = false;
  public static final String CHECK_STUB = "CHECK_STUB";
  public static final String WHAT_TO_FLAG = "WHAT_TO_FLAG";
  public static final String ALL_CLASSES = "ALL_CLASSES";
  public static final String ONLY_USED = "ONLY_USED";
  public static final int ALL_CLASSES_INT = 0;
  public static final int ONLY_USED_INT = 1;
  public static final boolean CHECK_STUB_DEFAULT = false;
  /**
   * Holds ALL_CLASSES_INT (0) or ONLY_USED_INT (1); any other value makes getErrors return null.
   */
  private int _whatToFlag = 0;
  public OTOSM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setErrorDisplay(new OverrideError());
    _whatToFlag = getIntStoreValue(WHAT_TO_FLAG);
    _bCheckStubs = getBooleanStoreValue(CHECK_STUB);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXASTNode.TYPE_DECLARATION };
  }

  private final class OverrideError implements IJavaErrorDisplay, IJtestLogger {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {

      // Head node types are TYPE_DECLARATION only, so the first node is the type declaration being
      // checked.
      IXTypeDeclaration tdecl = (IXTypeDeclaration) javanodes.get(0);
      if (_whatToFlag == ALL_CLASSES_INT) {
        return handleTypeDeclaration(tdecl);
      } else if (_whatToFlag == ONLY_USED_INT) {
        return handleOtherExpressions(tdecl);
      }
      return null;
    }

    private IXTypeBinding getEnclosingType(IXASTNode node) {
      IXAbstractTypeDeclaration tdecl = node.getEnclosingType2();
      return tdecl.resolveBinding();
    }

    /**
     * Returns null for null bindings, interfaces, abstract types, String, Object and primitives.
     * Otherwise it looks up the no-argument toString and compares its declaring class with the
     * type. If toString is declared in the type itself, only the stub check can produce an error.
     * If it is inherited and not final, message 1 is built. The fix counts as quick when the type
     * is the enclosing one, or when its own declaration can be loaded and resolved.
     */
    private JtestError getToStringError(IXTypeBinding callingType, IXASTNode errNode, IXTypeBinding enclType) {
      if (isNullBinding(callingType)) {
        return null;
      }

      String qualName = callingType.getQualifiedName();

      if (callingType.isInterface() || XModifierUtil.isAbstract(callingType.getModifiers())
          || IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qualName) || IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qualName)
          || callingType.isPrimitive()) {
        return null;
      }
      IXMethodBinding toStringMeth = callingType.findMethod("toString", new String[] {}, true);
      if (isNullBinding(toStringMeth)) {
        return null;
      }
      IXTypeBinding declClass = toStringMeth.getDeclaringClass();

      // A missing declaring class or missing name is handled as if toString were declared here, so
      // nothing is reported as inherited.
      if ((declClass == null) || (qualName == null) || qualName.equals(declClass.getQualifiedName())) {
        if (_bCheckStubs && isStub(toStringMeth)) {
          JtestError err = new JtestError(getPosition(errNode), getErrorMessage(2, callingType.getName()));
          err.addExtraMarkerAttribute("IS_QUICKFIXABLE", "false");
          return err;
        }
        return null;
      }
      // An inherited final toString cannot be overridden, so such a type is never flagged.
      if (XModifierUtil.isFinal(toStringMeth.getModifiers())) {
        return null;
      }
      JtestError err = new JtestError(getPosition(errNode), getErrorMessage(1, callingType.getName()));

      String isQuickfixable = "false";
      if (isNullBinding(enclType)) {
        // continue to below
      } else if (enclType.equals(callingType)) {
        isQuickfixable = "true";
      } else {
        IXTypeDeclaration tdecl;
        try {
          tdecl = callingType.getTypeDeclaration();
        } catch (ParseException e) {
          tdecl = null;
          error(e);
        } catch (BigFileException e) {
          tdecl = null;
          error(e);
        }
        if (tdecl == null) {
          // continue to below
        } else {
          IXTypeBinding tbind = tdecl.resolveBinding();
          if (isNullBinding(tbind)) {
            // continue to below
          } else {
            isQuickfixable = "true";
            err.addExtraMarkerAttribute("QUICKFIX_TYPE", tbind.getQualifiedName());
          }
        }
      }
      err.addExtraMarkerAttribute("IS_QUICKFIXABLE", isQuickfixable);
      return err;
    }

    @SuppressWarnings("unchecked")
    private List<IJtestError> handleOtherExpressions(IXTypeDeclaration tdecl) {
      // method invocations, infix expressions and assignments
      List exprs = tdecl.findNodes(new int[] { IXASTNode.METHOD_INVOCATION, IXASTNode.INFIX_EXPRESSION, IXASTNode.ASSIGNMENT });
      List<JtestError> errors = new ArrayList<JtestError>();
      Set<IXTypeBinding> alreadyFlagged = new HashSet<IXTypeBinding>();
      for (int i = 0; i < exprs.size(); i++) {
        IXExpression expr = (IXExpression) exprs.get(i);
        IXTypeBinding enclType = getEnclosingType(expr);
        if (expr.getNodeType() == IXASTNode.METHOD_INVOCATION) {
          IXMethodInvocation methInv = (IXMethodInvocation) expr;
          if (isToStringMethod(methInv)) {
            IXExpression callingObj = methInv.getExpression();
            IXTypeBinding callingType;
            // An unqualified toString() call runs on the enclosing instance, so the enclosing type
            // is the one checked.
            if (callingObj == null) {
              callingType = enclType;
            } else {
              callingType = callingObj.resolveTypeBinding();
            }
            if (isNullBinding(callingType) || alreadyFlagged.contains(callingType)) {
              continue;
            }
            JtestError err = getToStringError(callingType, methInv.getName(), enclType);
            if (err != null) {
              alreadyFlagged.add(callingType);
              errors.add(err);
            }
          }else if(isPrintMethod(methInv)){
            List<IXExpression>args=methInv.arguments();
            int size=args.size();
            for(int j=0;j<size;j++){
              IXExpression methArg=args.get(j);
              IXTypeBinding tbind=methArg.resolveTypeBinding();
              if(isNullBinding(tbind)||alreadyFlagged.contains(tbind)){
                continue;
              }
              JtestError err=getToStringError(tbind,methArg,enclType);
              if(err!=null){
                alreadyFlagged.add(tbind);
                errors.add(err);
              }
            }
          }
        } else {
          // Infix and assignment nodes matter only when their result type is String, i.e. string
          // concatenation.
          IXTypeBinding tbind = expr.resolveTypeBinding();
          if (isNullBinding(tbind)) {
            continue;
          }
          String qualName = tbind.getQualifiedName();
          if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qualName)) {
            continue;
          }
          if (expr.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
            IXInfixExpression infixExpr = (IXInfixExpression) expr;
            IXInfixExpression.Operator oper = infixExpr.getOperator();
            if (!IXInfixExpression.Operator.PLUS.equals(oper)) {
              continue;
            }
            // Every operand is checked. A String operand returns no error because
            // getToStringError skips String.
            for (IXExpression operand : infixExpr.getAllOperands()) {
              tbind = operand.resolveTypeBinding();
              if (!isNullBinding(tbind) && !alreadyFlagged.contains(tbind)) {
                JtestError err = getToStringError(tbind, operand, enclType);
                if (err != null) {
                  alreadyFlagged.add(tbind);
                  errors.add(err);
                }
              }
            }
          } else if (expr.getNodeType() == IXASTNode.ASSIGNMENT) {
            IXAssignment assign = (IXAssignment) expr;
            IXAssignment.Operator oper = assign.getOperator();
            if (!IXAssignment.Operator.PLUS_ASSIGN.equals(oper)) {
              continue;
            }
            IXExpression rhs = assign.getRightHandSide();
            tbind = rhs.resolveTypeBinding();
            if (!isNullBinding(tbind) && !alreadyFlagged.contains(tbind)) {
              JtestError err = getToStringError(tbind, rhs, enclType);
              if (err != null) {
                alreadyFlagged.add(tbind);
                errors.add(err);
              }
            }
          }
        }
      }
      return toJtestErrorArray(errors);
    }

    /**
     * Returns null for interfaces. A class is considered only if it has a non-static field, a
     * non-static non-constructor method, or a non-private constructor. A class with no declared
     * constructor also counts, because it gets a default one. So a class with only a private
     * constructor and static members is skipped. JUnit TestCase subclasses are also skipped.
     */
    private List<IJtestError> handleTypeDeclaration(IXTypeDeclaration tdecl) {
      if (tdecl.isInterface()) {
        return null;
      }
      String name = tdecl.getName().getIdentifier();
      IXFieldDeclaration[] fields = tdecl.getFields();
      boolean foundNonStaticField = false;
      for (int i = 0; i < fields.length; i++) {
        IXFieldDeclaration fdecl = fields[i];
        int mods = fdecl.getModifiers();
        if (!XModifierUtil.isStatic(mods)) {
          foundNonStaticField = true;
          break;
        }
      }
      boolean foundNonStaticMeth = false;
      IXMethodDeclaration[] meths = tdecl.getMethods();
      boolean foundConstructor = false;
      for (int i = 0; i < meths.length; i++) {
        IXMethodDeclaration mdecl = meths[i];
        int mods = mdecl.getModifiers();
        if (!XModifierUtil.isStatic(mods)) {
          if (!mdecl.isConstructor()) {
            foundNonStaticMeth = true;
            break;
          }
          foundConstructor = true;
          if (!XModifierUtil.isPrivate(mods)) {
            foundNonStaticMeth = true;
            break;
          }
        }
      }
      // No explicit constructor was seen, so the class has an implicit constructor and can be
      // instantiated.
      if (!foundConstructor) {
        foundNonStaticMeth = true;
      }
      if (!(foundNonStaticField || foundNonStaticMeth)) {
        return null;
      }
      IXTypeBinding tbind = tdecl.resolveBinding();
      if (isNullBinding(tbind)) {
        return null;
      }
      if (tbind.isSuperClassContain("junit.framework.TestCase", true)) {
        return null;
      }
      IXMethodBinding toStringMeth = tbind.findMethod("toString", new String[] {}, true);
      if (isNullBinding(toStringMeth)) {
        return null;
      }
      int mods = toStringMeth.getModifiers();
      if (XModifierUtil.isFinal(mods)) {
        return null;
      }
      IXTypeBinding declClass = toStringMeth.getDeclaringClass();
      String qualName = declClass.getQualifiedName();
      // An inherited, non-final toString is reported at the class name and is always quickfixable,
      // since the class's own source is at hand.
      if (!qualName.equals(tbind.getQualifiedName())) {
        JtestError err = new JtestError(getPosition(tdecl.getName()), getErrorMessage(1, name));
        err.addExtraMarkerAttribute("IS_QUICKFIXABLE", "true");
        return toJtestErrorArray(err);
      }
      if (_bCheckStubs && isStub(toStringMeth)) {
        JtestError err = new JtestError(getPosition(tdecl.getName()), getErrorMessage(2, tbind.getName()));
        err.addExtraMarkerAttribute("IS_QUICKFIXABLE", "false");
        return toJtestErrorArray(err);
      }
      return null;
    }
    
    /**
     * Accepts any method whose name starts with "print" (print, println, printf and so on)
     * declared in java.io.PrintStream.
     */
    private boolean isPrintMethod(IXMethodInvocation methInv){
      IXMethodBinding mbind=methInv.resolveMethodBinding();
      if(isNullBinding(mbind)){
        return false;
      }
      String name=mbind.getName();
      if(!name.startsWith("print")){
        return false;
      }
      IXTypeBinding declType=mbind.getDeclaringClass();
      String qualName=declType.getQualifiedName();
      if(!"java.io.PrintStream".equals(qualName)){
        return false;
      }
      return true;
    }

    /**
     * True only when the method's source can be loaded and its body is exactly one return
     * statement whose expression evaluates to NullObject.INSTANCE. Load or evaluation failures, a
     * missing body, or any other body shape give false.
     */
    private boolean isStub(IXMethodBinding mbind) {
      IXMethodDeclaration methodDeclaration = null;
      try {
        methodDeclaration = mbind.getMethodDeclaration();
      } catch (BigFileException e2) {
        return false;
      } catch (ParseException e2) {
        return false;
      }
      if (methodDeclaration == null) {
        return false;
      }
      IXBlock body = methodDeclaration.getBody();
      if (body == null) {
        return false;
      }
      List<IXStatement> statements = body.statements();
      if (statements.size() != 1) {
        return false;
      }
      IXStatement onlyStmt = statements.get(0);
      // only a single return statement
      if (onlyStmt.getNodeType() != IXASTNode.RETURN_STATEMENT) {
        return false;
      }
      IXReturnStatement retStmt = (IXReturnStatement) onlyStmt;
      IXExpression expr = retStmt.getExpression();
      Object value = null;
      try {
        value = ExprEvaluateUtil.evaluateComplex(expr);
      } catch (VariableException e1) {
        return false;
      } catch (ValueCannotBeResolvedException e1) {
        return false;
      }
      if (value == NullObject.INSTANCE) {
        return true;
      }
      return false;
    }

    /**
     * Matches by name and an empty parameter list only, so a toString() call on any type qualifies
     * regardless of its declaring class.
     */
    private boolean isToStringMethod(IXMethodInvocation methInv) {
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      if (isNullBinding(mbind)) {
        return false;
      }
      IXTypeBinding[] params = mbind.getParameterTypes();
      if (params.length != 0) {
        return false;
      }
      if (!"toString".equals(mbind.getName())) {
        return false;
      }
      return true;
    }
  }
}
