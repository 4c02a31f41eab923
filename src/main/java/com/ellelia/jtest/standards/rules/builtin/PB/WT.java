/*
 * Flags wrapper-type constructions and parse, valueOf or Byte.decode calls whose literal arguments
 * fail when parsed with the JDK method for that type. TypoChecker runs on each instance-creation
 * and method-invocation node. It resolves the wrapper type, collects a string literal and an
 * optional number-literal radix, and runs the parse on them; a failure stores the node under the
 * "error" attribute. TypoError then reads that attribute to place one error per flagged node.
 * Calls with non-literal arguments are never reported.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Reports constructions of java.lang.Byte, Short, Integer, Long, Float, Double
 * and Boolean, and calls of their parse/valueOf methods (and Byte.decode), whose
 * string literal argument (with an optional number literal radix) cannot be
 * parsed as a value of that wrapper type.
 **/

public class WT extends JavaRule {

  public WT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new TypoChecker());
    head_node.setErrorDisplay(new TypoError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_TYPES;
  }

  private static final int[] HEAD_TYPES = { IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.METHOD_INVOCATION };

  /**
   * Attribute key shared by TypoChecker, which writes the flagged node, and TypoError, which reads
   * it back for the error position.
   */
  private static final String ERROR = "error";

  /**
   * Order matters: isTypo picks the parse method by index, 0 for Byte through 6 for Boolean, and
   * getWrapperType returns these same constants.
   */
  private static final String[] CHECK_TYPES = { IJavaCommonTypeNames.JAVA_LANG_BYTE, IJavaCommonTypeNames.JAVA_LANG_SHORT, IJavaCommonTypeNames.JAVA_LANG_INTEGER, IJavaCommonTypeNames.JAVA_LANG_LONG, IJavaCommonTypeNames.JAVA_LANG_FLOAT, IJavaCommonTypeNames.JAVA_LANG_DOUBLE, IJavaCommonTypeNames.JAVA_LANG_BOOLEAN };

  private final class TypoChecker implements IJavaNodeChecker {

    private static final String BYTE = "java.lang.Byte";
    private static final String DECODE = "decode";

    public CheckType.CType check(Node node, IXASTNode javanode) {

      // Each helper checks the node type first, so at most one of them can match a given node.
      if (isTypoCreation(javanode) || isTypoParse(javanode)) {
        node.setAttribute(ERROR, javanode);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * Returns the literal values in order, or an empty list when there are zero or more than two
     * arguments or either argument is not of the expected literal kind; isTypo returns false for
     * an empty list, so computed arguments are never judged.
     */
    private List<String> getLiteralArguments(List<IXExpression> arguments) {
      List<String> literalArguments = new ArrayList<String>();

      if (arguments.size() >= 1 && arguments.size() <= 2) {
        // Parentheses are stripped first, so ("12") still counts as a string literal.
        IXExpression argument = arguments.get(0).getRidOfParenthesizedExpression();
        if (argument.getNodeType() == IXASTNode.STRING_LITERAL)
          literalArguments.add(((IXStringLiteral) argument).getLiteralValue());
        else
          return new ArrayList<String>();

        if (arguments.size() == 2) {
          argument = arguments.get(1).getRidOfParenthesizedExpression();
          // The radix is kept as text from toString, for example "16" for parseInt("ff", 16), and
          // is parsed back to an int in isTypo.
          if (argument.getNodeType() == IXASTNode.NUMBER_LITERAL)
            literalArguments.add(((IXNumberLiteral) argument).toString());
          else
            return new ArrayList<String>();
        }

        return literalArguments;
      }

      return new ArrayList<String>();
    }

    /**
     * Returns the matching CHECK_TYPES constant for the type's qualified name, or null for any
     * other type, which both callers treat as nothing to check.
     */
    private String getWrapperType(IXTypeBinding typeBinding) {
      String wrapperType = null;
      for (int i = 0; i < CHECK_TYPES.length; i++) {
        if (CHECK_TYPES[i].equals(typeBinding.getQualifiedName())) {
          wrapperType = CHECK_TYPES[i];
          break;
        }
      }
      return wrapperType;
    }

    /**
     * Runs the JDK parse for the wrapper and returns true when it throws NumberFormatException.
     * For example Byte "200" exceeds 127 and Integer "12a" is not a number, so both are typos,
     * while Integer "ff" with radix 16 gives 255 and passes. A radix text that Integer.parseInt
     * cannot read, such as 0x10, or a radix outside 2 to 36, also throws and is reported.
     */
    private boolean isTypo(String wrapperType, List<String> arguments) {
      if (arguments.size() != 1 && arguments.size() != 2)
        return false;

      try {
        if (wrapperType.equals(CHECK_TYPES[0])) { // Byte

          if (arguments.size() == 1)
            java.lang.Byte.parseByte(arguments.get(0));
          else
            // arguments.size == 2
            java.lang.Byte.parseByte(arguments.get(0), Integer.parseInt(arguments.get(1)));

        } else if (wrapperType.equals(CHECK_TYPES[1])) { // Short

          if (arguments.size() == 1)
            java.lang.Short.parseShort(arguments.get(0));
          else
            // arguments.size == 2
            java.lang.Short.parseShort(arguments.get(0), Integer.parseInt(arguments.get(1)));

        } else if (wrapperType.equals(CHECK_TYPES[2])) { // Integer

          if (arguments.size() == 1)
            Integer.parseInt(arguments.get(0));
          else
            // arguments.size == 2
            Integer.parseInt(arguments.get(0), Integer.parseInt(arguments.get(1)));

        } else if (wrapperType.equals(CHECK_TYPES[3])) { // Long

          if (arguments.size() == 1)
            Long.parseLong(arguments.get(0));
          else
            // arguments.size == 2
            Long.parseLong(arguments.get(0), Integer.parseInt(arguments.get(1)));

        } else if (wrapperType.equals(CHECK_TYPES[4])) { // Float

          // Float and Double take no radix here, so a second argument is ignored.
          Float.parseFloat(arguments.get(0));

        } else if (wrapperType.equals(CHECK_TYPES[5])) { // Double

          Double.parseDouble(arguments.get(0));

        } else if (wrapperType.equals(CHECK_TYPES[6])) { // Boolean

          // Parsing a boolean never throws, so this branch decides on its own: only true or false,
          // in any case, pass, and "yes" or "1" is reported.
          String booleanString = arguments.get(0);
          if (!"true".equalsIgnoreCase(booleanString) && !"false".equalsIgnoreCase(booleanString))
            return true;
        }
      } catch (NumberFormatException e) {
        return true;
      }

      return false;
    }

    private boolean isTypoCreation(IXASTNode javanode) {
      if (javanode.getNodeType() != IXASTNode.CLASS_INSTANCE_CREATION)
        return false;

      IXClassInstanceCreation instanceCreation = (IXClassInstanceCreation) javanode;

      IXTypeBinding instanceType = instanceCreation.resolveTypeBinding();
      if (isNullBinding(instanceType))
        return false;

      String wrapperType = getWrapperType(instanceType);
      if (wrapperType == null)
        return false;

      List<String> literalArguments = getLiteralArguments(instanceCreation.arguments());
      return isTypo(wrapperType, literalArguments);
    }

    private boolean isTypoParse(IXASTNode javanode) {
      if (javanode.getNodeType() != IXASTNode.METHOD_INVOCATION)
        return false;

      IXMethodInvocation method = (IXMethodInvocation) javanode;
      String name = method.getName().toString();

      // Both the method binding and its declaring class must resolve; otherwise the call is not
      // judged.
      IXMethodBinding mb = method.resolveMethodBinding();
      if (isNullBinding(mb))
        return false;

      IXTypeBinding declaringType = mb.getDeclaringClass();
      if (isNullBinding(declaringType))
        return false;

      // Only valueOf, any name starting with parse, and decode declared on java.lang.Byte get past
      // this point; the declaring type must then still be one of the wrappers.
      if (!"valueOf".equals(name) && !name.startsWith("parse") && !(DECODE.equals(name) && BYTE.equals(declaringType.getQualifiedName())))
        return false;

      String wrapperType = getWrapperType(declaringType);
      if (wrapperType == null)
        return false;

      List<String> literalArguments = getLiteralArguments(method.arguments());
      // Byte.decode also accepts hexadecimal and octal forms, so it is tested with decode itself.
      if (DECODE.equals(name) && literalArguments.size() == 1) {
        try {
          // Byte.decode accepts "0x7F" (127) but rejects "0x80" (128, out of range), and that
          // rejection is reported.
          java.lang.Byte.decode(literalArguments.get(0));
          return false;
        } catch (NumberFormatException e) {
          return true;
        }
      }
      // A decode call with a radix argument falls through to the plain Byte parse with that radix.
      return isTypo(wrapperType, literalArguments);
    }

  } // end private class

  private final class TypoError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // The position comes from the node that TypoChecker stored, and every flagged node gets
      // message 1.
      JtestError error = new JtestError(getPosition((IXASTNode) node.getAttribute(ERROR)), getErrorMessage(1));
      return toJtestErrorArray(error);
    }
  } // end private class

} // end WT class
