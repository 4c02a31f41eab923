/*
 * Flags calls to parse methods of java.lang.Number subclasses, such as Integer.parseInt, that may
 * throw NumberFormatException without it being declared or caught. The checker runs on every
 * method invocation. It first requires a name starting with "parse" and a declaring class whose
 * direct superclass is java.lang.Number. The call is then cleared if the enclosing method declares
 * NumberFormatException or an enclosing try catches it or one of its supertypes. Otherwise a
 * constant string argument is actually parsed with the same method, and the call is flagged unless
 * parsing succeeds. NumberFormatError reports a flagged call at the method name.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
  NFE 
  Avoid using Number.parseXXX without catching NumberFormatException

   Entry Point of Rule:  Method invocation of a parse method.
 */

public class NFE extends JavaRule
{

   public NFE(final JtestRuleTemplate ruleTemplate) 
   {
      // The template is only handed on to JavaRule, and the checker class is static, so it keeps
      // no state per rule instance.
      super(ruleTemplate); 
   }



   /**
    * Every method invocation is a head node, and the checker itself narrows these down to parse
    * methods.
    */
   private static final int[] METH_INVS =
   {
      IXASTNode.METHOD_INVOCATION // method invocation
   };

   private static final String NUMBER =
      IJavaCommonTypeNames.JAVA_LANG_NUMBER;

   private static final String NUMBER_FORMAT_EXCEPTION = 
      IJavaCommonTypeNames.JAVA_LANG_NUMBER_FORMAT_EXCEPTION;
   
   /**
    * This is a prefix match, so parseInt, parseLong and any other method whose name begins with
    * "parse" in a Number subclass pass the first test.
    */
   private static final String PARSE = "parse";


   //---------------------------------------------------------------------------------------
   private static final class NumberFormatChecker implements IJavaNodeChecker
   {

      @Override
      public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode)
      {
         final IXMethodInvocation methInv = (IXMethodInvocation)javanode;
         final IXMethodBinding mbind = methInv.resolveMethodBinding();
         // An unresolved method binding gives FALSE, so a call that cannot be resolved is never
         // flagged.
         if (isNullBinding(mbind))
            return ICheckerType.FALSE;
         
         final String name = mbind.getName();
         final IXTypeBinding declClass = mbind.getDeclaringClass();
         // Only the direct superclass is tested. Integer extends Number and passes, while a class
         // two levels below Number does not; a null superclass also stops the check.
         final IXTypeBinding superType = declClass.getSuperclass();
         if (isNullBinding(superType))
            return ICheckerType.FALSE;
         // 1. method is a parse method of a java.lang.Number subclass
         final boolean test1 = (NUMBER.equals(superType.getQualifiedName()) &&
                                mbind.getName().startsWith(PARSE));
         if (test1)
         {
            // 2. if any of the enclosing method's throws is NumberFormatException
            final IXMethodDeclaration mdecl = methInv.getEnclosingMethod();
            // - may not be within a method body (i.e. class or instance initializer)
            if (mdecl == null)
               return ICheckerType.FALSE;

            // Only the exact qualified name NumberFormatException in the throws clause clears the
            // call. A declared supertype such as Exception does not, unlike the catch search
            // below.
            final List<IXName> throwsClauses = mdecl.thrownExceptions();
            final int size = throwsClauses.size();

            for (int i = 0; i < size; i++)
            {
               final IXName except = throwsClauses.get(i);
               final IXBinding exceptType = except.resolveBinding();

               // Other binding kinds than a type binding cannot be cast to IXTypeBinding.
               if (!isNullBinding(exceptType) && exceptType.getKind() == IXBinding.TYPE) // type binding
               {

                  final IXTypeBinding tbind = (IXTypeBinding)exceptType;
                  final String qualName = tbind.getQualifiedName();
                  if (NUMBER_FORMAT_EXCEPTION.equals(qualName))
                  {
                     return ICheckerType.FALSE;
                  }
               }
            }

           // 3. if method is enclosed in a try stmt with a catch that covers NumberFormatException
           if (isNumberFormatCaught(methInv))
              return ICheckerType.FALSE;

           // 4. analyze the format of the number given
           final List<IXExpression> args = methInv.arguments();
           // A parse call with no arguments has nothing to evaluate, so it is flagged without
           // further checks.
           if (args.isEmpty())
              return ICheckerType.TRUE;
           
           // The first argument is the text to parse. Only when evaluation yields a String is it
           // tested below; any other result falls through to the final TRUE.
           final IXExpression arg0 = RulesUtil.findExpression(args.get(0));
           
           final Object value = ExprEvaluateUtil.evaluateString(arg0);
           // A String value with three or more arguments matches neither branch below, so it also
           // ends at the final TRUE.
           if (value instanceof String) 
           {
              final String strValue = (String)value;
              Number radixValue = null;
              // A NumberFormatException means the value cannot be parsed, so the call is flagged.
              if (args.size() == 1)
              {
                 // The value is parsed with the very method being called. If parsing succeeds, as
                 // "42" does for parseInt, the constant cannot fail at run time and the call is
                 // not flagged. A parse-prefixed name outside these six also reaches FALSE without
                 // any parse.
                 try
                 {
                    if ("parseDouble".equals(name))
                       Double.parseDouble(strValue);
                    else if ("parseInt".equals(name))
                       Integer.parseInt(strValue);
                    else if ("parseByte".equals(name))
                       Byte.parseByte(strValue);
                    else if ("parseFloat".equals(name))
                       Float.parseFloat(strValue);
                    else if ("parseLong".equals(name))
                       Long.parseLong(strValue);
                    else if ("parseShort".equals(name))
                       Short.parseShort(strValue);
                    return ICheckerType.FALSE;
                 }
                 catch(final NumberFormatException e)
                 {
                 }
                 
              } // args.size() = 1
              else if (args.size() == 2)
              {
                 // With two arguments the second is taken as the radix, as in parseInt("ff", 16).
                 final IXExpression arg1 = RulesUtil.findExpression(args.get(1));

                 // 4b. rule is flagged if the second arg cannot be evaluated
                 try
                 {
                    // If the radix cannot be evaluated to a number, the outcome cannot be
                    // predicted, and either exception below makes the call flagged.
                    radixValue = ExprEvaluateUtil.evaluateNumeric(arg1);
                 }
                 catch (final ValueCannotBeResolvedException e1)
                 {
                
                    return ICheckerType.TRUE;
                 } catch (final VariableException e) {
                     return ICheckerType.TRUE;
				}
        
                 // Worked example: parseInt("ff", 16) parses to 255 and returns FALSE, while
                 // parseInt("fg", 16) throws and falls through to the final TRUE.
                 final int radix = radixValue.intValue();
                 try
                 {
                    // Only the four integer types are tried with a radix. For any other name, such
                    // as parseDouble given two arguments, no parse runs and FALSE is returned.
                    if ("parseInt".equals(name))
                       Integer.parseInt(strValue, radix);
                    else if ("parseByte".equals(name))
                       Byte.parseByte(strValue, radix);
                    else if ("parseShort".equals(name))
                       Short.parseShort(strValue, radix);
                    else if ("parseLong".equals(name))
                       Long.parseLong(strValue, radix);

                    return ICheckerType.FALSE;
                 }
                 catch(final NumberFormatException e)
                 {

                 }
              }
           }  //   if it's a string literal
           // Values that could not be shown to parse are flagged.
           return ICheckerType.TRUE; 
         }
         else  //test1
         {
            return ICheckerType.FALSE;
         }
      }
      

      /** Returns true only if an enclosing catch exists for NumberFormatException,
          IllegalArgumentException, RuntimeException, Exception or Throwable.
         */
      private static boolean isNumberFormatCaught(final IXMethodInvocation methInv)
      {
         // Try statements are walked from the innermost outward, so a suitable catch on any
         // enclosing level, such as an outer catch (Exception e), clears the call.
         IXTryStatement tryStmt = methInv.getEnclosingNode(IXASTNode.TRY_STATEMENT); // try statement
         for (; tryStmt != null; 
             tryStmt = tryStmt.getEnclosingNode(IXASTNode.TRY_STATEMENT))
         {
            final List<IXCatchClause> catchCls = tryStmt.catchClauses();
            final int size2 = catchCls.size();
            for (int i = 0; i < size2; i++)
            {
               final IXCatchClause catchCl = catchCls.get(i);
               final IXSingleVariableDeclaration varDecl = catchCl.getException();
               final IXType type = varDecl.getType();
               final IXTypeBinding tbind = type.resolveBinding();
               // A catch type that cannot be resolved is skipped, and the search goes on with the
               // next clause.
               if (isNullBinding(tbind))
                  continue;
               final String qualName = tbind.getQualifiedName();

               // The accepted names are NumberFormatException and its superclasses up to
               // Throwable, matched by exact qualified name. Catching an unrelated subclass of
               // RuntimeException therefore does not count.
               if(NUMBER_FORMAT_EXCEPTION.equals(qualName) ||
                  IJavaCommonTypeNames.JAVA_LANG_ILLEGAL_ARGUMENT_EXCEPTION.equals(qualName) ||
                  "java.lang.RuntimeException".equals(qualName) ||
                  IJavaCommonTypeNames.JAVA_LANG_EXCEPTION.equals(qualName) ||
                  IJavaCommonTypeNames.JAVA_LANG_THROWABLE.equals(qualName))
                  return true;
            }
         }
         return false;
      }

   }


   //---------------------------------------------------------------------------------------
   @Override
   protected void build(final Node<IXASTNode, IXCompilationUnit> head_node)
   {
      head_node.setNodeChecker(new NumberFormatChecker());
      // A custom display is used so that the message can name the called method.
      head_node.setErrorDisplay(new NumberFormatError());
   }



   
   //---------------------------------------------------------------------------------------
   @Override
   protected int[] getHeadNodeTypes() 
   {
      return METH_INVS;
   }


   //---------------------------------------------------------------------------------------
   private final class NumberFormatError implements IJavaErrorDisplay
   {

      @Override
      public List<IJtestError> getErrors(final List<IXASTNode> javanodes, 
                                               final Node<IXASTNode, IXCompilationUnit> node)
      {
         // The first node is cast to a method invocation. The error is placed on the method's
         // simple name, and its identifier, such as parseInt, fills message 1.
         final IXMethodInvocation methInv = (IXMethodInvocation)javanodes.get(0);
          final IXSimpleName name = 
            methInv.getName();

         final JtestError err = new JtestError(getPosition(name),
                                               getErrorMessage(1, name.getIdentifier()));
         return toJtestErrorArray(err);
      }

   }

}
