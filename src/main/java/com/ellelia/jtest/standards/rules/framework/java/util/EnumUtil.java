package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;

public final class EnumUtil
{

  private EnumUtil()
  {
    // do nothing
  }

  /**
   * Returns the number of consecutive final static integer or long fragments, starting with
   * (and including) the given <code>IXASTNode</code>, whose values are incremented by 1.
   * 
   * @param vdf the <code>VariableDeclarationFragment</code> to start counting from
   * @return the number of consecutive constants of the current fragment
   */
  public static int getConsecutiveEnumConstants(IXVariableDeclarationFragment vdf)
  {
    int count = 0;
    boolean isPrevValueSet = false;
    long prevValue = 0;
    IXVariableDeclarationFragment currFragment;
        
    // currFragment is always assigned before the advance step runs, because any other node type
    // breaks out first.
    for (IXASTNode next = vdf; next != null; next = currFragment.getNextSignificantNodeAfterPosition())
    {
      if (next.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT)
      {
        currFragment = (IXVariableDeclarationFragment)next;
      }
      else if (next.getNodeType() == IXASTNode.FIELD_DECLARATION)
      {
        // Only the first fragment is taken here. Advancing from it then reaches the declaration's
        // remaining fragments one at a time.
        currFragment = ((IXFieldDeclaration)next).fragments().get(0);
      }
      else
      {
        break;
      }
      // The first fragment that is not a final static int or long ends the run.
      if (isFinalStatic(currFragment))
      {
        // Now check to see if the variable has a constant value, such as a literal expression
        IXExpression init = currFragment.getInitializer();
        Number numValue = null;
        try
        {
          // If the initializer cannot be evaluated to a number, the run ends with the count so
          // far.
          numValue = ExprEvaluateUtil.evaluateNumeric(init);
        }
        catch (Exception e)
        {
          StaticLogger.debug("Cannot evaluate numeric"); //$NON-NLS-1$
          return count;
        }
        long value = numValue.longValue();
        // The first constant may have any value, and each later one must be exactly the previous
        // plus one. For values 3, 4, 5, 7 the result is 3.
        if (isPrevValueSet && value != prevValue + 1)
        {
          return count;
        }
        else
        {
          isPrevValueSet = true;
        }
        prevValue = value;
        count++;
      }
      else 
      {
        break;
      }
    }

    return count;
  }

  /*
   * Examines the given VariableDeclarationFragment, and determines whether or not it is a 
   * "final static" variable of integer or long type.
   * 
   * @param vdf the VariableDeclarationFragment to check
   * @return <code>true</code> if it is a "final static" integer or long variable, <code>false</code> otherwise
   */
  private static boolean isFinalStatic(IXVariableDeclarationFragment vdf)
  {
    IXVariableBinding vbind = vdf.resolveBinding();
    if (XASTNodeUtil.isNullBinding(vbind))
    {
      return false;
    }
    int mods = vbind.getModifiers();
    if (XModifierUtil.isFinal(mods) && XModifierUtil.isStatic(mods))
    {
      IXTypeBinding tbind = vbind.getType();      
      return (tbind.isIntegerType() || tbind.isLongType());
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Returns <code>true</code> if the pattern looks like the Type-Safe Enum pattern.
   * The pattern looks like:
   * <ul>
   * <li>The encompassing class has only private constructors</li>
   * <li>The class instance creation is within a final static field declaration of the same type</li>
   * </ul>
   * @param cic the class instance creation to check
   * @return <code>true</code> if the pattern looks like a matching pattern
   */
  public static boolean isTypeSafeEnumPattern(IXClassInstanceCreation cic)
  {
    // Find the enclosing variable declaration fragment
    IXVariableDeclarationFragment enclDecl = cic.getEnclosingNode(IXASTNode.VARIABLE_DECLARATION_FRAGMENT);
    // A creation that is not inside a variable declaration, such as one in a return or passed as
    // an argument, never matches.
    if (enclDecl == null)
    {
      return false;
    }
    
    // Now check that all constructors are private
    IXAbstractTypeDeclaration tdecl = enclDecl.getEnclosingType2();
    IXTypeBinding tbind = tdecl.resolveBinding();
    if (XASTNodeUtil.isNullBinding(tbind))
    {
      return false;
    }

    IXMethodBinding[] meths = tbind.getDeclaredMethods();
    for (int i=0; i<meths.length; i++)
    {

      IXMethodBinding mbind = meths[i];
      // Any constructor that is not private rejects the pattern.
      if (mbind.isConstructor() && !XModifierUtil.isPrivate(mbind.getModifiers()))
      {
        return false;
      }
    }
    
    // The initializer of the declaration is what gets checked next, not necessarily cic itself.
    return isTypeSafeEnumConstant(enclDecl, tbind);
  }
  
  /*
   * Checks whether the given VariableDeclarationFragment matches the pattern for type safe enums.
   * 
   * @param vdf the VariableDeclarationFragment to be checked
   * @param tbind the enclosing type binding for the expression
   * @return true if it matches the type safe enum pattern.
   */
  private static boolean isTypeSafeEnumConstant(IXVariableDeclarationFragment vdf, IXTypeBinding tbind)
  {
    IXExpression init = RulesUtil.findExpression(vdf.getInitializer());
    if(init == null || init.getNodeType()!= IXASTNode.CLASS_INSTANCE_CREATION)
    {
      return false; // if no classInstanceCreation, no need to check further
    }

    IXVariableBinding vbind = vdf.resolveBinding();
    // The variable must be a field that is both static and final. Local variables fail.
    if (XASTNodeUtil.isNullBinding(vbind) || 
        !XModifierUtil.isFinal(vbind.getModifiers()) ||
        !XModifierUtil.isStatic(vbind.getModifiers()) ||
        !vbind.isField())
    {
      return false;
    }
    
    IXClassInstanceCreation cic = (IXClassInstanceCreation)init;
    IXTypeBinding cicType = cic.resolveTypeBinding();
    // The created type must equal the enclosing type exactly. Creating any other type, such as a
    // subclass, fails.
    if(!cicType.equals(tbind)) // if it is not the same class
    {
      return false;
    }
    
    // If made it this far, found that it is of the type safe enum pattern, return true
    return true;
  }
}
