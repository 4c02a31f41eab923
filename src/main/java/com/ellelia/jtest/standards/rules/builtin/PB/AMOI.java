/*
 * Flags suspicious indexing of arrays and java.util.List objects inside do, for and while loops of
 * method declarations, using one of two modes picked by the stored WHAT_TO_CHECK value. build
 * installs an IndexChecker on the head node and reads that value, and the checker walks the method
 * with one of two visitors. One visitor pairs loop-condition variables with an array's length or a
 * list's size() and reports accesses indexed by none of them. The other reports an array or list
 * indexed by a second loop index variable. Both keep loop-scoped stacks, and the checker stores
 * the errors on the node under ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Check array and list access to ensure correctness.
 */
public class AMOI extends AbstractParameterizedRule implements IJtestLogger {
   /**
    * Runs on each head node and chooses its visitor from _iWhatToCheck, so build must have run
    * first for the user's setting to take effect.
    */
   private final class IndexChecker implements IJavaNodeChecker, IJtestLogger {
      /**
       * Added to an array message number to get the matching list message: 1 and 2 become 4 and 5,
       * and the duplicate-index message 3 becomes 6.
       */
      private static final int LIST_ERROR_OFFSET = 3;
      /**
       * Kind flags passed to getErrors; only LIST changes the message number.
       */
      private static final int LIST = 1;
      private static final int ARRAY = 0;

      @Override
      public CheckType.CType check(final Node node, final IXASTNode javanode) {
         // ERRONEOUS_INDEX (1) selects the loop-condition check; any other value, including the
         // default 0, selects the duplicate-index check.
         if (_iWhatToCheck == ERRONEOUS_INDEX) {
            final MyVisitor v = new MyVisitor();
            javanode.accept(v);
            final List<JtestError> errors = v._errors;
            if (errors.size() != 0) {
               // Errors are attached to the node under ERRORS, and TRUE is returned only when at
               // least one was found.
               node.setAttribute("ERRORS", errors);
               return TRUE;
            }
         } else { // check all
            final MyDuplicateVisitor mdv = new MyDuplicateVisitor();
            javanode.accept(mdv);
            final List<JtestError> errors = mdv.getErrors();
            if (errors.size() != 0) {
               node.setAttribute("ERRORS", errors);
               return TRUE;
            }
         }
         return FALSE;
      }

      /**
       * True only for a call that resolves to a method named get with exactly one parameter, whose
       * declaring type has java.util.List in the hierarchy list built with the INTERFACE filter;
       * an unresolved call gives false. Callers rely on this one-parameter test when they read
       * arguments().get(0).
       */
      boolean isListGet(final IXMethodInvocation methInv) {
         final IXMethodBinding mbind = methInv.resolveMethodBinding();
         if (isNullBinding(mbind)) return false;
         final String name = mbind.getName();
         if (GET.equals(name) && mbind.getParameterTypes().length == 1) { // get(int)
            final IXTypeBinding declClass = mbind.getDeclaringClass();
            final List<IXTypeBinding> hier = declClass.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
            if (!declClass.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_LIST)) {
               return false;
            }
         } else {
            return false;
         }
         return true;
      }

      /**
       * Reports an array or list that is indexed by more than one loop index variable within the
       * enclosing loops. Each loop visit pushes an empty access map and its own index-variable
       * set, and each endVisit pops both, so the two stacks keep the same depth.
       */
      private class MyDuplicateVisitor extends XASTVisitor implements IJtestLogger {
         /**
          * A list of pairs of information, mapping an array or list to another set
          * of information, which is the indices from the list or array that have been
          * accessed with.
          */
         private final Stack<Map<IXBinding, Set>> _indicesAccessed;

         /**
          * A stack of sets of index variables, one set per enclosing loop.  An index
          * variable is an integer variable used in the loop condition that is
          * modified by the loop.
          */
         private final Stack<Set<IXVariableBinding>> _indexVars = new Stack<Set<IXVariableBinding>>();

         private final List<JtestError> _errors;

         MyDuplicateVisitor() {
            _indicesAccessed = new Stack<Map<IXBinding, Set>>();
            _errors = new ArrayList<JtestError>();
         }

         /**
          * Popping on loop exit forgets the accesses recorded inside that loop, so indices used in
          * one loop never count against a later sibling loop.
          */
         @Override
         public void endVisit(final IXDoStatement xds) {
            _indicesAccessed.pop();
            _indexVars.pop();
         }

         @Override
         public void endVisit(final IXForStatement xfs) {
            _indicesAccessed.pop();
            _indexVars.pop();
         }

         @Override
         public void endVisit(final IXWhileStatement xws) {
            _indicesAccessed.pop();
            _indexVars.pop();
         }

         @Override
         public boolean visit(final IXArrayAccess xaa) {
            // The array part goes through RulesUtil.findExpression, and only a name (simple or
            // qualified) that resolves to a binding is tracked.
            final IXExpression index = xaa.getIndex();
            final IXExpression array = RulesUtil.findExpression(xaa.getArray());
            IXBinding bind = null;
            if (array instanceof IXName) {
               bind = ((IXName) array).resolveBinding();
            }
            if (isNullBinding(bind)) return true;
            // Union of index variables already recorded for this array in every enclosing loop; it
            // is a fresh copy, so push calls during this access do not change it. When a[i + j] is
            // the first access, both i and j are recorded and neither is reported.
            final Set accessSet = getIndices(bind);
            final List<IXSimpleName> sns = index.findNodes(new int[]{IXSimpleName.SIMPLE_NAME});
            for (int j = 0, size2 = sns.size(); j < size2; j++) {
               final IXSimpleName sn = sns.get(j);
               // Names inside a nested access, as j in a[b[j]], belong to the inner access and are
               // handled when that access is visited.
               final IXArrayAccess enclArrayAccess = sn.getEnclosingNode(new int[]{IXASTNode.ARRAY_ACCESS});
               if (enclArrayAccess.equals(xaa)) {
                  // Checks to see if we are inside of a qualified name,
                  // or if we are inside of a method call.
                  final List<IXASTNode> enclNodes = sn.getEnclosingNodes(new int[]{IXASTNode.QUALIFIED_NAME, IXASTNode.METHOD_INVOCATION});
                  boolean found = false;
                  for (int i = 0, size = enclNodes.size(); i < size; i++) {
                     final IXASTNode currNode = enclNodes.get(i);
                     if (RulesUtil.isWithinNode(currNode, xaa)) {
                        found = true;
                        break;
                     }
                  }

                  if (!found) {
                     final IXBinding bind2 = sn.resolveBinding();
                     // Only non-final variables not yet recorded for this array are considered,
                     // and only if some enclosing loop lists them as index variables.
                     if (!isNullBinding(bind2) &&
                        bind2.getKind() == IXBinding.VARIABLE &&
                        !XModifierUtil.isFinal(bind2.getModifiers()) &&
                        !accessSet.contains(bind2)) {
                        if (isIndex(bind2)) {
                           if (!accessSet.contains(bind2)) {
                              // Another index variable is already recorded for this array, so this
                              // one is reported with message 3. Example: with for over i enclosing
                              // for over j, reading a[i] records i and a later a[j] flags j.
                              if (accessSet.size() >= 1) {
                                 final JtestError err = new JtestError(getPosition(sn),
                                    getErrorMessage(3*ERRONEOUS_INDEX,
                                       sn.getIdentifier(),
                                       bind.getName()));
                                 _errors.add(err);
                              } else {
                                 // First index variable for this array: recorded in the innermost
                                 // loop's map.
                                 push(bind, bind2);
                              }
                           }
                        }
                     }
                  }
               }
            }
            return true;
         }

         /**
          * Each loop gets a fresh access map plus the index variables derived from its own
          * condition and writes.
          */
         @Override
         public boolean visit(final IXDoStatement xds) {
            _indicesAccessed.push(new HashMap<IXBinding, Set>());
            _indexVars.push(findIndexVarSet(xds));
            return true;
         }

         @Override
         public boolean visit(final IXForStatement xfs) {
            _indicesAccessed.push(new HashMap<IXBinding, Set>());
            _indexVars.push(findIndexVarSet(xfs));
            return true;
         }

         @Override
         public boolean visit(final IXMethodInvocation methInv) {
            // Same rule as for arrays applied to list.get(x), without the qualified-name and
            // method-invocation filtering, and reported with message 6.
            if (!isListGet(methInv)) return true;
            final IXExpression list = RulesUtil.findExpression(methInv.getExpression());
            // Only a receiver that findExpression returns as a name is tracked; any other receiver
            // is skipped.
            if (!(list instanceof IXName)) return true;
            final IXBinding listBind = ((IXName) list).resolveBinding();
            if (isNullBinding(listBind)) return true;
            final Set accessSet = getIndices(listBind);
            final IXExpression indexExpr = methInv.arguments().get(0);
            final List sns = indexExpr.findNodes(new int[]{IXSimpleName.SIMPLE_NAME});
            for (int i = 0, size = sns.size(); i < size; i++) {
               final IXSimpleName sn = (IXSimpleName) sns.get(i);
               final IXBinding bind = sn.resolveBinding();
               if (!isNullBinding(bind) &&
                  bind.getKind() == IXBinding.VARIABLE &&
                  !XModifierUtil.isFinal(bind.getModifiers()) &&
                  !accessSet.contains(bind)) {
                  if (isIndex(bind)) {
                     if (!accessSet.contains(bind)) {
                        if (accessSet.size() >= 1) {
                           final JtestError err = new JtestError(getPosition(sn),
                              getErrorMessage(3*ERRONEOUS_INDEX + LIST_ERROR_OFFSET,
                                 sn.getIdentifier(),
                                 listBind.getName()));
                           _errors.add(err);
                        } else {
                           push(listBind, bind);
                        }
                     }
                  }
               }
            }
            return true;
         }

         @Override
         public boolean visit(final IXWhileStatement xws) {
            _indicesAccessed.push(new HashMap<IXBinding, Set>());
            _indexVars.push(findIndexVarSet(xws));
            return true;
         }

         List<JtestError> getErrors() { return _errors; }

         /**
          * Index variables of a loop are int, long or short variables named in its condition that
          * are also written within the loop. Example: while (i < n) { i++; } gives {i}, because n
          * is never assigned. A missing condition, or one that is not an infix expression after
          * findExpression such as !(i >= n), gives an empty set.
          */
         private Set<IXVariableBinding> findIndexVarSet(final IXStatement stmt) {
            final Set<IXVariableBinding> indices = new HashSet<IXVariableBinding>();
            IXExpression cond = RulesUtil.getCondition(stmt);
            if (cond == null) return indices;
            final Set<IXBinding> modified = getModified(stmt);
            cond = RulesUtil.findExpression(cond);
            if (cond.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
               final List sns = cond.findNodes(new int[]{IXSimpleName.SIMPLE_NAME});
               for (int j = 0, size = sns.size(); j < size; j++) {
                  final IXSimpleName sn = (IXSimpleName) sns.get(j);
                  final IXBinding bind = sn.resolveBinding();
                  if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
                     final IXVariableBinding vbind = (IXVariableBinding) bind;
                     final IXTypeBinding type = vbind.getType();
                     if ((type.isIntegerType() || type.isLongType() || type.isShortType()) && modified.contains(vbind)) {
                        indices.add(vbind);
                     }
                  }
               }
               return indices;
            }
            return indices;
         }

         /**
          * Merges the sets recorded for bind in every stacked loop map into a new set, leaving the
          * stack untouched.
          */
         private Set getIndices(final IXBinding bind) {
            final Iterator<Map<IXBinding, Set>> iter = _indicesAccessed.iterator();
            final Set indices = new HashSet();
            while (iter.hasNext()) {
               final Map<IXBinding, Set> mapping = iter.next();
               final Set indexVars = mapping.get(bind);
               if (indexVars != null) {
                  indices.addAll(indexVars);
               }
            }
            return indices;
         }

         /**
          * Collects variables written within the loop: simple names from the body, the condition
          * and, for a for statement, its updaters, kept when XDomUtil.isVariableWriteAccess
          * reports a write. Initializers are not scanned, so for (int i = 0; i < n; i++) finds i
          * only through i++.
          */
         private Set<IXBinding> getModified(final IXASTNode node) {
            final Set<IXBinding> modified = new HashSet<IXBinding>();
            IXStatement body = null;
            IXExpression cond = null;
            List<IXExpression> updaters = null;
            if (node.getNodeType() == IXASTNode.WHILE_STATEMENT) {
               body = ((IXWhileStatement)node).getBody();
               cond = ((IXWhileStatement)node).getExpression();
            } else if (node.getNodeType() == IXASTNode.FOR_STATEMENT) {
               body = ((IXForStatement)node).getBody();
               cond = ((IXForStatement)node).getExpression();
               updaters = ((IXForStatement)node).updaters();
            } else if (node.getNodeType() == IXASTNode.DO_STATEMENT) {
               body = ((IXDoStatement)node).getBody();
               cond = ((IXDoStatement)node).getExpression();
            } else {
               // Any other node type is logged and yields no modified variables.
               warn(MessageFormat.format("Got unknown node type={0}", Integer.valueOf(node.getNodeType())));
               return modified;
            }

            final List sns = body.findNodes(new int[]{IXSimpleName.SIMPLE_NAME});
            sns.addAll(cond.findNodes(new int[]{IXSimpleName.SIMPLE_NAME}));
            if (updaters != null) {
               final int size = updaters.size();
               for (int i = 0; i < size; i++) {
                  final IXExpression expr = updaters.get(i);
                  sns.addAll(expr.findNodes(new int[]{IXSimpleName.SIMPLE_NAME}));
               }
            }
            for (int i = 0, size = sns.size(); i < size; i++) {
               final IXSimpleName sn = (IXSimpleName) sns.get(i);
               final IXBinding bind = sn.resolveBinding();
               if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE && XDomUtil.isVariableWriteAccess(sn)) {
                  modified.add(bind);
               }
            }
            return modified;
         }

         /**
          * True when any enclosing loop, not only the innermost, lists bind as an index variable.
          */
         private boolean isIndex(final IXBinding bind) {
            for (final Set<IXVariableBinding> currSet : _indexVars) {
               if (currSet.contains(bind)) return true;
            }
            return false;
         }

         /**
          * Adds bind2 to the set kept for bind in the innermost loop's map, creating the set on
          * first use. It is reached only after isIndex succeeds, which needs a pushed index set,
          * so a matching access map is on the stack for peek.
          */
         private void push(final IXBinding bind, final IXBinding bind2) {
            final Map<IXBinding, Set> indexMap = _indicesAccessed.peek();
            Set<IXBinding> indexVars = indexMap.get(bind);
            if (indexVars == null) {
               indexVars = new HashSet<IXBinding>();
               indexMap.put(bind, indexVars);
            }
            indexVars.add(bind2);
         }

      }

      /**
       * A visitor that collects information from comparison conditions of loops
       * to check array accesses and list accesses.  If any of these access the
       * wrong indices, then an error is generated.
       */
      private class MyVisitor extends XASTVisitor {

         /**
          * A stack of mappings between a list or an array, and the indices that
          * are valid to use to access those arrays or lists.  For example, a
          * 'for' statement with the condition 'x < list.size()' or
          * 'x <= list.size()' would set the valid indices for 'list' to be 'x'.
          */
         private final Stack<Map<IXVariableBinding, Set<IXVariableBinding>>> _indices = new Stack<Map<IXVariableBinding, Set<IXVariableBinding>>>();

         /*
          * Positions within an array/list and index pair: the array or list
          * accessed first, then the index variable.
          */
         private static final int INDEX_INDEX = 1;
         /**
          * With INDEX_INDEX, gives the slots of the two-element arrays built by
          * getArrayAndIndexFromExpressions and getListAccessed.
          */
         private static final int ARRAY_INDEX = 0;

         /**
          * Read directly by IndexChecker.check once the walk is done.
          */
         final List<JtestError> _errors = new ArrayList<JtestError>();

         MyVisitor() {}

         /**
          * Each loop's map is popped when the loop ends, matching the push in its visit.
          */
         @Override
         public void endVisit(final IXDoStatement xds) {
            _indices.pop();
         }

         @Override
         public void endVisit(final IXForStatement xfs) {
            _indices.pop();
         }

         @Override
         public void endVisit(final IXWhileStatement xws) {
            _indices.pop();
         }

         @Override
         public boolean visit(final IXArrayAccess xaa) {
            final IXExpression array = RulesUtil.findExpression(xaa.getArray());
            if (array == null) return true;
            IXBinding arrBind = null;
            // Only a plain simple name as in a[i] is checked; this.a[i] or obj.a[i] get no binding
            // here and are skipped.
            if (array.getNodeType() == IXASTNode.SIMPLE_NAME) {
               arrBind = ((IXSimpleName) array).resolveBinding();
            }
            if (isNullBinding(arrBind)) return true;
            getErrors(arrBind, ARRAY, xaa.getIndex());
            return true;
         }

         /**
          * visit runs before the children are walked, so accesses in a do body see this loop's
          * pairs even though its condition is evaluated after the body.
          */
         @Override
         public boolean visit(final IXDoStatement xds) {
            final IXExpression cond = xds.getExpression();
            final Map<IXVariableBinding, Set<IXVariableBinding>> indexVars = findIndexVarMap(cond);
            _indices.push(indexVars);
            return true;
         }

         /**
          * A for statement with no condition pushes an empty map, keeping the stack depth in step
          * with endVisit.
          */
         @Override
         public boolean visit(final IXForStatement xfs) {
            final IXExpression cond = xfs.getExpression();
            final Map<IXVariableBinding, Set<IXVariableBinding>> indexVars = findIndexVarMap(cond);
            _indices.push(indexVars);
            return true;
         }

         @Override
         public boolean visit(final IXMethodInvocation methInv) {
            if (!isListGet(methInv)) return true;
            final IXExpression list = RulesUtil.findExpression(methInv.getExpression());
            // unqualified get(...) calls have no receiver expression
            if (list == null || list.getNodeType() != IXASTNode.SIMPLE_NAME) return true;
            final IXBinding listBind = ((IXName) list).resolveBinding();
            if (isNullBinding(listBind)) return true;
            getErrors(listBind, LIST, (IXExpression)methInv.arguments().get(0));
            return true;
         }

         @Override
         public boolean visit(final IXWhileStatement xws) {
            final IXExpression cond = xws.getExpression();
            final Map<IXVariableBinding, Set<IXVariableBinding>> indexVars = findIndexVarMap(cond);
            _indices.push(indexVars);
            return true;
         }

         /**
          * Adds the index from an [array or list, index] pair to that container's set, creating
          * the set when absent; i < a.length && k < a.length gives a the set {i, k}.
          */
         private void addIndices(final Map<IXVariableBinding, Set<IXVariableBinding>> indices, final IXVariableBinding[] arrayOrListAccessed) {
            final IXVariableBinding list = arrayOrListAccessed[ARRAY_INDEX];
            final IXVariableBinding indexVar = arrayOrListAccessed[INDEX_INDEX];
            final Set<IXVariableBinding> mappedVal = indices.get(list);
            if (mappedVal != null) {
               mappedVal.add(indexVar);
            } else {
               final Set<IXVariableBinding> set = new HashSet<IXVariableBinding>();
               set.add(indexVar);
               indices.put(list, set);
            }
         }

         /**
          * Scans every infix expression in the condition, nested ones included, and for each
          * comparison tries the array form x < a.length first, then the list form x < list.size().
          * A null condition returns the immutable empty map, which works because pushed maps are
          * only read, never added to.
          */
         private Map<IXVariableBinding, Set<IXVariableBinding>> findIndexVarMap(final IXExpression expr) {
            if (expr == null) return Collections.emptyMap();
            final List infixExprs = expr.findNodes(new int[]{IXASTNode.INFIX_EXPRESSION});
            final Map<IXVariableBinding, Set<IXVariableBinding>> indices = new HashMap<IXVariableBinding, Set<IXVariableBinding>>();
            for (int i = 0; i < infixExprs.size(); i++) {
               final IXInfixExpression infExpr = (IXInfixExpression) infixExprs.get(i);
               if (isComparisonOperator(infExpr.getOperator())) {
                  IXVariableBinding[] arrayAccessed = getArrayAccessed(infExpr);
                  if (arrayAccessed != null) {
                     addIndices(indices, arrayAccessed);
                  } else {
                     arrayAccessed = getListAccessed(infExpr);
                     if (arrayAccessed != null) {
                        addIndices(indices, arrayAccessed);
                     }
                  }
               }
            }
            return indices;
         }

         private IXVariableBinding getArray(final IXQualifiedName qn) {
            // Only a qualified name ending in length counts, and its qualifier must resolve to a
            // variable of array type.
            if (!LENGTH.equals(qn.getName().getIdentifier())) return null;
            final IXName name = qn.getQualifier();
            final IXBinding bind = name.resolveBinding();
            if (isNullBinding(bind) || bind.getKind() != IXBinding.VARIABLE) return null;
            final IXTypeBinding tbind = name.resolveTypeBinding();
            if (isNullBinding(tbind) || !tbind.isArray()) return null;
            return (IXVariableBinding)bind;
         }

         /**
          * Tries the left operand as the length expression first, then the right, so both i <
          * a.length and a.length > i yield [a, i].
          */
         private IXVariableBinding[] getArrayAccessed(final IXInfixExpression infExpr) {
            IXVariableBinding[] retval = null;
            final IXExpression lhs = RulesUtil.findExpression(infExpr.getLeftOperand());
            final IXExpression rhs = RulesUtil.findExpression(infExpr.getRightOperand());
            if (lhs.getNodeType() == IXASTNode.QUALIFIED_NAME) {
               retval = getArrayAndIndexFromExpressions((IXQualifiedName) lhs, rhs);
            }
            if (retval == null && rhs.getNodeType() == IXASTNode.QUALIFIED_NAME) {
               retval = getArrayAndIndexFromExpressions((IXQualifiedName) rhs, lhs);
            }
            return retval;
         }

         /**
          * The index side must itself be a name resolving to a variable; i + 1 < a.length yields
          * null.
          */
         private IXVariableBinding[] getArrayAndIndexFromExpressions(final IXQualifiedName arrayLengthExpr, final IXExpression indexExpr) {
            final IXVariableBinding array = getArray(arrayLengthExpr);
            final IXVariableBinding[] retval = new IXVariableBinding[2];
            if (array != null) {
               retval[ARRAY_INDEX] = array;
               if (indexExpr instanceof IXName) {
                  final IXBinding bind = ((IXName)indexExpr).resolveBinding();
                  if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
                     retval[INDEX_INDEX] = (IXVariableBinding) bind;
                  } else {
                     return null;
                  }
                  return retval;
               }
            }
            return null;
         }

         /**
          * Given an array access of form a[i] or a[j], check to make sure that
          * i and j are both index variables for a.
          */
         private void getErrors(final IXBinding arrayOrListBind, final int listOrArrayType, final IXExpression indexExpr) {
            // Valid indices are the union over every enclosing loop, so an inner loop that does
            // not mention the array still allows the outer loop's index.
            final Set<IXVariableBinding> validIndices = new HashSet<IXVariableBinding>();
            if (isNullBinding(arrayOrListBind)) {
               return;
            }
            for (int j = 0; j < _indices.size(); j++) {
               final Map<IXVariableBinding, Set<IXVariableBinding>> currIndices = _indices.get(j);
               final Set<IXVariableBinding> value = currIndices.get(arrayOrListBind);
               if (value != null) {
                  validIndices.addAll(value);
               }
            }
            // An array or list with no recorded indices, including any access outside a loop, is
            // not checked.
            if (validIndices.size() == 0) return;
            final IXExpression index = RulesUtil.findExpression(indexExpr);
            if (index == null) return;
            final List sns = index.findNodes(new int[]{IXSimpleName.SIMPLE_NAME});
            // Matching is by identifier only, and one matching name is enough: a[i + 1] passes
            // when i is valid.
            if (hasIndex(validIndices, sns)) return;
            // Otherwise every non-final name in the index is reported, with message 1 when one
            // index was valid and 2 when several were, plus LIST_ERROR_OFFSET for lists. Example:
            // under i < a.length, a[j] gives message 1 with j, a and "i".
            for (int i = 0, size = sns.size(); i < size; i++) {
               final IXSimpleName sn = (IXSimpleName) sns.get(i);
               final IXBinding bind = sn.resolveBinding();
               if (!isNullBinding(bind) &&
                  !XModifierUtil.isFinal(bind.getModifiers())) {
                  int errNum;
                  if (validIndices.size() == 1) {
                     errNum = ERRONEOUS_INDEX;
                  } else {
                     errNum = 2*ERRONEOUS_INDEX;
                  }
                  if (listOrArrayType == LIST) {
                     errNum += LIST_ERROR_OFFSET;
                  }
                  _errors.add(new JtestError(
                     getPosition(sn),
                     getErrorMessage(errNum,
                        bind.getName(),
                        arrayOrListBind.getName(),
                        setToString(validIndices))));
               }
            }
         }

         /**
          * Recognises name op list.size() or list.size() op name, where the receiver, tested as
          * written without findExpression, is a name for a variable; returns [list, name] or null.
          */
         private IXVariableBinding[] getListAccessed(final IXInfixExpression infExpr) {
            final IXVariableBinding[] retval = new IXVariableBinding[2];
            final IXExpression lhs = RulesUtil.findExpression(infExpr.getLeftOperand());
            final IXExpression rhs = RulesUtil.findExpression(infExpr.getRightOperand());
            IXMethodInvocation methInv = null;
            IXName name = null;
            if (lhs.getNodeType() == IXASTNode.METHOD_INVOCATION && rhs instanceof IXName) {
               methInv = (IXMethodInvocation) lhs;
               name = (IXName) rhs;
            } else if (rhs.getNodeType() == IXASTNode.METHOD_INVOCATION && lhs instanceof IXName) {
               methInv = (IXMethodInvocation) rhs;
               name = (IXName) lhs;
            } else {
               return null;
            }
            boolean found = false;
            if (isListSize(methInv)) {
               final IXExpression expr = methInv.getExpression();
               if (expr instanceof IXName) {
                  final IXBinding bind = ((IXName)expr).resolveBinding();
                  if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
                     retval[ARRAY_INDEX] = (IXVariableBinding) bind;
                     found = true;
                  }
               }
            }
            if (found) {
               final IXBinding bind = name.resolveBinding();
               if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
                  retval[INDEX_INDEX] = (IXVariableBinding) bind;
                  return retval;
               }
            }
            return null;
         }

         /**
          * Helper function to determine if the simple names within an
          * expression has a subset (in this case, one) of the names of the
          * indices within the set.
          */
         private boolean hasIndex(final Set indices, final List sns) {
            final Iterator iter = indices.iterator();
            final Set<String> indexNames = new HashSet<String>();
            while (iter.hasNext()) {
               final IXBinding bind = (IXBinding) iter.next();
               indexNames.add(bind.getName());
            }
            for (int i = 0, size = sns.size(); i < size; i++) {
               final IXSimpleName sn = (IXSimpleName) sns.get(i);
               final String id = sn.getIdentifier();
               if (indexNames.contains(id)) {
                  return true;
               }
            }
            return false;
         }

         /**
          * != is accepted alongside the ordering operators, so while (i != list.size()) also makes
          * i a valid index for list; == is not.
          */
         private boolean isComparisonOperator(final IXInfixExpression.Operator oper) {
            if (oper == IXInfixExpression.Operator.LESS ||
                oper == IXInfixExpression.Operator.GREATER ||
                oper == IXInfixExpression.Operator.LESS_EQUALS ||
                oper == IXInfixExpression.Operator.GREATER_EQUALS ||
                oper == IXInfixExpression.Operator.NOT_EQUALS) {
               return true;
            }
            return false;
         }

         /**
          * Mirrors isListGet for a zero-parameter size declared in a List type; an unresolved call
          * gives false.
          */
         private boolean isListSize(final IXMethodInvocation methInv) {
            final IXMethodBinding mbind = methInv.resolveMethodBinding();
            if (isNullBinding(mbind)) return false;
            final String name = mbind.getName();
            if (SIZE.equals(name) && mbind.getParameterTypes().length == 0) { // size()
               final IXTypeBinding declClass = mbind.getDeclaringClass();
               final List<IXTypeBinding> hier = declClass.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
               if (!declClass.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_LIST)) {
                  return false;
               }
            } else {
               return false;
            }
            return true;
         }

         /**
          * Joins binding names with ", " in the set's iteration order, giving for example "i, k";
          * a HashSet has no fixed order.
          */
         private String setToString(final Set set) {
            final StringBuffer sb = new StringBuffer();
            final Iterator iter = set.iterator();
            boolean first = true;
            while (iter.hasNext()) {
               if (!first) {
                  sb.append(", ");
               } else {
                  first = false;
               }
               final IXBinding bind = (IXBinding) iter.next();
               sb.append(bind.getName());
            }
            return sb.toString();
         }

      }
   }

   /**
    * Method and field names compared with equals against resolved identifiers.
    */
   private static final String SIZE = "size".intern();
   private static final String GET = "get".intern();
   private static final String LENGTH = "length".intern();

   /**
    * Current value of user variable WHAT_TO_CHECK
    */
   private int _iWhatToCheck = WHAT_TO_CHECK_DEFAULT;

   /**
    * Head node type list returned by getHeadNodeTypes: only method declarations.
    */
   private static final int[] METH_DECLS = new int[] {IXASTNode.METHOD_DECLARATION};

   /**
    * Mode value that selects the loop-condition check and the base of every message number: 1 and
    * 2 for arrays checked against conditions, 3 for duplicate array indices, 4 to 6 for the list
    * forms.
    */
   private final static int ERRONEOUS_INDEX = 1;

   public final static String WHAT_TO_CHECK = "WHAT_TO_CHECK";
   public final static String ALL = "ALL";
   public final static String ERRONEOUS = "ERRONEOUS";
   /**
    * With this default of 0, the duplicate-index visitor runs until build reads a stored value.
    */
   public final static int WHAT_TO_CHECK_DEFAULT = 0;

   public AMOI(final JtestRuleTemplate ruleTmeplate) {
      super(ruleTmeplate);
   }

   /**
    * Installs the checker and error display, then reads WHAT_TO_CHECK into _iWhatToCheck, which
    * IndexChecker.check consults on every call.
    */
   @Override
   protected void build(final Node head_node) {
      head_node.setNodeChecker(new IndexChecker());
      head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
      _iWhatToCheck = getIntStoreValue(WHAT_TO_CHECK);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return METH_DECLS;
   }
}
