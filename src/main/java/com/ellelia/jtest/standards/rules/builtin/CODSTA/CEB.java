/*
 * Reports blocks that hold only empty statements and no comments. For blocks that are method
 * bodies, BlockChecker first applies three settings read in build. These skip non-private
 * constructors, methods that override another, and methods that implement an interface method. It
 * then scans the statements and comments. On TRUE, BlockError places one error at the block's
 * opening brace.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXComment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * <dl>
 * <dt><b>Purpose</b><dd> Ensure that all blocks contain content.
 * 
 */
public class CEB extends AbstractParameterizedRule {
  private static final int[] HEAD_NODES = new int[] { IXASTNode.BLOCK };

  public static final String IGNORE_NON_PRIVATE_CONST = "IGNORE_NON_PRIVATE_CONST";
  public static final String IGNORE_OVERRIDING = "IGNORE_OVERRIDING";
  public static final String IGNORE_IMPLEMENTING = "IGNORE_IMPLEMENTING";
  public static final boolean IGNORE_NON_PRIVATE_CONST_DEFAULT = true;
  public static final boolean IGNORE_IMPLEMENTING_DEFAULT = true;
  public static final boolean IGNORE_OVERRIDING_DEFAULT = false;

  /**
   * Copied from the store in build; they stay false until build runs.
   */
  private boolean _bIgnoreNonPrivateConstObj = false;
  private boolean _bIgnoreOverridingObj = false;
  private boolean _bIgnoreImplementingObj = false;

  private final class BlockChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXBlock block = (IXBlock) javanode;
      final IXASTNode parent = block.getParent();
      // Only method bodies get the exemptions; other blocks, such as loop or if bodies, go
      // straight to the content check.
      if (parent.getNodeType() == IXASTNode.METHOD_DECLARATION) {
        final IXMethodDeclaration mdecl = (IXMethodDeclaration) parent;
        if (mdecl.isConstructor()) {
          final int mods = mdecl.getModifiers();
          // This setting skips only non-private constructors. A private constructor with an empty
          // body is still checked.
          if (!XModifierUtil.isPrivate(mods) && _bIgnoreNonPrivateConstObj) {
            return ICheckerType.FALSE;
          }
        }
        // skip overriding/implementing method bodies if so configured
        final IXMethodBinding mbind = mdecl.resolveBinding();
        if (!isNullBinding(mbind)) {
          final IXMethodBinding overBind = mbind.getOverriddenMethodBinding(false, true);
          if (!isNullBinding(overBind)) {
            // Example: with implementing ignored and overriding not, a body implementing an
            // interface method is skipped, while one overriding a class method is still checked.
            // With overriding ignored, both are skipped, because a failed interface test falls
            // through to this next one.
            if (overBind.getDeclaringClass().isInterface() && _bIgnoreImplementingObj) {
              return ICheckerType.FALSE;
            }
            if (_bIgnoreOverridingObj) {
              return ICheckerType.FALSE;
            }
          }
        }
      }
      // A block made only of ";" statements, like "{ ; ; }", has no non-empty statement and counts
      // as empty.
      final List<IXStatement> stmts = block.statements();
      boolean foundNonEmpty = false;
      for (final IXStatement stmt : stmts) {
        // any non-empty statement makes the block non-empty
        if (stmt.getNodeType() != IXASTNode.EMPTY_STATEMENT) {
          foundNonEmpty = true;
          break;
        }
      }
      if (foundNonEmpty) {
        return ICheckerType.FALSE;
      }
      // Reached only when every statement is empty; statementsWithComment also returns comments,
      // so only IXComment entries are tested below.
      final List stmtsWithComms = block.statementsWithComment();
      // a block holding a comment is not reported
      for (final Iterator iter = stmtsWithComms.iterator(); iter.hasNext();) {
        final Object curr = iter.next();
        if (curr instanceof IXComment) {
          return ICheckerType.FALSE;
        }
      }
      return ICheckerType.TRUE;
    }
  }

  private final class BlockError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
        final Node<IXASTNode, IXCompilationUnit> node) {
      // The first node is the BLOCK matched by this rule's head node type.
      final IXBlock block = (IXBlock) javanodes.get(0);
      final JtestError err =
        new JtestError(getPosition(block.getOpenBrace()), getErrorMessage(1));
      return toJtestErrorArray(err);
    }
  }

  public CEB(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setErrorDisplay(new BlockError());
    head_node.setNodeChecker(new BlockChecker());
    // Read on each build, so the checker uses the current store values.
    _bIgnoreImplementingObj = getBooleanStoreValue(IGNORE_IMPLEMENTING);
    _bIgnoreNonPrivateConstObj = getBooleanStoreValue(IGNORE_NON_PRIVATE_CONST);
    _bIgnoreOverridingObj = getBooleanStoreValue(IGNORE_OVERRIDING);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

}
