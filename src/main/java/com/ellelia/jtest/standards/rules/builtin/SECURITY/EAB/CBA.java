/*
 * Rule that flags byte arrays written from a Serializable class's private
 * writeObject(ObjectOutputStream). check accepts a type declaration only when writeObject has the
 * serialization signature. getErrors then resolves write(byte[]) on the parameter's declared type
 * and collects its calls inside writeObject. It reports each first argument that is a variable of
 * this class or a supertype, or a local or parameter whose previous use was not an assignment from
 * a cast clone() call. The class serves as both checker and error display for the head node.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.visitors.MethodInvocationVisitor;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class CBA extends LicensedJavaRule implements IJavaNodeChecker, IJavaErrorDisplay {

  // Errors
  public static final int DEFAULT_MESSAGE = 1;

  /**
   * Name and parameter type of the write overload looked up on the writeObject parameter's type.
   */
  private static final String BYTE_ARRAY = "byte[]";
  private static final String WRITE = "write";

  /**
   * Compared against bindings: the void return type, the single allowed exception, the required
   * interface, and the one parameter type of writeObject.
   */
  private static final String VOID = void.class.getName();
  private static final String IO_EXCEPTION = IOException.class.getName();
  private static final String SERIALIZABLE = Serializable.class.getName();
  private static final String[] OBJECT_OUTPUT_STREAM = { ObjectOutputStream.class.getName() };

  public CBA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  public final CheckType.CType check(Node node, IXASTNode javaNode) {
    IXTypeDeclaration declaration = (IXTypeDeclaration) javaNode;
    // A null node or an interface gives FALSE at once.
    if (declaration != null && !declaration.isInterface()) {

      IXTypeBinding type = declaration.resolveBinding();
      IXMethodBinding writeObject = XDomUtil.getMethodBinding(type, "writeObject", OBJECT_OUTPUT_STREAM);

      if (isNullBinding(writeObject)) {
        return FALSE;
      }

      // Masking with ABSTRACT|PRIVATE and comparing to PRIVATE accepts private final (result
      // PRIVATE) but rejects private abstract (ABSTRACT|PRIVATE) and public (0).
      int modifiers = writeObject.getModifiers();
      IXTypeBinding returnType = writeObject.getReturnType();

      // Check for a private, non-abstract method that returns void.
      if ((modifiers & (Modifier.ABSTRACT | Modifier.PRIVATE)) == Modifier.PRIVATE) {
        if (isNullBinding(returnType) || !returnType.isPrimitive() || !VOID.equals(returnType.getName())) {
          return FALSE;
        }
        // Check that it throws only IOException and that the class implements the Serializable
        // interface.
        IXTypeBinding[] exceptions = writeObject.getExceptionTypes();
        // Exactly one declared exception, matched by qualified name, so throws IOException,
        // ClassNotFoundException gives length 2 and FALSE.
        if (exceptions.length == 1 && !isNullBinding(exceptions[0])
            && IO_EXCEPTION.equals(exceptions[0].getQualifiedName())) {
          if (XDomUtil.implementsInterface(type, SERIALIZABLE)) {
            return TRUE;
          }
        }
      }
    }
    return FALSE;
  }

  @Override
  public final List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node)
      throws Exception {
    // Only the first head node is used; when any lookup below fails the method returns null
    // instead of a list.
    IXTypeDeclaration type = (IXTypeDeclaration) javaNodes.get(0);
    IXMethodDeclaration writeObject = (XDomUtil.getMethod(type, "writeObject", OBJECT_OUTPUT_STREAM));

    if (writeObject == null) {
      return null;
    }

    // The first parameter is the ObjectOutputStream; the write binding resolved on its declared
    // type is what the visitor matches invocations against.
    IXSingleVariableDeclaration arg = writeObject.parameters().get(0);
    IXTypeBinding method = arg.getType().resolveBinding();

    // Find the write(byte[]) method on the parameter's type.
    if (isNullBinding(method)) {
      return null;
    }
    IXMethodBinding write = (XDomUtil.getMethodBinding(method, WRITE, new String[] { BYTE_ARRAY }));
    if (isNullBinding(write)) {
      return null;
    }

    // Gather all invocations of write(byte[]).
    MethodInvocationVisitor visitor = new MethodInvocationVisitor(write);
    writeObject.accept(visitor);
    IXMethodInvocation[] invocation = visitor.getMatchingMethodInvocations();
    List<JtestError> errors = new ArrayList<JtestError>();

    // Flag arrays written out that are fields of this class or its supertypes, or locals not assigned from a clone.
    for (int index = 0, count = invocation.length; index < count; index++) {
      // Calls with no arguments are skipped, and only the first argument is inspected.
      List<IXExpression> list = invocation[index].arguments();
      if (list.size() != 0) {
        IXExpression argument = (list.get(0));
        // this.buf, an unqualified super.buf and a qualified name such as other.buf are reduced to
        // their last simple name before resolving; other forms, such as a method call or a
        // qualified super access, are never reported.
        if ((argument instanceof IXFieldAccess)
            && (((IXFieldAccess) argument).getExpression() instanceof IXThisExpression)) {
          argument = ((IXFieldAccess) argument).getName();
        } else if (argument instanceof IXSuperFieldAccess) {
          IXSuperFieldAccess field = (IXSuperFieldAccess) argument;
          if (field.getQualifier() == null) {
            argument = (field).getName();
          }
        } else if (argument instanceof IXQualifiedName) {
          argument = ((IXQualifiedName) argument).getName();
        }
        if (argument instanceof IXSimpleName) {
          IXBinding binding = (((IXSimpleName) argument).resolveBinding());
          if (!isNullBinding(binding) && binding instanceof IXVariableBinding) {
            IXVariableBinding field = (IXVariableBinding) binding;
            if (!isNullBinding(field)) {
              // A variable declared in this type or a supertype is reported outright, cloned or
              // not.
              IXTypeBinding declaringClass = field.getDeclaringClass();
              if (!isNullBinding(declaringClass) && XDomUtil.isSuperOrSame(declaringClass, type.resolveBinding())) {
                String message = getErrorMessage(DEFAULT_MESSAGE, field.getName());
                errors.add(new JtestError(getPosition(argument), message));
              } else if (!field.isField() && !lastUsageWasAssignment((IXSimpleName) argument, field)) {
                String message = getErrorMessage(DEFAULT_MESSAGE, field.getName());
                errors.add(new JtestError(getPosition(argument), message));
              }
            }
          }
        }
      }
    }
    return toJtestErrorArray(errors);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(this);
    head_node.setErrorDisplay(this);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXASTNode.TYPE_DECLARATION };
  }

  /**
   * Walks the simple names of the method that declares the variable, keeping the last name with
   * the same identifier before argument. Example: copy = (byte[]) data.clone(); out.write(copy);
   * returns true, while copy = data; out.write(copy); returns false.
   */
  private static boolean lastUsageWasAssignment(IXSimpleName argument, IXVariableBinding field)
      throws ParseException, BigFileException {
    // Returns false when the declaring method has no declaration; if no same-named name precedes
    // argument, an IllegalStateException is thrown.
    IXMethodBinding mbind = field.getDeclaringMethod();
    IXMethodDeclaration outerMdecl = mbind.getMethodDeclaration();
    if (outerMdecl == null)
      return false;

    List<IXSimpleName> nameList = outerMdecl.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
    IXSimpleName previousUsage = null;
    String argName = argument.getIdentifier();

    // previousUsage is updated after the equality test, so when argument is reached it still holds
    // the preceding occurrence, not argument itself.
    for (IXSimpleName name : nameList) {
      if (name.equals(argument)) {
        if (previousUsage == null) {
          throw new IllegalStateException("previous usage is null, should not happen");
        }
        IXASTNode parent = previousUsage.getEnclosingNode(IXASTNode.ASSIGNMENT);
        if (parent != null) {
          IXAssignment parentAssn = (IXAssignment) parent;
          IXExpression right = parentAssn.getRightHandSide();
          // The earlier name must be the assignment's whole left side; a use inside the right
          // side, as in x = f(copy), does not count.
          if (previousUsage.equals(parentAssn.getLeftHandSide())
              && right.getNodeType() == IXASTNode.CAST_EXPRESSION) {
            IXCastExpression cast = (IXCastExpression) right;
            IXExpression castExpr = cast.getExpression();
            if (castExpr instanceof IXMethodInvocation) {
              IXMethodInvocation mInv = (IXMethodInvocation) castExpr;
              IXMethodBinding methBind = mInv.resolveMethodBinding();
              String methName = methBind.getName();
              IXTypeBinding methReType = methBind.getReturnType();
              IXTypeBinding[] varBindList = methBind.getParameterTypes();
              // The return type's name must be Object and the call must be a parameterless clone,
              // so an override declaring a narrower return type is not accepted.
              if ((varBindList.length == 0) && ("Object".equals(methReType.getName()) && ("clone".equals(methName)))) {
                return true;
              }
            }
          }
        }
      }

      if (name.getIdentifier().equals(argName)) {
        previousUsage = name;
      }
    }
    // When the preceding use fails the test, argument matches no later name and the loop ends
    // here.
    return false;
  }
}
