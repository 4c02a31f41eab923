/*
 * Reports a closing brace that shares its line with other code, unless it closes on the line where
 * it opened or what follows it is one of a set of allowed neighbours. The framework calls check on
 * each head-node token and keeps those whose symbol is "}". getErrors then filters by the brace's
 * parent, scans the closing braces on the parent's last line and asks isViolation about each one.
 * The eight ignore flags are read from the rule's store in build, so build must run before any
 * check or the flags keep their false initial values.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXScopeSymbol;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CBRACE extends AbstractParameterizedRule implements IJavaNodeChecker, IJavaErrorDisplay {
  /**
   * Index of the rule message used for every report this rule makes.
   */
  private static final int DEFAULT_MESSAGE = 1;
  private static final int[] HEAD_NODE_TYPES = {-104};

  public static final String IGNORE_ELSE = "IGNORE_ELSE";
  public static final String IGNORE_CATCH = "IGNORE_CATCH";
  public static final String IGNORE_FINALLY = "IGNORE_FINALLY";
  public static final String IGNORE_DO_WHILE = "IGNORE_DO_WHILE";
  public static final String IGNORE_TWO_BRACE = "IGNORE_TWO_BRACE";
  public static final String IGNORE_BRACE_SEMI_COLON = "IGNORE_BRACE_SEMI_COLON";
  public static final String IGNORE_BRACE_C_COMMENT = "IGNORE_BRACE_C_COMMENT";
  public static final String IGNORE_BRACE_S_COMMENT = "IGNORE_BRACE_S_COMMENT";

  public static final boolean IGNORE_ELSE_DEFAULT = true;
  public static final boolean IGNORE_CATCH_DEFAULT = true;
  public static final boolean IGNORE_FINALLY_DEFAULT = true;
  public static final boolean IGNORE_DO_WHILE_DEFAULT = true;
  public static final boolean IGNORE_TWO_BRACE_DEFAULT = true;
  public static final boolean IGNORE_BRACE_SEMI_COLON_DEFAULT = true;
  public static final boolean IGNORE_BRACE_C_COMMENT_DEFAULT = true;
  public static final boolean IGNORE_BRACE_S_COMMENT_DEFAULT = true;

  private boolean _bIgnoreBraceCComment = false;
  private boolean _bIgnoreBraceSemiColon = false;
  private boolean _bIgnoreBraceSComment = false;
  private boolean _bIgnoreCatch = false;
  private boolean _bIgnoreDoWhile = false;
  private boolean _bIgnoreElse = false;
  private boolean _bIgnoreFinally = false;
  private boolean _bIgnoreTwoBrace = false;

  /**
   * Parent node types whose closing brace is examined; a "}" under any other parent yields no
   * error.
   */
  private static final Set<Integer> _BLOCK_NODES_TO_CHECK = new HashSet<Integer>(Arrays.asList(Integer.valueOf(IXASTNode.BLOCK),
      Integer.valueOf(IXASTNode.TYPE_DECLARATION),
      Integer.valueOf(IXASTNode.SWITCH_STATEMENT),
      Integer.valueOf(IXASTNode.SWITCH_EXPRESSION)));

  public CBRACE (JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Matches on symbol text alone, so any head-node token whose text is exactly "}" qualifies; the
   * cast assumes every head node implements IXSymbol.
   */
  public final CheckType.CType check(Node node, IXASTNode javanode) {
    IXSymbol symbol = (IXSymbol) javanode;
    return "}".equals(symbol.getSymbol())? ICheckerType.TRUE : ICheckerType.FALSE;
  }

  @SuppressWarnings("unchecked")
  public final List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
    // Anything other than a single matched brace produces no report.
    if (javaNodes.size() != 1) {
      return NO_ERROR;
    }

    IXASTNode brace = javaNodes.get(0);
    IXASTNode block = brace.getParent();

    // The null test must come first, because the other two tests dereference the block. Blocks
    // whose parent is a lambda expression are skipped.
    if (block == null || !_BLOCK_NODES_TO_CHECK.contains(Integer.valueOf(block.getNodeType())) || isLambdaBlock(block)) {
      return NO_ERROR;
    }
    
    // The whole last line of the block is scanned, not just the matched brace, and the method
    // returns on the first closing brace that violates. A line therefore gives at most one error,
    // placed at the matched brace.
    IXLine xLine = block.getEndLineNode();
    // Collects the tokens of the head node type on that line, which the loop treats as IXBrace.
    List<IXBrace> xBraces = (List) xLine.getTokens(-104);
    for(IXBrace xBrace : xBraces) {
        if(xBrace.isOpenScope()) {
          continue;
        }
        if(isViolation(xBrace)) {
          return Collections.singletonList((IJtestError) new JtestError(getPosition(brace),
                  getErrorMessage(DEFAULT_MESSAGE)));
        }
    }
    return NO_ERROR;
  }
  
  /**
   * Dereferences the block's parent without a null test; getErrors calls it only after the block
   * itself is known to be non-null.
   */
  private boolean isLambdaBlock(IXASTNode xastNode) {
      if(xastNode.getParent().getNodeType() == IXASTNode.LAMBDA_EXPRESSION)
          return true;
      return false;
  }
  
  private boolean isViolation(IXBrace xBrace) {
      // The two substrings exclude exactly the character at index iStartColumn - 1. For the line "
      // } else {" with the brace at column 3, before is "" and after is "else {".
      String sLineContent = xBrace.getStartLineNode().getLineString();
      int iStartColumn = xBrace.getStartColumn();
      String sAfterString = sLineContent.substring(iStartColumn).trim();
      String sBeforeString = sLineContent.substring(0, iStartColumn - 1).trim();
      IXScopeSymbol xOpenBrace = xBrace.getCorrespondingOpenScope();
      // A brace that closes on the same line where it opened, as in "{ return x; }", is never a
      // violation.
      if (xOpenBrace != null && xBrace.getStartLine() == xOpenBrace.getStartLine()) {
          return false;
      }
      // Only a brace with nothing before it, or with just "}" before it when IGNORE_TWO_BRACE is
      // set, can pass the checks below; "x++; }" is always reported.
      if (sBeforeString.isEmpty() || (_bIgnoreTwoBrace && sBeforeString.equals("}"))) {
        if (_bIgnoreElse && sAfterString.startsWith("else")){
            return false;
        }
        if(_bIgnoreCatch && sAfterString.startsWith("catch")){
            return false;
        }
        if(_bIgnoreFinally && sAfterString.startsWith("finally")){
            return false;
        }
        if(_bIgnoreBraceSComment && sAfterString.startsWith("//")){
            return false;
        }
        if(_bIgnoreBraceCComment && sAfterString.startsWith("/*")){
            return false;
        }
        if (_bIgnoreTwoBrace && sAfterString.startsWith("}")){
            return false;
        }
        // "} while" passes only when the token before the matching open brace is the keyword do,
        // so a while that follows the close of any other block is still reported.
        if(_bIgnoreDoWhile && sAfterString.startsWith("while") && xOpenBrace != null) {
            IXASTNode xPreviousNode = xOpenBrace.getPreviousNonWhitespaceAndCommentLeafNode();
            if (xPreviousNode != null && xPreviousNode.getNodeType() == -116 && 
                    ((IXSyntaxKeyword)xPreviousNode).getKeyword().equals("do")) {
                return false;
            }
        }
        // Only a lone ";" counts, so "};" passes but "}; x++;" does not.
        if (_bIgnoreBraceSemiColon && sAfterString.equals(";")) {
            return false;
        }
        // A brace alone on its line always passes.
        if (sAfterString.isEmpty()) {
            return false;
        }
      }
      // Reached when code precedes the brace or when what follows it matches none of the enabled
      // exceptions.
      return true;
  }

  @SuppressWarnings("unchecked")
  protected void build(Node head_node) {
    // The same instance serves as both node checker and error display.
    head_node.setNodeChecker(this);
    head_node.setErrorDisplay(this);

    _bIgnoreBraceCComment = getBooleanStoreValue(IGNORE_BRACE_C_COMMENT);
    _bIgnoreBraceSemiColon = getBooleanStoreValue(IGNORE_BRACE_SEMI_COLON);
    _bIgnoreBraceSComment = getBooleanStoreValue(IGNORE_BRACE_S_COMMENT);
    _bIgnoreCatch = getBooleanStoreValue(IGNORE_CATCH);
    _bIgnoreDoWhile = getBooleanStoreValue(IGNORE_DO_WHILE);
    _bIgnoreElse = getBooleanStoreValue(IGNORE_ELSE);
    _bIgnoreFinally = getBooleanStoreValue(IGNORE_FINALLY);
    _bIgnoreTwoBrace = getBooleanStoreValue(IGNORE_TWO_BRACE);
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }
}
