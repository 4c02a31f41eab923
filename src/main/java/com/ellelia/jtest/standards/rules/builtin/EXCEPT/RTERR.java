/*
 * Reports catch clauses that catch one of a configured set of exception types but never rethrow
 * the caught variable. build reads the CHECKED_EXCEPTS store value, split on ";", into
 * _checkedTypes, and RethrowChecker reads that list for every catch clause, so build must run
 * before checking. cleanup drops the list. When a clause matches, the checker stores the catch
 * variable's name and type under the node attributes "NAME" and "TYPE". RethrowError reads them
 * back to build one message.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

public class RTERR extends AbstractParameterizedRule {

   /**
    * Picks message 1 for ordinary exceptions and message 2 when the caught type's hierarchy
    * includes java.lang.Error, passing the variable identifier and the type name. With a null type
    * binding it returns null and no error is built.
    */
   private final class RethrowError implements IJavaErrorDisplay {
      public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
         IXSimpleName name = (IXSimpleName)node.getAttribute("NAME");
         IXTypeBinding tbind = (IXTypeBinding)node.getAttribute("TYPE");// type of caught exception
         
         if (isNullBinding(tbind) == false) {
            List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            
            int errNum = 1; // type is not a java.lang.Error
            if (tbind.isHierarchyContain(hier, "java.lang.Error")) {
               errNum = 2; // type is a java.lang.Error
            }
            
            return toJtestErrorArray(new JtestError(getPosition(name),
                        getErrorMessage(errNum, name.getIdentifier(), tbind.getName())));
         }
         return null;
      }
   }

   private final class RethrowChecker implements IJavaNodeChecker {
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
         
         IXCatchClause catchClause = (IXCatchClause)javaNode;
         IXSingleVariableDeclaration varDecl = catchClause.getException();
         IXSimpleName name = varDecl.getName();
         IXVariableBinding variableBinding = varDecl.resolveBinding();
         if (isNullBinding(variableBinding))  return ICheckerType.FALSE;
         IXTypeBinding typeBinding = variableBinding.getType();
         if (isNullBinding(typeBinding)) return ICheckerType.FALSE;
         
         // The caught type is tested through its hierarchy: with "java.lang.Exception" configured,
         // a clause catching IOException matches through its superclass.
         List<IXTypeBinding> hier = typeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
         
         boolean isChecked = false;
         
         // Finding any one configured name in the hierarchy is enough to mark the clause as
         // checked.
         for ( Iterator<String> iterator = _checkedTypes.iterator(); iterator.hasNext(); ) {
            final String currType = iterator.next();
            if (typeBinding.isHierarchyContain(hier, currType)) {
               isChecked = true;
            }
         }
         
         if (isChecked == false) return ICheckerType.FALSE; // caught type is not one of the configured exception types
         
         IXBlock body = catchClause.getBody();
         // Collects the throw statements inside the catch body.
         List<IXThrowStatement> throwStmts = body.findNodes(new int[] {IXASTNode.THROW_STATEMENT});
         boolean caughtInThrow = false;

         for ( Iterator<IXThrowStatement> iterator = throwStmts.iterator(); iterator.hasNext(); ) {
            final IXThrowStatement throwStatement = iterator.next();
            IXExpression expr = throwStatement.getExpression();
            // Matching is by identifier text only. For example, throw new RuntimeException(e)
            // counts as rethrowing e, as would any other name spelled e inside the thrown
            // expression.
            List<IXSimpleName> simpNames = expr.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
            
            for ( Iterator<IXSimpleName> iterator2 = simpNames.iterator(); iterator2.hasNext(); ) {
               IXSimpleName simpName = iterator2.next();
               if (simpName.getIdentifier().equals(name.getIdentifier())) {
                  caughtInThrow = true;
                  break;
               }
            }            
            // Stop scanning once one throw statement references the variable.
            if (caughtInThrow == true) break;
            
            expr = RulesUtil.findExpression(expr);
         }
         
         // A body with no throw statements at all also ends up here as a violation. For example,
         // catch (IOException e) { log(e); } with java.lang.Exception configured is reported.
         if (caughtInThrow == false) {
            node.setAttribute("NAME", name);
            node.setAttribute("TYPE", typeBinding);
            return ICheckerType.TRUE; // no throw statement references the caught exception
            
         } else {
            return ICheckerType.FALSE;
         }
      }
   }

   private static final int[] CATCH_CLS = {IXASTNode.CATCH_CLAUSE};

   public static final String CHECKED_EXCEPTS = "CHECKED_EXCEPTS";
   /**
    * Configured type names, null until build runs and again after cleanup.
    */
   private List<String> _checkedTypes = null;
   public static final String SEPARATOR = ";";

   public RTERR(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }
   
   @Override
   public void cleanup(){
      _checkedTypes = null;
   }
   
   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> head_node){
      head_node.setNodeChecker(new RethrowChecker());
      head_node.setErrorDisplay(new RethrowError());
      
      // Example: a stored value "java.io.IOException;java.lang.Error" becomes a two-element list.
      _checkedTypes = new ListModel(SEPARATOR).load(getStringStoreValue(CHECKED_EXCEPTS)).getList();
   }

   @Override
   protected int[] getHeadNodeTypes(){
      return CATCH_CLS;
   }
}
