package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.xtest.common.containers.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Looking for constant expressions in loops that result in identical result set on every iteration.
 */
public class LOOP extends JavaRule implements IJtestLogger {

   public LOOP(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }
   
   @Override
protected void build(Node head_node)
   {
      head_node.setNodeChecker(new LoopChecker());
      head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
   }

   @Override
protected int[] getHeadNodeTypes() {
      return IXNodeType.LOOPS;
   }
   
   private final class LoopChecker implements IJavaNodeChecker, IJtestLogger {
   
      /**
       * Check suspect loop to make sure that loop declarations are not dependent
       * on changing values. If they are not, then the declaration should be
       * moved outside of the loop because the declaration will be the same on
       * every iteration of the loop.
       */
      @Override
      public CheckType.CType check(Node node, IXASTNode javanode) {
         //
         // build a list of "posted" errors
         // we don't know at the beginning of this check whether the
         //  loop uses constant values or not. We build a list of
         //  "potential" errors as we scan the loop expressions. At the
         //  end of the check, if we find non-constant dependencies,
         //  we don't return any errors.
         //
         IXStatement body = null;
         List<JtestError> errors = new ArrayList<JtestError>();
         if (javanode.getNodeType() == IXNodeType.FOR_STATEMENT) {
            body = ((IXForStatement)javanode).getBody();
         }
         else if (javanode.getNodeType() == IXNodeType.WHILE_STATEMENT) {
            body = ((IXWhileStatement)javanode).getBody();
         }
         else if (javanode.getNodeType() == IXNodeType.DO_STATEMENT) {
            body = ((IXDoStatement)javanode).getBody();
         }
         else if (javanode.getNodeType() == IXNodeType.ENHANCED_FOR_STATEMENT) {
            body = ((IXEnhancedForStatement)javanode).getBody();
         }

         //
         // getNonConstants() will scan the body of the loop and
         //  build a list of variable declarations that depend
         //  on non-constant values.
         //
         List<String> nonConstants = getNonConstants(body);
         
         //
         // nothing to check without a loop body
         //
         if (body == null) {
            warn("Got null body");
            // Loop node types other than the four handled above also end here, since body stays
            // null.
            return ICheckerType.FALSE;
         }
         
         //
         // next, look through the body of the statement and find
         //  all variable declarations -- like "int i = ..."
         //
         List<IXVariableDeclarationFragment> varDecls = 
            body.findNodes(new int[] {IXNodeType.VARIABLE_DECLARATION_FRAGMENT});
         int size = varDecls.size();
         for (int i = 0; i < size; i++) {
            IXVariableDeclarationFragment frag =
               varDecls.get(i);
            IXExpression init = RulesUtil.findExpression(frag.getInitializer());
            
            IXSimpleName sn = frag.getName();
            if (init == null) {
               //
               // variable was not initialized at declaration, look
               //  at first usage in body to see if it is an array
               //  declaration
               //
               
               Pair<IXSimpleName, IXExpression> initPair = 
                  findInitializer(frag.getName(), body);
               // Only a null result, meaning the second occurrence is not inside an assignment,
               // leads to the search of the enclosing block. The _NULL pair is not null, so it
               // skips that search and is caught by the check below.
               if (initPair == null) {
                  //
                  // look to see if the declaration is at the block
                  //  level above the body
                  //
                  IXASTNode enclosingNode =
                     frag.getEnclosingNode(IXBlock.class);
                  initPair = findInitializer(frag.getName(), enclosingNode);
                  if (initPair == null) {
                     continue;
                  }
               }
               
               init = initPair.getSecond();
               // The reported name becomes the one at the assignment, so the error position points
               // there rather than at the declaration.
               sn = initPair.getFirst();
            }
            // Catches the _NULL pair from findInitializer as well as a fragment that had no
            // initializer.
            if (init == null || sn == null) {
               continue;
            }
            // Only initializers of this node type are reported; every other declaration is skipped
            // here, whatever the nonConstants list says about it.
            if (init.getNodeType() == IXNodeType.CLASS_INSTANCE_CREATION) {
               //
               // warn any arrays are defined inside a loop.
               //
               //  if they use constant values only, they should go
               //   outside of the loop. Since we can't handle anything
               //   but constants, we are going to warn about all
               //   array declarations if they aren't passed out of
               //   the body.
               //
               
               //
               // MUST use name, and not array declaration because
               //   name identifies the array name. Passing in the
               //   array declaration will check for arguments with the
               //   [ or ] in them.
               //
               if (isPassedMethod(sn, body) || 
                   isStoredArray(sn, body) || nonConstants.contains(sn.getIdentifier())) {
                  continue;
               }
               
               //
               // so far no dependencies were found on changing
               //  values, and the array was not used. Post an error.
               //
      
               JtestError err =
                  new JtestError(LOOP.this.getPosition(sn),
                     LOOP.this.getErrorMessage(1, sn.getIdentifier()));
               
               errors.add(err);
            }
         }
         if (errors.size() != 0) {
            // The collected errors are handed to the node under "ERRORS" for the error display.
            // TRUE is returned only when at least one error was posted.
            node.setAttribute("ERRORS", errors);
            return ICheckerType.TRUE;
         }      
         return ICheckerType.FALSE;
      }

      //
      // a stack in this case is created from an assignment expression
      //  and shows all the expressions involved in assignments
      //
      private void checkStack(Stack<IXASTNode> stack, List<String> nonConstants) {
         IXASTNode top = stack.isEmpty() ? null : stack.peek();
         boolean isNonConstant = top != null && top.getNodeType() == IXNodeType.SIMPLE_NAME &&
            nonConstants.contains(((IXSimpleName)top).getIdentifier());
         // The stack is popped top first, so the right-most value is examined before the
         // assignment targets. Once isNonConstant is set it stays set for every target popped
         // after it. For "a = b = x + y" with x already listed, x + y sets the flag, then b and a
         // are added.
         while (!stack.isEmpty()) {
            IXExpression xe = (IXExpression)stack.pop();
            // A value that is itself a bare name takes this branch; the flag was already set
            // above when that name is listed, so "a = b" lists a when b is listed.
            if (xe.getNodeType() == IXNodeType.SIMPLE_NAME) {
               IXSimpleName xsn = (IXSimpleName)xe;
               
               // Look for a simple name in the assignment stack
               // if it is a variable (Check if the name isVariable().)
               // and we've found a non constant already, then
               // we mark the variable as non constant.
               if (xsn.isVariable() && isNonConstant)
               {
                  String name = xsn.getIdentifier();
                  if (!nonConstants.contains(name)) {
                     nonConstants.add(name);
                  }
               }
            }
            else {
               //
               // The xpression was not a simple name, so we find all
               //  the sub-lean-nodes and check to see if we used
               //  these variables elsewhere. If they were dependent
               //  on non-constants, then mark this as dependent
               //
               List<IXSimpleName> xsns = 
                  xe.findNodes(new int[] {IXNodeType.SIMPLE_NAME});
               
               Iterator<IXSimpleName> iter = xsns.iterator();
               while (iter.hasNext()) {
                  IXSimpleName xsn = iter.next();
                  String name = xsn.getIdentifier();
                  
                  //
                  // get the name, and see if it appeared in the
                  //  nonConstants list
                  //
                  if (nonConstants.contains(name)) {
                     isNonConstant = true;
                  }
               }
               
               //
               // an expression containing an array access is treated
               //  as non-constant
               //
               List<IXASTNode> nodes = xe.findNodes(new int[] {IXNodeType.ARRAY_ACCESS});
               // Because nonConstants starts empty, an array access is the only way the first name
               // can enter the list. Later names get in through names that are already listed.
               if (nodes.size() > 0) {
                  isNonConstant = true;
               }
            }
         }
      }
      
      /**
       * Attempts to find an initialization for a variable name by looking at its first
       * usage within a give body/block.
       */
      private Pair<IXSimpleName, IXExpression> findInitializer(IXSimpleName name, IXASTNode body) {
         String id = name.getIdentifier();
         List<IXSimpleName> simpNames = body.findNodes(new int[] {IXNodeType.SIMPLE_NAME});
         boolean found = false;
         IXSimpleName firstUsage = null;
         int size = simpNames.size();
         for (int i = 0; i < size; i++) {
            IXSimpleName sn = simpNames.get(i);
            if (id.equals(sn.getIdentifier())) {
               // The first match is skipped and the second one is taken, because inside the
               // searched node the first occurrence of the identifier is expected to be the
               // declaration itself. Matching is by identifier only, so a different variable with
               // the same name can be picked.
               if (found) {
                  firstUsage = sn;
                  break;
               }
               else
                  found = true;
            }
         }
         
         //
         // now we have the first usage of the variable
         //  see if it was an assignment to a simple name, and if
         //  so return the name together with the assigned value
         //
         
         if (firstUsage != null) {
            IXAssignment assign =
               firstUsage.getEnclosingNode(IXNodeType.ASSIGNMENT);
            if (assign == null) {
               return null;
            }
            IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
            // The occurrence may sit on either side of the assignment; only the form of the target
            // is checked.
            if (lhs.getNodeType() == IXNodeType.SIMPLE_NAME) {
               return new Pair<IXSimpleName, IXExpression>(firstUsage, RulesUtil.findExpression(assign.getRightHandSide()));
            }
         }

         // Also returned when the assignment's left-hand side is not a simple name.
         return LOOP._NULL;
      }

      private Stack<IXASTNode> getAssignmentStack(IXASTNode xastn) {
         Stack<IXASTNode> stack = new Stack<IXASTNode>();
         if (xastn.getNodeType() == IXNodeType.VARIABLE_DECLARATION_FRAGMENT) {
            IXVariableDeclarationFragment xvdf =
               (IXVariableDeclarationFragment)xastn;

            //
            // create an assignment out of a declaration
            // push the name of the variable, then push the
            //  initializer
            //
            stack.push(xvdf.getName());
            // From here on the initializer is treated like the right-hand side of an assignment.
            xastn = xvdf.getInitializer();
            
            //
            // if the xastn is null, this is a variable
            //  declaration, so stop processing now
            //
            if (xastn == null) {
               return stack;
            }
         }
         
         //
         // build a stack of assignment nodes
         //
         while (xastn.getNodeType() == IXNodeType.ASSIGNMENT) {
            // For "a = b = c" this pushes a, then b, and c is pushed last below, so c ends up on
            // top.
            stack.push(((IXAssignment)xastn).getLeftHandSide());
            xastn = ((IXAssignment)xastn).getRightHandSide();
         }
   
         //
         // at this point we should have one more thing
         //  left in the xastn -- just push it onto the
         //  stack.
         //
         
         stack.push(xastn);
         return stack;
      }
   
      /**
       * This method iterates through the body statement and find
       * all variables declared inside the body that depend on
       * changable values. In this case, a changable value is
       * anything but a constant.
       */
      private List<String> getNonConstants(IXStatement body) {
         List<String> nonConstants = new ArrayList<String>();
         
         if (body != null) {
            List<IXASTNode> xas_xvdfs =
               body.findNodes(new int[] {IXNodeType.ASSIGNMENT,
                   IXNodeType.VARIABLE_DECLARATION_FRAGMENT});
            Iterator<IXASTNode> iter = xas_xvdfs.iterator();
            while (iter.hasNext()) {
               // Names are added as assignments are visited, so a name counts as non-constant only
               // for assignments visited after it was listed. The result therefore depends on the
               // order that findNodes returns.
               IXASTNode xastn = iter.next();
               
               //
               // build a stack of assignments
               //
               Stack<IXASTNode> stack = getAssignmentStack(xastn);
               
               // A declaration without an initializer yields a stack holding only its name, so
               // there is nothing to check.
               if (stack.size() > 1) {
                  checkStack(stack, nonConstants);
               }
            }
         }
         else {
            error("Body is null");
         }
         return nonConstants;
      }

      /**
       * Looks at the body to see if the variable was passed to
       * a method as a parameter (which means it may have been
       * filled or stored)
       */
      private boolean isPassedMethod(IXSimpleName simpleName, IXStatement body) {
         String sName = simpleName.getIdentifier();
         
         if (!simpleName.isVariable()) {
            return false;
         }
         
         IXVariableBinding binding = (IXVariableBinding)simpleName.resolveBinding();
         
         List<IXASTNode> methodInvocationNodes = body.findNodes(RulesUtil.METH_INV_TYPES);
         
         for (IXASTNode xastn : methodInvocationNodes) {
            List<IXExpression> arguments = RulesUtil.getArguments(xastn);
            if (arguments != null) {
               for (IXExpression expression : arguments) {
                  expression = RulesUtil.findExpression(expression);
                  if (expression == null) {
                     continue;
                  }
                  
                  // Only a bare name passed as an argument counts; an element or field access on
                  // the array is not matched.
                  if (expression.getNodeType() != IXNodeType.SIMPLE_NAME) {
                     continue;
                  }
                  
                  IXSimpleName expressionName = (IXSimpleName)expression;
                  if (expressionName.isVariable() &&
                      sName.equals(expressionName.getIdentifier()) &&
                      binding.equals(expressionName.resolveBinding())) {
                     return true;
                  }
               }
            }
         }
         
         return false;
      }

      // Look for an simple name that is an ArrayAccess
      // assigned to somewhere else (what other things can happen that would
      // populate an array?)
      private boolean isStoredArray(IXSimpleName xsn, IXStatement body) {
         String name = xsn.getIdentifier();
         
         if (!xsn.isVariable()) {
            return false;
         }
         
         IXVariableBinding ixvb = (IXVariableBinding)xsn.resolveBinding();
         
         List<IXAssignment> xas = body.findNodes(new int[] {IXNodeType.ASSIGNMENT});
         Iterator<IXAssignment> iter = xas.iterator();
         while (iter.hasNext()) {
            IXAssignment xa = iter.next();
            IXExpression lhs = xa.getLeftHandSide();
            IXExpression rhs = xa.getRightHandSide();
            if (lhs.getNodeType() == IXNodeType.ARRAY_ACCESS) {
               List<IXSimpleName> xsns =
                  rhs.findNodes(new int[] {IXNodeType.SIMPLE_NAME});
               Iterator<IXSimpleName> iter0 = xsns.iterator();
               while (iter0.hasNext()) {
                  IXSimpleName xsn0 = iter0.next();
                  // Matches a store such as "other[i] = arr", where the array's name appears
                  // anywhere in the right-hand side of an element assignment.
                  if (xsn0.isVariable() &&
                      name.equals(xsn0.getIdentifier()) &&
                      ixvb.equals(xsn0.resolveBinding())) {
                     return true;
                  }
               }
            }
         }
         return false;
      }
   }
    // Returned by findInitializer when the variable has no later usage
  private static final Pair<IXSimpleName, IXExpression> _NULL
    = new Pair<IXSimpleName, IXExpression>(null, null);

}
