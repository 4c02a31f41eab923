/*
 * Flags arrays and java.util.List objects that a method indexes only with the literal 1, such as
 * `args[1]` with no `args[0]` or `args.length` anywhere in the same method. Each method
 * declaration is checked once. Its array accesses and its method invocations go into separate
 * Checker instances, which group literal-index uses by receiver text. After the whole method is
 * scanned, a Checker keeps only names used with literal index 1 and with no other literal index. A
 * name is also excused when the method reads its length, calls size on it, or passes it as an
 * argument to any call. Surviving nodes are stored under the "ERRORS" attribute and turned into
 * messages by IndexError, and the CHECK_ARRAYS and CHECK_LISTS settings switch each half on or
 * off.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OIAL extends AbstractParameterizedRule
{
   // method declarations
   private static final int[] HEAD_NODES = {IXASTNode.METHOD_DECLARATION};

   /**
    * Compared with the result of getMethodDefinition(true) to pick out the single-int get method;
    * other List methods such as remove(int) are ignored.
    */
   private static final String GET_METHOD = "get(int)"; //$NON-NLS-1$

   /**
    * Store keys of the two boolean switches that build reads.
    */
   public static final String CHECK_ARRAYS = "CHECK_ARRAYS"; //$NON-NLS-1$
   public static final String CHECK_LISTS = "CHECK_LISTS"; //$NON-NLS-1$

   /**
    * Both start false and are set only in build from the store, so a check sees whatever values
    * build last read.
    */
   private boolean checkArraysEnabled = false;
   private boolean checkListsEnabled = false;

   public OIAL(JtestRuleTemplate ruleTemplate)
   {
      super(ruleTemplate);
   }


   @Override
   protected void build(final Node<IXASTNode, IXCompilationUnit> head_node)
   {
      checkArraysEnabled = getBooleanStoreValue(CHECK_ARRAYS);
      checkListsEnabled = getBooleanStoreValue(CHECK_LISTS);
      head_node.setNodeChecker(new IndexChecker());
      head_node.setErrorDisplay(new IndexError());
   }

   @Override
   protected int[] getHeadNodeTypes()
   {
      return HEAD_NODES;
   }

   private final class IndexChecker implements IJavaNodeChecker
   {
      @Override
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
      {
         // Both node lists are gathered once per method declaration and reused by the two halves
         // of the check.
         IXMethodDeclaration xmd = (IXMethodDeclaration) javanode;
         List<IXArrayAccess> arr_accs = xmd.findNodes(new int[]
         {IXASTNode.ARRAY_ACCESS});
         List<IXMethodInvocation> meth_invs = xmd.findNodes(new int[]
         {IXASTNode.METHOD_INVOCATION});
         // One list receives nodes from both halves, array nodes first and then list calls.
         List<IXASTNode> errors = new ArrayList<IXASTNode>();

         if (checkArraysEnabled)
         {
            checkArrays(arr_accs, errors);
         }

         if (checkListsEnabled)
         {
            checkLists(meth_invs, errors);
         }

         if (!errors.isEmpty())
         {
            node.setAttribute("ERRORS", errors); //$NON-NLS-1$
            return TRUE;
         }

         return FALSE;
      }

      private void checkArrays(List<IXArrayAccess> arr_accs, List<IXASTNode> errors)
      {
         IXExpression array;
         IXExpression index;
         // A fresh Checker per call keeps array names and list names in separate maps, so `x[1]`
         // and `x.get(0)` do not affect each other.
         Checker checker = new Checker();
         for (IXArrayAccess xaa : arr_accs)
         {
            // For `m[1][0]`, getArray yields `m[1]`, so the map key is the text of `m[1]` with
            // index 0, while the exemptions later look at the base name m.
            if (!isArrayVariable(xaa))
               continue;
            array = xaa.getArray();
            index = xaa.getIndex();
            checker.updateChecks(array.toString(), index, xaa);
         }
         checker.resolveChecks(errors);
      }

      private void checkLists(List<IXMethodInvocation> meth_invs, List<IXASTNode> errors)
      {
         IXExpression name;
         IXMethodBinding ixmb;
         Checker checker = new Checker();
         for (IXMethodInvocation xmi : meth_invs)
         {
            // Only calls on a plain name qualify; `makeList().get(1)`, or a call with no receiver
            // expression, fails the instanceof test.
            name = xmi.getExpression();
            if (!(name instanceof IXName))
               continue;
            ixmb = xmi.resolveMethodBinding();
            // isList accepts the declaring class when it is java.util.List itself or lists
            // java.util.List among its direct interfaces; a type that reaches List only through a
            // superinterface or superclass is not matched.
            if (isNullBinding(ixmb) || !isList(ixmb) || !isGetMethod(ixmb))
               continue;
            // A binding matching get(int) has exactly one parameter, and that argument supplies
            // the index.
            IXExpression xe = xmi.arguments().get(0);
            checker.updateChecks(name.toString(), xe, xmi);
         }
         checker.resolveChecks(errors);
      }

      /**
       * Strips nested accesses and requires the base to be a name, so `make()[1]` is ignored.
       */
      private boolean isArrayVariable(IXArrayAccess xaa)
      {
         IXExpression array = xaa;
         while (array instanceof IXArrayAccess)
            array = ((IXArrayAccess) array).getArray();
         if (array instanceof IXName)
            return true;
         return false;
      }

      private boolean isGetMethod(IXMethodBinding ixmb)
      {
         String name = ixmb.getMethodDefinition(true);
         return GET_METHOD.equals(name);
      }

      private boolean isList(IXMethodBinding ixmb)
      {
         IXTypeBinding ixtb = ixmb.getDeclaringClass();
         if (isNullBinding(ixtb))
            return false;

         if (LIST.equals(ixtb.getQualifiedName()))
         {
            return true;
         }

         IXTypeBinding[] interfaces = ixtb.getInterfaces();

         for (int i = 0; i < interfaces.length; i++)
         {
            String name = interfaces[i].getQualifiedName();
            if (LIST.equals(name))
            {
               return true;
            }
         }
         return false;
      }

      /**
       * Collects literal-index uses for one kind of receiver within one method; updateChecks must
       * be called for every use before resolveChecks, which decides over the full set.
       */
      private final class Checker
      {
         /**
          * _checksOne maps receiver text to every node indexed with literal 1, and _checksOther
          * maps receiver text to the last node indexed with any other literal.
          */
         private final Map<String, List<IXASTNode>> _checksOne = new HashMap<String, List<IXASTNode>>();
         private final Map<String, IXASTNode> _checksOther = new HashMap<String, IXASTNode>();

         void resolveChecks(List<IXASTNode> errors)
         {
            // A name also used with another literal index is dropped, so `a[0]` and `a[1]`
            // together produce no error for a.
            Set<String> validChecks = _checksOther.keySet();
            for (String str : validChecks)
            {
               _checksOne.remove(str);
            }

            Collection<List<IXASTNode>> values = _checksOne.values();
            for (List<IXASTNode> list : values)
            {
               // Only the first node of each group is tested for exemptions, because every node in
               // a group shares the same receiver text; if it is not exempt, every node in the
               // group is reported.
               IXASTNode xastn = list.get(0);
               if (checksSize(xastn))
                  continue;
               if (isArgument(xastn))
               {
                  continue;
               }

               errors.addAll(list);
            }
         }

         void updateChecks(String name, IXExpression xe, IXASTNode node)
         {
            // Non-literal indexes such as `a[i]` are ignored and do not clear a name; `a[2]`
            // records a as other, while `a[1]` appends its node to a's list.
            if (xe instanceof IXNumberLiteral)
            {
               IXNumberLiteral xnl = (IXNumberLiteral) xe;
               if (xnl.getIntegerValue() != 1)
               {
                  _checksOther.put(name, node);
                  return;
               }
               List<IXASTNode> list = _checksOne.get(name);
               if (list == null)
               {
                  list = new ArrayList<IXASTNode>();
               }
               list.add(node);
               _checksOne.put(name, list);
            }
         }

         /**
          * Looks for any call named size anywhere in the method whose receiver text equals the
          * fully qualified receiver name, regardless of its arguments or of where it sits relative
          * to the get call.
          */
         private boolean callsSize(IXMethodDeclaration xmd, IXMethodInvocation xmi)
         {
            final String SIZE = "size"; //$NON-NLS-1$

            boolean callsSize = false;

            String name = getMethodCaller(xmi);
            if (name == null)
               return false;

            List<IXMethodInvocation> meth_invs = xmd.findNodes(new int[]
            {IXASTNode.METHOD_INVOCATION});

            for (IXMethodInvocation meth_inv : meth_invs)
            {
               IXExpression meth_xe = meth_inv.getExpression();
               if (meth_xe == null)
                  continue;
               String meth_xeStr = meth_xe.toString();
               if (meth_xeStr == null)
                  continue;
               if (SIZE.equals(meth_inv.getName().getIdentifier()) && meth_xeStr.equals(name))
               {
                  callsSize = true;
                  break;
               }
            }
            return callsSize;
         }


         /**
          * Accepts `length` reached either as a qualified name or as a field access whose
          * qualifier text equals the base array name; as with size, where it appears in the method
          * does not matter.
          */
         private boolean checksLength(IXMethodDeclaration xmd, IXArrayAccess xaa)
         {
            final String LENGTH = "length"; //$NON-NLS-1$
            boolean checksLength = false;

            String name = getArrayName(xaa);
            if (xaa == null)
               return false;

            // field accesses and qualified names
            List<? extends IXASTNode> fa_qns = xmd.findNodes(new int[]
            {IXASTNode.FIELD_ACCESS, IXASTNode.QUALIFIED_NAME});
            for (IXASTNode xastn : fa_qns)
            {
               if (xastn instanceof IXFieldAccess)
               {
                  IXFieldAccess xfa = (IXFieldAccess) xastn;
                  String xfaStr = xfa.getExpression().toString();
                  if (xfaStr == null)
                     continue;

                  if (LENGTH.equals(xfa.getName().getIdentifier()) && xfaStr.equals(name))
                  {
                     checksLength = true;
                     break;
                  }
               }
               else if (xastn instanceof IXQualifiedName)
               {
                  IXQualifiedName xqn = (IXQualifiedName) xastn;
                  String xqnStr = xqn.getQualifier().toString();
                  if (xqnStr == null)
                     continue;

                  if (LENGTH.equals(xqn.getName().getIdentifier()) && xqnStr.equals(name))
                  {
                     checksLength = true;
                     break;
                  }
               }
            }
            return checksLength;
         }

         /**
          * Chooses the length test for array accesses and the size test for list calls; any other
          * node kind counts as unchecked.
          */
         private boolean checksSize(IXASTNode xastn)
         {
            IXMethodDeclaration xmd = xastn.getEnclosingMethod();

            boolean checksSize = false;

            if (xastn instanceof IXArrayAccess)
            {
               if (checksLength(xmd, (IXArrayAccess) xastn))
               {
                  checksSize = true;
               }
            }
            else if (xastn instanceof IXMethodInvocation)
            {
               if (callsSize(xmd, (IXMethodInvocation) xastn))
               {
                  checksSize = true;
               }
            }

            return checksSize;
         }

         /**
          * Strips nested accesses so that both `grid[1]` and `grid[i][1]` yield the base name
          * grid; a base that is not a name gives null.
          */
         private String getArrayName(IXArrayAccess xaa)
         {
            IXExpression xe = xaa;
            while (xe instanceof IXArrayAccess)
               xe = ((IXArrayAccess) xe).getArray();
            if (!(xe instanceof IXName))
               return null;
            return ((IXName) xe).getFullyQualifiedName();
         }

         private String getMethodCaller(IXMethodInvocation xmi)
         {
            IXExpression xe = xmi.getExpression();
            if (!(xe instanceof IXName))
               return null;
            return ((IXName) xe).getFullyQualifiedName();
         }

         /**
          * The name is compared with each argument's text in every call in the method, so
          * `process(a)` excuses a, while `process(a[0])` does not.
          */
         private boolean isArgument(IXASTNode xastn)
         {
            IXMethodDeclaration xmd = xastn.getEnclosingMethod();
            String name = null;
            String argName;
            if (xastn instanceof IXArrayAccess)
            {
               name = getArrayName((IXArrayAccess) xastn);
               if (name == null)
                  return false;
            }
            else if (xastn instanceof IXMethodInvocation)
            {
               name = getMethodCaller((IXMethodInvocation) xastn);
               if (name == null)
                  return false;
            }

            List<IXMethodInvocation> meth_invs = xmd.findNodes(new int[]
            {IXASTNode.METHOD_INVOCATION});

            for (IXMethodInvocation xmi : meth_invs)
            {
               List<IXExpression> arguments = xmi.arguments();
               for (IXExpression arg : arguments)
               {
                  argName = arg.toString();
                  if (argName == null)
                     return false;
                  if (argName.equals(name))
                     return true;
               }

            }
            return false;
         }
      }
   }

   /**
    * Each stored node becomes its own error: message 1 with the base array expression for an array
    * access, message 2 with the receiver expression for a list call. A missing attribute gives an
    * empty result.
    */
   private final class IndexError implements IJavaErrorDisplay
   {
      @Override
      @SuppressWarnings("unchecked") //$NON-NLS-1$
      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
      {
         List<JtestError> errors = new ArrayList<JtestError>();
         List<IXASTNode> errorNodes = (List<IXASTNode>) node.getAttribute("ERRORS"); //$NON-NLS-1$
         if (errorNodes == null)
            return toJtestErrorArray(errors);
         for (IXASTNode errorNode : errorNodes)
         {
            IXExpression xe = null;
            if (errorNode instanceof IXArrayAccess)
            {
               xe = getArrayName((IXArrayAccess) errorNode);
            }
            else if (errorNode instanceof IXMethodInvocation)
            {
               xe = ((IXMethodInvocation) errorNode).getExpression();
            }

            int msgId = errorNode instanceof IXArrayAccess ? 1 : 2;
            // A node with no expression is reported with an empty name rather than skipped.
            String name = xe == null ? "" : xe.toString(); //$NON-NLS-1$

            errors.add(new JtestError(getPosition(errorNode), getErrorMessage(msgId, name)));
         }
         return toJtestErrorArray(errors);
      }

      /**
       * Unlike Checker's version, returns the base expression itself rather than its name, and
       * does not require it to be a name.
       */
      private IXExpression getArrayName(IXArrayAccess xaa)
      {
         IXExpression xe = xaa.getArray();
         if (xe instanceof IXArrayAccess)
            return getArrayName((IXArrayAccess) xe);
         return xe;
      }
   }

   /**
    * Matched against the declaring class and its direct interfaces in isList.
    */
   private static final String LIST = "java.util.List"; //$NON-NLS-1$

   /**
    * Public defaults for the two switches; the instance fields themselves stay false until build
    * reads the store.
    */
   public static final boolean DEFAULT_CHECK_ARRAYS = true;

   public static final boolean DEFAULT_CHECK_LISTS = true;
}
