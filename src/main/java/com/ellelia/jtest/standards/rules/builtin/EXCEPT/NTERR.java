/*
 * Flags throw statements whose thrown expression's type is in a configurable set of qualified
 * exception names. build reads the CHECKED_EXCEPTS parameter into _checkedExcepts, which
 * NodeChecker consults for every throw statement, and cleanup clears the set again. Outside a
 * catch clause, a listed thrown type is flagged directly. Inside a catch, a listed type is flagged
 * when it differs from the caught type; when the two are equal, the form of the catch type
 * decides. Each flagged throw stores one error, reported by DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXUnionType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
  NTERR 
  Never throw errors

   Entry Point of Rule:  Throw statement whose thrown type is one of the
                         configured checked exception types.
 */
public final class NTERR extends AbstractParameterizedRule 
{
   /**
    * This is the name of the rule parameter that holds the separator-joined list of qualified type
    * names read in build.
    */
   public static final String  CHECKED_EXCEPTS = "CHECKED_EXCEPTS";
   public static final String  SEPARATOR =";";
   /**
    * The value holds four qualified names joined by ";", the same format build splits on.
    */
   public static final String  INIT_VALUE = "java.lang.Exception"+SEPARATOR+
                    "java.lang.Error"+SEPARATOR+ 
                    "java.lang.Throwable"+SEPARATOR+ 
                    "java.lang.RuntimeException";
   
   // Read from the CHECKED_EXCEPTS parameter in build()
   Set<String> _checkedExcepts = null;
   
   public NTERR(final JtestRuleTemplate ruleTemplate) 
   {
      super(ruleTemplate); 
   }


   @Override
   public void cleanup()
   {
      // The set is released here, and build creates a new one from the parameter.
      _checkedExcepts = null;
   }
   
   
   @Override
   protected void build(final Node<IXASTNode, IXCompilationUnit> headNode)
   {
      headNode.setNodeChecker(new NodeChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
      // The parameter string is loaded with ";" as separator and its list is copied into a
      // HashSet. Each check is then a hash lookup on a qualified name, and duplicate entries
      // collapse.
      ListModel lm = new ListModel(SEPARATOR);
      List list = lm.load(this.getStringStoreValue(CHECKED_EXCEPTS)).getList();
      
      this._checkedExcepts = new HashSet<String>(list);
   }
   
   private final class NodeChecker implements IJavaNodeChecker 
   {
   
      @Override
      public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) 
      {
         final IXThrowStatement throwStatement = (IXThrowStatement)javaNode;
         
         // The type of the thrown expression is what gets compared, and a type that cannot be
         // resolved means no report.
         final IXTypeBinding throwTypeBinding = throwStatement.getExpression().resolveTypeBinding();

         if (isNullBinding(throwTypeBinding))
            return ICheckerType.FALSE;
         
         // Only the nearest enclosing catch clause is considered, which decides how rethrows such
         // as catch (Exception e) { throw e; } are treated.
         final IXCatchClause enclosingCatch = throwStatement.getEnclosingNode(IXASTNode.CATCH_CLAUSE); // catch clause
         if (enclosingCatch == null)
         {
            if (NTERR.this._checkedExcepts.contains(throwTypeBinding.getQualifiedName2()))
               return error(node, throwStatement, throwTypeBinding);
         }
         else
         {
            if (NTERR.this._checkedExcepts.contains(throwTypeBinding.getQualifiedName2()))
            {
               final IXType catchExceptionType = enclosingCatch.getException().getType();
               final IXTypeBinding excTypeBinding = catchExceptionType.resolveBinding();
               if (isNullBinding(excTypeBinding))
                  return ICheckerType.FALSE;
               
               // A listed thrown type that differs from the caught type is flagged. For example,
               // catch (IOException e) { throw new Exception(e); } is flagged when Exception is
               // listed.
               if (!throwTypeBinding.getQualifiedName2().equals(excTypeBinding.getQualifiedName2()))
               {
                  if (NTERR.this._checkedExcepts.contains(throwTypeBinding.getQualifiedName2()))
                  {
                     return error(node, throwStatement, throwTypeBinding);
                  }
               }
               else
               {
                  // When the thrown type equals the caught type, the two cases differ. A simple
                  // type is flagged if it is listed. A union type reports its first
                  // listed member, by that member's name.
                  if (catchExceptionType.getNodeType() == IXASTNode.SIMPLE_TYPE) // simple type
                  {
                     // Worked example: catch (Exception e) { throw e; } with Exception listed
                     // reaches this test and is flagged, with the name Exception in the message.
                     if (isCheckedException(catchExceptionType))
                     {
                        return error(node, throwStatement, throwTypeBinding);
                     }
                  }
                  else if (catchExceptionType.getNodeType() == IXASTNode.UNION_TYPE) // union type
                  {
                     // Members are checked in source order, and the first listed one with a
                     // resolvable binding is reported under its own name. When no member is
                     // listed, the method ends with FALSE.
                     final IXUnionType unionType = (IXUnionType)catchExceptionType;
                     for (final IXType type : unionType.getTypes())
                     {
                        if (isCheckedException(type))
                        {
                           final IXTypeBinding exceptionTypeBinding = type.resolveBinding();
                           if (!isNullBinding(exceptionTypeBinding))
                              return error(node, throwStatement, exceptionTypeBinding);
                        }
                     }
                  }
               }
            }
         }
         // A catch type node that is neither simple nor union, or any case not matched above, ends
         // here without a report.
         return ICheckerType.FALSE;
      }
   
      /**
       * This stores one error over the whole throw statement, with the given type's simple name
       * filling message 1, and returns TRUE.
       */
      private CheckType.CType error(final Node<IXASTNode, IXCompilationUnit> node, final IXThrowStatement throwStatement, final IXTypeBinding typeBinding)
      {
         node.setAttribute("ERROR",
            new JtestError(getPosition(throwStatement), 
                           getErrorMessage(1, typeBinding.getName())));
         return ICheckerType.TRUE;
      }
      
      /**
       * Resolves a declared catch type and tests its qualified name against the configured set; a
       * type that cannot be resolved counts as not listed.
       */
      private boolean isCheckedException(final IXType exceptionType)
      {
         final IXTypeBinding exceptionBinding = exceptionType.resolveBinding();
         if (isNullBinding(exceptionBinding))
            return false;

         return (NTERR.this._checkedExcepts.contains(exceptionBinding.getQualifiedName2()));
      }
   
   } //end NodeChecker

   @Override
   protected int[] getHeadNodeTypes() 
   {
      // Each throw statement is checked on its own and gives at most one error.
      return new int[] {IXASTNode.THROW_STATEMENT}; // throw statement
   }

} //end rule
