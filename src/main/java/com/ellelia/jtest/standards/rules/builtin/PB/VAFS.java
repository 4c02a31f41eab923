/*
 * Flags format and printf calls on Formatter, PrintStream, PrintWriter and String whose literal
 * format string asks for a different number of arguments than the call passes. VarArgsChecker
 * matches each invocation's declaring class and signature against the two tables. It then finds
 * the format string after an optional Locale, counts its specifiers with PATTERN and compares the
 * count with the arguments that follow. VarArgsError marks the method name of each flagged call.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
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

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VAFS extends JavaRule {

  /**
   * This checker reports calls to the format/printf methods listed in
   * VARARGS_CLASSES and VARARGS_METHODS whose number of passed arguments
   * doesn't match the number of arguments the format string needs.
   * 
   */
  private static final class VarArgsChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXMethodInvocation xmi = (IXMethodInvocation) javanode;
      final IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (!isNullBinding(ixmb)) {
        final IXTypeBinding ixtb = ixmb.getDeclaringClass();
        // Both the class and the exact signature must be listed; TRUE is what makes VarArgsError
        // report the call.
        if (isVarArgsMethod(ixmb, ixtb) && !argsMatch(xmi)) {
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }

    @SuppressWarnings("unchecked")
    private static boolean argsMatch(final IXMethodInvocation xmi) {
      final List arguments = xmi.arguments();
      // Position of the format string: 0 normally, 1 when the first argument's type is Locale;
      // passed arguments are counted from just after it.
      int string_index = 0;
      IXExpression arg = (IXExpression) arguments.get(0);
      final IXTypeBinding ixtb = arg.resolveTypeBinding();
      if (!isNullBinding(ixtb)) {
        if (LOCALE.equals(ixtb.getQualifiedName())) {
          arg = (IXExpression) arguments.get(1);
          string_index = 1;
        }
        // Only a string literal is counted; any other format expression, or an unresolved first
        // argument type, is accepted as matching.
        if (arg instanceof IXStringLiteral) {
          final int formatArgs = numFormatArgs((IXStringLiteral) arg);
          final int passedArgs = numPassedArgs(arguments, string_index + 1);
          // If passedArgs is -1,printflike format could be single array type,so no need check diff
          if (passedArgs != -1 && formatArgs != passedArgs) {
            return false;
          }
        }
      }
      return true;
    }

    private static boolean isVarArgsMethod(final IXMethodBinding ixmb, final IXTypeBinding ixtb) {
      final List<String> classes = Arrays.asList(VARARGS_CLASSES);
      final List<String> methods = Arrays.asList(VARARGS_METHODS);
      if (classes.contains(ixtb.getQualifiedName())) {
        if (methods.contains(ixmb.getMethodDefinition(true))) {
          return true;
        }
      }
      return false;
    }

    private static int numFormatArgs(final IXStringLiteral xsl) {

      // count tallies specifiers without an index and largest tracks the highest n$ index, and the
      // larger wins: "%2$s %1$s" gives 2, "%s %d %%" gives 2, "%1$s %s %s" gives 2.
      int count = 0;
      int largest = 0;
      final String format = xsl.getLiteralValue();
      final Pattern pattern = Pattern.compile(PATTERN);
      final Matcher matcher = pattern.matcher(format);
      while (matcher.find()) {
        final String match = format.substring(matcher.start(), matcher.end());
        // %< reuses the previous argument; since the index group needs a $, text like %<s matches
        // as %< and is skipped here.
        if (match.endsWith("%") || match.startsWith("%<")) { //$NON-NLS-1$ //$NON-NLS-2$
          continue;
        }
        // The index is the text between % and $; one containing <, such as %1<$s, fails to parse
        // and that specifier is ignored.
        final int opt_arg = match.indexOf('$');
        if (opt_arg >= 0) {
          final String arg = match.substring(1, opt_arg);
          try {
            final int arg_int = Integer.parseInt(arg);
            if (arg_int > largest) {
              largest = arg_int;
            }
          }
          catch (final NumberFormatException nfe) {
            continue;
          }
        }
        else {
          count++;
        }
      }
      if (largest > count) {
        count = largest;
      }
      return count;
    }

    private static int numPassedArgs(final List arguments, final int position) {
      // For format(Locale, "%d", 1) this is 3 - 2 = 1; the array test applies only when exactly
      // one argument follows the format.
      final int args = arguments.size() - position;
      if (args == 1) {
        final IXExpression xe = (IXExpression) arguments.get(position);
        final IXTypeBinding ixtb = xe.resolveTypeBinding();
        if (ixtb.isArray()) {
          return -1;
        }
      }
      return args;
    }
  }

  private final class VarArgsError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // The checker's invocation is the first node, and message 1 names the method.
      final IXMethodInvocation xmi = (IXMethodInvocation) javanodes.get(0);
      return toJtestErrorArray(new JtestError(getPosition(xmi.getName()), getErrorMessage(1, xmi.getName().getIdentifier())));
    }
  }

  private static final int[ ] METH_INVS = new int[ ] { IXASTNode.METHOD_INVOCATION };

  protected static final String[ ] VARARGS_CLASSES = { "java.util.Formatter", //$NON-NLS-1$
                                                       "java.io.PrintStream", //$NON-NLS-1$
                                                       "java.io.PrintWriter", //$NON-NLS-1$
                                                       "java.lang.String" //$NON-NLS-1$
  };

  /**
   * isVarArgsMethod compares these strings verbatim with getMethodDefinition(true), so any change
   * in spelling or spacing stops a match.
   */
  protected static final String[ ] VARARGS_METHODS = { "format(java.util.Locale,java.lang.String,java.lang.Object[])", //$NON-NLS-1$
                                                       "format(java.lang.String,java.lang.Object[])", //$NON-NLS-1$
                                                       "printf(java.util.Locale,java.lang.String,java.lang.Object[])", //$NON-NLS-1$
                                                       "printf(java.lang.String,java.lang.Object[])" //$NON-NLS-1$
  };

  protected static final String LOCALE = "java.util.Locale"; //$NON-NLS-1$

  private static final String P_ARGUMENT_INDEX = "([0-9<]+\\$)?"; //$NON-NLS-1$

  /**
   * At most one flag is matched; in %-+5d the + is taken as the conversion, so the specifier is
   * still counted once.
   */
  private static final String P_FLAGS = "[\\-#\\+ 0,\\(]?"; //$NON-NLS-1$

  private static final String P_WIDTH = "([0-9]*)?"; //$NON-NLS-1$

  private static final String P_PRECISION = "(\\.[0-9]*)?"; //$NON-NLS-1$

  /**
   * The conversion excludes n, so %n is not counted; %% matches and is skipped when counting. The
   * optional t or T makes a date form such as %tY count as one specifier.
   */
  private static final String P_CONVERSION = "[tT]?[^n]"; //$NON-NLS-1$

  /**
   * For example, %-10.2f matches as flag -, width 10, precision .2 and conversion f.
   */
  protected static final String PATTERN = new StringBuffer("%").append(P_ARGUMENT_INDEX).append(P_FLAGS).append(P_WIDTH).append(P_PRECISION).append(P_CONVERSION).toString();

  public VAFS(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new VarArgsChecker());
    head_node.setErrorDisplay(new VarArgsError());
  }

  @Override
  protected int[ ] getHeadNodeTypes() {
    return METH_INVS;
  }
}
