/*
 * Reports string literals and text blocks whose text contains a \n or \r escape sequence. It uses
 * message 1 for \n and message 2 for \r, so "\r\n" yields both. No node checker is installed;
 * ErrorChecker tests each visited node's toString text directly.
 */
package com.ellelia.jtest.standards.rules.builtin.PORT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Detect hardcoded line separator escapes (\\n and \\r) in string literals.
 */
public class LNSP extends JavaRule
{
  /**
   * Text blocks are visited as well as ordinary literals, so triple-quoted strings are checked the
   * same way.
   */
  private static final int[] NODE_TYPES = {
    IXASTNode.STRING_LITERAL,
    IXASTNode.TEXT_BLOCK, // text block
  };

  public LNSP(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
protected int[] getHeadNodeTypes()
  {
    return NODE_TYPES;
  }

  @Override
protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
  {
    headNode.setErrorDisplay(new ErrorChecker());
  }

  private final class ErrorChecker implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(
      List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node)
      throws Exception
    {
      List<JtestError> errors = new ArrayList<JtestError>();
      IXASTNode currentNode = node.getCurrentJavaNode();

      // The contains call is a quick pre-filter. containsValidLineSeparator then rules out a
      // backslash that is itself escaped.
      if((currentNode.toString().contains("\\n")) && containsValidLineSeparator(currentNode.toString(), 'n'))
      {
        errors.add(new JtestError(getPosition(currentNode), getErrorMessage(1)));
      }
      if((currentNode.toString().contains("\\r")) && containsValidLineSeparator(currentNode.toString(), 'r'))
      {
        errors.add(new JtestError(getPosition(currentNode), getErrorMessage(2)));
      }

      return toJtestErrorArray(errors);
    }


	/**
     * Indicates whether the string provided contains the character that is backslashed
     *
     * @param text
     *            the string to search
     * @param character
     *            the character to search after the
     *            backslash
     *
     * @return true if there is a valid line separator, false otherwise
     */
    public boolean containsValidLineSeparator(String text, char character) {
        for (int i = 0; i < text.length(); ) {
            final char c = text.charAt(i);
            // A backslash consumes the next character, so a doubled backslash is skipped as one
            // pair. Example: the text "\\n" steps from index 1 to 3, finds n with no backslash
            // before it and returns false, while "a\n" returns true at index 2.
            if ((c == '\\') && ((i + 1) < text.length())) {
                final char nextChar = text.charAt(i + 1);
                if (nextChar == character) {
                    return true;
                }
                i += 2;
            } else {
                i++;
            }
        }
        return false;
    }
  }


}
