/*
 * Reports synchronized statements whose lock is a view obtained from a java.util collection,
 * meaning a method called on a receiver of a listed type. check first tests the receiver of a lock
 * that is itself a method call. Otherwise it resolves the lock's variable and tests that
 * variable's initializer in checkIfIsBackingCollection. A receiverless call is traced through
 * return statements by followWithMethod. Fields without a direct declaration are found by
 * getBindedVariableDecl. The error display then reports each flagged statement by its lock name or
 * expression text.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Do not perform synchronized operations on the backing collection of a view object
 */

public class SOBC extends JavaRule
{
  /**
   * Binary type names compared against getBinaryName() of receiver and lock types; filled once in
   * the static block below and only read afterwards.
   */
  private static final Set<String> _collectionList = new HashSet<String>();

  static
  {
    _collectionList.add("java.util.Set");
    _collectionList.add("java.util.Map.Entry");
    _collectionList.add("java.util.Map");
    _collectionList.add("java.util.SortedSet");
    _collectionList.add("java.util.SortedMap");
    _collectionList.add("java.util.Enumeration");
    _collectionList.add("java.util.List");
    _collectionList.add("java.util.Collection");
    _collectionList.add("java.util.ArrayDeque");
    _collectionList.add("java.util.AbstractCollection");
    _collectionList.add("java.util.AbstractList");
    _collectionList.add("java.util.AbstractSequentialList");
    _collectionList.add("java.util.AbstractSet");
    _collectionList.add("java.util.HashSet");
    _collectionList.add("java.util.LinkedHashSet");
    _collectionList.add("java.util.TreeSet");
    _collectionList.add("java.util.AbstractMap");
    _collectionList.add("java.util.HashMap");
    _collectionList.add("java.util.TreeMap");
    _collectionList.add("java.util.WeakHashMap");
    _collectionList.add("java.util.LinkedHashMap");
    _collectionList.add("java.util.IdentityHashMap");
    _collectionList.add("java.util.ArrayList");
    _collectionList.add("java.util.LinkedList");
    _collectionList.add("java.util.NavigableSet");
    _collectionList.add("java.util.NavigableMap");
    _collectionList.add("java.util.ListIterator");
    _collectionList.add("java.util.Iterator");
    _collectionList.add("java.util.Deque");
    _collectionList.add("java.util.Stack");
    _collectionList.add("java.util.Queue");
    _collectionList.add("java.util.Dictionary");
    _collectionList.add("java.util.Hashtable");
    _collectionList.add("java.util.Properties");
    _collectionList.add("java.util.BitSet");
    _collectionList.add("java.util.EnumMap");
    _collectionList.add("java.util.EnumSet");
  }

  private static final int[] NODE_TYPES = {IXASTNode.SYNCHRONIZED_STATEMENT};

  public SOBC(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
  {
    headNode.setNodeChecker(new SynchronizedOnBackingCollectionChecker());
    headNode.setErrorDisplay(new NotSynchOnBackingCollectionError());
  }

  protected int[] getHeadNodeTypes()
  {
    return NODE_TYPES;
  }

  private final class SynchronizedOnBackingCollectionChecker
    implements IJavaNodeChecker
  {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode typeNode)
      throws Exception
    {
      IXSynchronizedStatement synchronizedStatement = (IXSynchronizedStatement) typeNode;
      IXExpression expression = synchronizedStatement.getExpression();
      IXTypeBinding ixTypeBinding;

      // For example, in synchronized (m.keySet()) with m typed as java.util.Map, the receiver's
      // type is listed and the statement is reported at once.
      if (expression instanceof IXMethodInvocation)
      {
        IXExpression ixExpression = ((IXMethodInvocation) expression).getExpression();
        // An unqualified call such as synchronized (keys()) has no receiver, so the returned value
        // is traced through method bodies instead.
        if (ixExpression == null)
        {
          return followWithMethod(typeNode, expression);
        }
        ixTypeBinding = ixExpression.resolveTypeBinding();
        if (!isNullBinding(ixTypeBinding))
        {
          if (_collectionList.contains(ixTypeBinding.getBinaryName()))
          {
            return TRUE;
          }
        }
      }

      // The lock's own type must be listed. An unresolved type binding does not rule the lock out;
      // the check goes on to the variable lookup.
      ixTypeBinding = expression.resolveTypeBinding();

      if (!isNullBinding(ixTypeBinding))
      {
        String collectionViewTypeBindingName = ixTypeBinding.getBinaryName();
        if (!_collectionList.contains(collectionViewTypeBindingName))
        {
          return FALSE;
        }
      }

      // From here on the lock must name a variable; anything else, or an unresolved name, gives
      // FALSE.
      IXSimpleName xSimpleName = expression.getXSimpleName();
      IXBinding ixBinding = xSimpleName == null ? null : xSimpleName.resolveBinding();

      if (!(ixBinding instanceof IXVariableBinding))
      {
        return FALSE;
      }

      IXVariableDeclaration variableDeclaration = ((IXVariableBinding) ixBinding).getVariableDeclaration();

      // When the binding offers no declaration, the unit is searched for a declaration fragment
      // with an equal binding.
      if (variableDeclaration == null)
      {
        //field which is getting assigned
        variableDeclaration = getBindedVariableDecl(typeNode, ixBinding);
        if (variableDeclaration == null)
        {
          return FALSE;
        }
      }

      return checkIfIsBackingCollection(variableDeclaration);
    }

    private CheckType.CType checkIfIsBackingCollection(IXVariableDeclaration variableDeclaration)
    {
      // Only initializers that call a method on a receiver of a listed type qualify. For example,
      // Set s = m.keySet() with m of type java.util.Map gives TRUE, while Set s = new HashSet()
      // gives FALSE.
      IXExpression initializer = variableDeclaration.getInitializer();

      if (initializer instanceof IXMethodInvocation)
      {
        IXExpression ixExpression = ((IXMethodInvocation) initializer).getExpression();
        // A receiverless initializer call is not followed further.
        if (ixExpression == null)
        {
          return FALSE;
        }
        IXTypeBinding ixTypeBinding = ixExpression.resolveTypeBinding();
        String backingCollectionTypeBindingName = ixTypeBinding == null ? "" : ixTypeBinding.getBinaryName();
        if (_collectionList.contains(backingCollectionTypeBindingName))
        {
          return TRUE;
        }
      }
      return FALSE;
    }

    private CheckType.CType followWithMethod(IXASTNode typeNode, IXExpression ixExpression)
      throws ParseException, BigFileException
    {
      IXCompilationUnit xCompilationUnit = typeNode.getXCompilationUnit();
      if (xCompilationUnit == null) return FALSE;

      // Every method declaration in the unit is scanned, not only the invoked one. The first
      // return statement that matches decides the result.
      List<IXMethodDeclaration> nodes = xCompilationUnit.findNodes(new int[]{IXASTNode.METHOD_DECLARATION});
      for (IXMethodDeclaration decl : nodes)
      {
        // abstract and interface methods have no body
        if (decl.getBody() == null)
        {
          continue;
        }
        List<IXReturnStatement> returnStatements = decl.getBody().findNodes(new int[]{IXASTNode.RETURN_STATEMENT});
        for (IXReturnStatement ixReturnStatement : returnStatements)
        {
          IXExpression expression = ixReturnStatement.getExpression();
          if (expression == null)
          {
            continue;
          }
          // A return matches when the declaration's binding is unresolved, when the lock's type
          // equals the returned expression's type, or when the declaration's binding equals the
          // invoked method's binding. The cast holds because this method is only called with a
          // lock that is a method invocation.
          IXTypeBinding ixTypeBinding = ixExpression.resolveTypeBinding();
          IXMethodBinding methodBinding = decl.resolveBinding();
          if (isNullBinding(methodBinding)
            || (!isNullBinding(ixTypeBinding) && ixTypeBinding.isEqualTo(expression.resolveTypeBinding()))
            || (methodBinding.isEqualTo(
            ((IXMethodInvocation) ixExpression).resolveMethodBinding()))
            )
          {
            // Returns that do not name a variable, such as return new ArrayList(), are skipped so
            // that later returns can still match.
            IXSimpleName xSimpleName = expression.getXSimpleName();
            if (xSimpleName == null || !(xSimpleName.resolveBinding() instanceof IXVariableBinding))
            {
              continue;
            }
            IXVariableBinding ixBinding = (IXVariableBinding) xSimpleName.resolveBinding();
            IXVariableDeclaration variableDeclaration = ixBinding == null ? null : ixBinding.getVariableDeclaration();
            if (variableDeclaration == null)
            {
              // A matched return whose variable has no declaration ends the search with FALSE; no
              // further methods are tried.
              return FALSE;
            }
            return checkIfIsBackingCollection(variableDeclaration);
          }
        }
      }
      return FALSE;
    }
  }

  /**
   * Linear search over all variable declaration fragments in the compilation unit. Fragments with
   * unresolved bindings are skipped, and the first fragment with an equal binding wins.
   */
  private IXVariableDeclarationFragment getBindedVariableDecl(IXASTNode typeNode, IXBinding bind)
  {
    IXCompilationUnit xCompilationUnit = typeNode.getXCompilationUnit();

    if (xCompilationUnit == null)
    {
      return null;
    }

    // Each lookup walks the whole unit again, so its cost grows with the number of declarations in
    // the file.
    List<IXVariableDeclarationFragment> nodes = xCompilationUnit
      .findNodes(new int[]{IXASTNode.VARIABLE_DECLARATION_FRAGMENT});

    for (IXVariableDeclarationFragment nod : nodes)
    {
      IXVariableBinding ixVariableBinding = nod.resolveBinding();
      if (isNullBinding(ixVariableBinding))
      {
        continue;
      }
      if (ixVariableBinding.isEqualTo(bind))
      {
        // The fragment is returned as the variable declaration whose initializer check then
        // inspects.
        return nod;
      }
    }
    return null;
  }

  private final class NotSynchOnBackingCollectionError
    implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors(List<IXASTNode> aNodes, Node<IXASTNode, IXCompilationUnit> node)
      throws Exception
    {
      // One error is produced for each flagged node, each positioned on its whole synchronized
      // statement.
      List<IJtestError> error = new ArrayList<IJtestError>();
      for (IXASTNode ixNode : aNodes)
      {
        IXSimpleName xSimpleName = ((IXSynchronizedStatement) ixNode).getExpression().getXSimpleName();
        if (xSimpleName == null)
        {
          // When the lock has no simple name, the expression's text from toString() is used as the
          // message argument instead.
          error.add(new JtestError(getPosition(ixNode), getErrorMessage(1, (((IXSynchronizedStatement) ixNode)
            .getExpression()).toString())));
        }
        else
        {
          String identifier = xSimpleName.getIdentifier();
          error.add(new JtestError(getPosition(ixNode), getErrorMessage(1, identifier)));
        }
      }
      return error;
    }
  }
}
