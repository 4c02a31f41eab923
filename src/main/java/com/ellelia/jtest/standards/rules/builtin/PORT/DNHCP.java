/*
 * Reports java.io file constructors whose path argument is a String starting with a backslash or a
 * forward slash, such as new File("/tmp/data"). ConstructChecker resolves the constructor of each
 * class instance creation and looks up its declaring class in CLASS_LIST to find which argument
 * holds the path. It takes the path text from a string literal or from a name bound to a constant
 * String variable. For a matching path it stores that argument under ERROR_NODE and returns TRUE.
 * ConstructError later reads the same attribute to place message 1, so the two must agree on the
 * key.
 */
package com.ellelia.jtest.standards.rules.builtin.PORT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DNHCP extends JavaRule
{
  /**
   * Maps a constructor's declaring class, by qualified name, to the index of the argument that
   * holds the path. A class missing from the map is never reported.
   */
  private static final Map<String, Integer> CLASS_LIST = new HashMap<String, Integer>();
  private static final int[] CLASS_INSTS = {
    IXASTNode.CLASS_INSTANCE_CREATION,
  };

  public DNHCP(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
protected void build(Node headNode)
  {
    headNode.setNodeChecker(new ConstructChecker());
    headNode.setErrorDisplay(new ConstructError());
  }

  @Override
protected int[] getHeadNodeTypes()
  {
    return CLASS_INSTS;
  }

  static
  {
    // Every listed class takes its path as the first argument, so each index is 0.
    CLASS_LIST.put("java.io.File", new Integer(0));
    CLASS_LIST.put("java.io.FileInputStream", new Integer(0));
    CLASS_LIST.put("java.io.FileOutputStream", new Integer(0));
    CLASS_LIST.put("java.io.FileReader", new Integer(0));
    CLASS_LIST.put("java.io.FileWriter", new Integer(0));
  }

  private static final class ConstructChecker
    implements IJavaNodeChecker
  {
    @Override
	public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXClassInstanceCreation constr = (IXClassInstanceCreation) javanode;

      // Starts empty, so an argument that is neither a literal nor a constant-valued name, such as
      // "/a" + dir, fails the prefix test below and is not reported.
      String pathName = "";
      IXMethodBinding methBind = constr.resolveConstructorBinding();
      if (isNullBinding(methBind)) return ICheckerType.FALSE;
      IXTypeBinding typeBind = methBind.getDeclaringClass();
      String qualName = typeBind.getQualifiedName();
      Integer argIndex = CLASS_LIST.get(qualName);
      if (argIndex == null) return ICheckerType.FALSE;
      List<IXExpression> args = constr.arguments();
      // Guards the list access: a constructor with fewer arguments than the mapped index returns
      // FALSE.
      if (argIndex.intValue() >= args.size()) return ICheckerType.FALSE;
      IXExpression firstArg = args.get(argIndex.intValue());
      typeBind = firstArg.resolveTypeBinding();
      qualName = typeBind.getQualifiedName();
      // Only String-typed path arguments are checked, so new File(parentFile, "x") is skipped
      // because its first argument is a File.
      if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qualName)) return ICheckerType.FALSE;

      if (firstArg.getNodeType() == IXASTNode.SIMPLE_NAME)
      {
        IXSimpleName sname = (IXSimpleName) firstArg;
        IXBinding bind = sname.resolveBinding();
        if (bind instanceof IXVariableBinding)
        {
          // use the constant value of the referenced variable as the path
          IXVariableBinding varBind = (IXVariableBinding) bind;
          Object constValue = varBind.getConstantValue();
          if (constValue instanceof String)
          {
            pathName = (String) constValue;
          }
        }
      }
      else if (firstArg.getNodeType() == IXASTNode.STRING_LITERAL)
      {
        pathName = ((IXStringLiteral) firstArg).getLiteralValue();
      }
      // Example: "/etc/app.conf" passes this test and is reported, while "data/app.conf" returns
      // FALSE.
      if (!(pathName.startsWith("\\") || pathName.startsWith("/")))
      {
        return ICheckerType.FALSE;
      }
      node.setAttribute("ERROR_NODE", firstArg);
      return ICheckerType.TRUE;
    }
  }

  private final class ConstructError
    implements IJavaErrorDisplay
  {
    @Override
	public List<IJtestError> getErrors(
      List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
    {
      IXASTNode errNode = (IXASTNode) node.getAttribute("ERROR_NODE");
      JtestError err =
        new JtestError(getPosition(errNode), getErrorMessage(1));
      return toJtestErrorArray(err);
    }
  }

}
