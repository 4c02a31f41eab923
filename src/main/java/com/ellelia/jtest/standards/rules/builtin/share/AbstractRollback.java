/*
 * Builds a rule pattern that reports, at each catch keyword of a try statement, the tracked
 * resource variables that no call in that catch clause handles. The checkers on the child nodes
 * under the block head share two sets through Node's global attributes. IgnoreChecker puts the
 * bindings of variables whose assigned or initial value isIgnoreRightSide accepts into
 * IGNORE_TABLE, and it adds other assigned targets to VARIABLE. LocalDeclChecker adds declared
 * locals that are not in IGNORE_TABLE to VARIABLE. BlockError then reads VARIABLE and, for each
 * catch clause, searches that clause's calls for one that handles each variable.
 */
package com.ellelia.jtest.standards.rules.builtin.share;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractRollback extends AbstractCloseConnection {
  /**
   * Head-node checker: accepts a block only under a try statement parent, then applies the
   * ignore-variables check from the base class.
   */
  private final static class BlockChecker
  implements IJavaNodeChecker
  {
    /**
     * Returns FALSE for a block not directly under a try statement, so BlockError can later cast
     * the parent to IXTryStatement without checking; otherwise the result is whatever the base
     * ignore-variables checker returns for the same node.
     */
    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode){
      final IXBlock block = (IXBlock) javanode;
      final IXASTNode parent = block.getParent();
      if (parent.getNodeType() != IXASTNode.TRY_STATEMENT)
        return ICheckerType.FALSE;

      return new AbstractCloseConnection.IgnoreVariablesChecker().check(node, javanode);
    }
  }

  private final class BlockError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node)
    throws Exception{
      final IXBlock block = (IXBlock) javanodes.get(0);
      final IXTryStatement tryStmt = (IXTryStatement)block.getParent();

      final Set<IXVariableBinding> trans = (Set<IXVariableBinding>) Node.getGlobalAttribute(VARIABLE);
      // With no VARIABLE set recorded, no variable is tracked and null is returned instead of an
      // empty list.
      if (trans == null)
        return null;

      LinkTable link_table = (LinkTable) Node.getGlobalAttribute(LINK_TABLE);
      if (link_table == null){
        link_table = new LinkTable();
      }
      final List <JtestError> errors = new ArrayList<JtestError>();

      final Map <IXVariableBinding, JtestError> error_table = new HashMap<IXVariableBinding, JtestError>();
      final List<IXCatchClause> catchCls = tryStmt.catchClauses();
      for(final Iterator<IXCatchClause> iter0 = catchCls.iterator(); iter0.hasNext();){
        final IXCatchClause catchCl = iter0.next();

        // Only method invocations are cast to IXMethodInvocation below; other collected nodes reach
        // only the indirect level check.
        final List<IXASTNode> mvs = catchCl.findNodes(new int[]{IXASTNode.METHOD_INVOCATION, IXASTNode.SUPER_METHOD_INVOCATION});
        for(final IXVariableBinding binding : trans){
          final String id = binding.getName();
          if (AbstractRollback.isNullBinding(binding))
            continue;

          // i is declared outside the loop so that afterwards i < size means a break found a
          // handling call and i == size means none did.
          int i = 0;
          for(int size2 = mvs.size(); i < size2; i++){
            final IXASTNode mv = mvs.get(i);

            // A direct close call on the variable, or a closing utility call naming it, ends the
            // search at once; super invocations skip this test and go straight to the indirect
            // check.
            if ((mv.getNodeType() == IXASTNode.METHOD_INVOCATION)
            &&(isClosingVariableUtilMethod( id, (IXMethodInvocation)mv) || isCloseMethod(id, (IXMethodInvocation)mv))){
              break;
            }
            // A fresh visited set is passed on each call; any level other than -1 counts as the
            // call reaching the variable indirectly and handling it.
            final int level = AbstractRollback.this.getIndirectCheckLevel(mv, id, new HashSet<>());
            if ((level != -1)) break;
          }
          // Example: a catch clause with no method calls gives an empty mvs, so i stays 0, the
          // test 0 >= 0 holds and every non-null tracked variable gets an error at that catch
          // keyword.
          if ((i >= mvs.size())){
            final JtestError error = new JtestError(getPosition(catchCl.getCatchKeyword()), getErrorMessage(1, id));
            // Keyed by binding; the table holds only the errors of the current catch clause.
            error_table.put(binding, error);
          }

        }
        // This clause's errors move to the result and the table is emptied before the next clause,
        // so each clause reports each variable at most once.
        errors.addAll(error_table.values());
        error_table.clear();
      }
      return toJtestErrorArray(errors);
    }
  }

  /**
   * Fills the global ignore table and, for assignments, the tracked-variable set; it always
   * returns TRUE, so it never filters nodes out of the match.
   */
  private final class IgnoreChecker
  implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode){
      // The table is read from and written back to the global attributes on every call, so a set
      // created here for the first node is the one later nodes and LocalDeclChecker see.
      Set <IXBinding> table = (Set<IXBinding>) Node.getGlobalAttribute("IGNORE_TABLE");
      if (table == null){
        table = new HashSet<IXBinding>();
      }

      if (javanode.getNodeType() == IXASTNode.ASSIGNMENT) {
        final IXAssignment assign = (IXAssignment) javanode;

        final IXExpression left = assign.getLeftHandSide();
        if ((left.resolveTypeBinding() != null)&&(AbstractRollback.this.isValidType(left.resolveTypeBinding()))){
          final IXExpression right = assign.getRightHandSide();

          // An ignorable right side marks the left-hand variable as ignored; otherwise the
          // left-hand variable becomes tracked in VARIABLE, wherever it was declared.
          if (isIgnoreRightSide(node, left, right, true)){
            final IXSimpleName sn = AbstractRollback.this.getValidLeftSide(left, false);
            if ((sn != null)&&(!AbstractRollback.isNullBinding(sn.resolveBinding()))){
              table.add(sn.resolveBinding());
            }
          }else{
            final IXSimpleName sn = AbstractRollback.this.getValidLeftSide(left, false);
            Set <IXBinding> variables = (Set<IXBinding>) Node.getGlobalAttribute(AbstractRollback.VARIABLE);
            if (sn != null){
              if (variables == null){
                variables = new HashSet<IXBinding>();
              }
              variables.add(sn.resolveBinding());
            }
            Node.setGlobalAttribute(AbstractRollback.VARIABLE, variables);
          }
        }
      }else if (javanode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
        // Only fragments whose binding and type resolve are considered.
        final IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) javanode;
        final IXVariableBinding vb = frag.resolveBinding();
        // A fragment with an ignorable initializer is marked ignored; one without is left for
        // LocalDeclChecker to track, as this branch never touches VARIABLE.
        if ((!isNullBinding(vb)) && (vb.getType() != null)&& (AbstractRollback.this.isValidType(vb.getType()))){
          final IXExpression init = frag.getInitializer();
          if (isIgnoreRightSide(node, frag.getName(), init, true)&&(!isNullBinding(frag.getName().resolveBinding()))){
            table.add(frag.getName().resolveBinding());
          }
        }
      }
      Node.setGlobalAttribute("IGNORE_TABLE", table);

      return ICheckerType.TRUE;
    }
  }

  private final class LocalDeclChecker
  implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode){
      final IXVariableDeclarationStatement vdecl = (IXVariableDeclarationStatement) javanode;

      if (!AbstractRollback.this.isValidType(vdecl.getType().resolveBinding()))
        return ICheckerType.DONT_CARE;

      Set ignore_vars = (Set) Node.getGlobalAttribute("IGNORE_TABLE");
      if (ignore_vars == null){
        ignore_vars = new HashSet();
      }
      final List frag = vdecl.fragments();
      CheckType.CType result = ICheckerType.DONT_CARE;
      for(final Iterator iter = frag.iterator(); iter.hasNext();){
        final IXVariableDeclarationFragment var =(IXVariableDeclarationFragment)iter.next();
        final IXSimpleName name = var.getName();
        // Whether a fragment is skipped depends on what IgnoreChecker has put into IGNORE_TABLE by
        // the time this checker runs on the statement.
        if (ignore_vars.contains(name.resolveBinding()))
          continue;
        Set set = (Set)Node.getGlobalAttribute(AbstractRollback.VARIABLE);
        if (set == null){
          set = new HashSet();
        }
        set.add(var.resolveBinding());
        Node.setGlobalAttribute(AbstractRollback.VARIABLE, set);
        // Example: in one declaration of a and b of a valid type where only a is ignored, b alone
        // is added and the result is TRUE; if both are ignored the result stays DONT_CARE.
        result = ICheckerType.TRUE;
      }
      return result;
    }

  }
  private final static int[] HEAD_NODES = {IXASTNode.BLOCK};
  private final static String LINK_TABLE = "LINK_TABLE";
  private final static String METHODS = "METHODS";
  private final static String VARIABLE = "VARIABLE";
  private final static String LOCAL_VAR = "LOCAL_VAR";
  private final static int[] VARIABLE_DECLARATION_TYPE = { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
  private final static int[] ASSIGNMENT_TYPE = { IXASTNode.ASSIGNMENT };

  protected AbstractRollback(final JtestRuleTemplate ruleTemplate){
    super(ruleTemplate);
  }

  /**
   * Attaches ignores and ldecl as next nodes of the head, and sets the block checker and
   * BlockError on the head itself.
   */
  @Override
  protected void build(final Node<IXASTNode, IXCompilationUnit> head_node, final boolean ignoreFinally){
    // Matches variable declaration fragments and assignments, the same two types IgnoreChecker
    // branches on.
    final Node<IXASTNode, IXCompilationUnit> ignores = new Node<IXASTNode, IXCompilationUnit>(new int[]{IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
            IXASTNode.ASSIGNMENT}, this, head_node.getFilePath());
    ignores.setNodeChecker(new AbstractRollback.IgnoreChecker());
    ignores.setCollector("IGNORE", ICollectorScope.GLOBAL_SCOPE);

    // Variable declaration statements are cast to IXVariableDeclarationStatement by
    // LocalDeclChecker.
    final Node<IXASTNode, IXCompilationUnit> ldecl = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.VARIABLE_DECLARATION_STATEMENT, this, head_node.getFilePath());
    ldecl.setNodeChecker(new AbstractRollback.LocalDeclChecker());
    ldecl.setCollector(LOCAL_VAR, ICollectorScope.GLOBAL_SCOPE);

    final Node<IXASTNode, IXCompilationUnit> mv = new Node<IXASTNode, IXCompilationUnit>(new int[]{IXASTNode.METHOD_INVOCATION,
            IXASTNode.SUPER_METHOD_INVOCATION}, this, head_node.getFilePath());
    mv.setCollector(AbstractRollback.METHODS, ICollectorScope.GLOBAL_SCOPE);

    head_node.setNodeChecker(new BlockChecker());
    head_node.next(ignores);
    head_node.next(ldecl);

    // BlockError runs on the matched head block and reads the VARIABLE set filled by the two child
    // checkers.
    head_node.setErrorDisplay(new BlockError());
  }

  @Override
  protected int[] getHeadNodeTypes(){
    return HEAD_NODES;
  }

}
