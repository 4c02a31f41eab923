package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.List;

/**
 *
 * Rule checker class for:
 * GC.RCO
 *
 * Checks for:
 * (a)  possible use of a single instance for multiple uses when the object is
 *      immutable
 * (b)  possible use of a single instance for multiple uses when the contents
 *      of the array are immutable (ie. final)
 *
 * Note: objects extending Throwable are not flagged.
 */

public final class RCO  extends AbstractParameterizedRule implements IJtestLogger
{
  //////////////////// ERR MESSAGE CONSTS ///////////////////////
  final static Integer ARRAY = Integer.valueOf(1);
  final static Integer IMMUTABLE_OBJ = Integer.valueOf(2);

  static final String NON_STATIC = "NON_STATIC";
  static final String STATIC = "STATIC";
  static final String QUICKFIX = "QUICKFIX";
  
  private static final String F_STR = "false";

  // *** IJavaNodeChecker ***
  private final class ReuseChecker implements IJavaNodeChecker, IJtestLogger
  {
    private static final String THROWABLE = "java.lang.Throwable";

    /**
     * Returns TRUE to flag the creation. Any creation that is assigned to or declares a variable,
     * initializes a static field, or sits in a static initializer is never flagged.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXArrayCreation ac = null;
      IXClassInstanceCreation cic = null;
      boolean isCic = false;

      // this assignment variable is used to try to ignore flagging assignments
      // to variables
      IXAssignment assign;

      if (javanode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
      {
        isCic = true;
        cic = (IXClassInstanceCreation)javanode;
        IXTypeBinding tbind = cic.resolveTypeBinding();
        // Set before any early return, so the quickfix attribute exists even on nodes that end up
        // not flagged.
        node.setAttribute(QUICKFIX, (checkQuickfixable(cic)));

        // With IGNORE_ANON on (the default), any anonymous class body exempts the creation,
        // whatever its type.
        if (_ignoreAnon && cic.getAnonymousClassDeclaration() != null)
        {
          return FALSE;
        }

        if (isNullBinding(tbind))
        {
          return FALSE;
        }

        // Checked before immutability, so a type matching an ignore pattern is skipped even if it
        // is immutable.
        if (isIgnoringClass(tbind))
        {
          return FALSE;
        }

        // I. check explicit immutability
        String tname = tbind.getQualifiedName();

        IXAbstractTypeDeclaration enclDecl = javanode.getEnclosingType2();

        try
        {
          // Any one of these conditions is enough to skip. A constructor argument that cannot be
          // evaluated as a constant counts as a variable and exempts the creation.
          if (! ImmutabilityUtil
              .isImmutable(tbind, true, javanode.getJavaProject())
              || hasVariable(cic.arguments())
              || IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(tname)
              || extendsThrowable(tbind)
              || ImmutabilityUtil.isLocallyMutable(tbind, enclDecl))
          {
            return FALSE;
          }
        }
        catch (ParseException e)
        {
          error(e);
          return FALSE;
        }
        catch (BigFileException e)
        {
          error(e);
          return FALSE;
        }

        assign = cic.getEnclosingNode(IXASTNode.ASSIGNMENT);
      }
      else
      {
        // Every head node that is not a class instance creation is cast to an array creation here,
        // so NODE_TYPES must hold only these two kinds.
        ac = (IXArrayCreation)javanode;
        IXTypeBinding tbind = ac.resolveTypeBinding();
        node.setAttribute(QUICKFIX, (checkQuickfixable(ac)));

        // I. check all indices are zeros and there is at least one
        if (! ImmutabilityUtil
            .isImmutable(tbind, true, javanode.getJavaProject())
            && ! areIndicesAllZeros(ac.dimensions()))
        {
          // II. check all of its immutable contents are final
          IXArrayInitializer arrayInit = ac.getInitializer();
          if (arrayInit == null || ! allIndicesAreImmutable(arrayInit))
          {
            return FALSE;
          }
        }

        assign = ac.getEnclosingNode(IXASTNode.ASSIGNMENT);
      }

      IXName varName = null;
      // The target is checked twice. Here it is the left-hand side of the enclosing assignment,
      // with a field access reduced to its name. Below it is the name of the enclosing declaration
      // fragment.
      if (assign != null)
      {
        // do not check if the assignment is to a variable
        IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
        if (lhs.getNodeType() == IXASTNode.FIELD_ACCESS)
        {
          lhs = ((IXFieldAccess)lhs).getName();
        }

        if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME ||
            lhs.getNodeType() == IXASTNode.QUALIFIED_NAME)
        {
          varName = (IXName) lhs;
          IXBinding bind = varName.resolveBinding();

          if (bind.getKind() == IXBinding.VARIABLE)
          {
            return FALSE;
          }
        }
      }
      else
      {
        // if this creation is initializing a static field,
        // then skip this rule
        IXVariableDeclarationFragment frag;

        if (isCic)
        {
          // Static field initializers are exempt only for fields; a static local cannot occur.
          frag = (IXVariableDeclarationFragment) cic
              .getEnclosingNode(IXASTNode.VARIABLE_DECLARATION_FRAGMENT);
        }
        else
        {
          frag = (IXVariableDeclarationFragment) ac
              .getEnclosingNode(IXASTNode.VARIABLE_DECLARATION_FRAGMENT);
        }

        if (frag != null)
        {
          IXVariableBinding bind = frag.resolveBinding();
          if (XModifierUtil.isStatic(bind.getModifiers()) && bind.isField())
          {
            return FALSE;
          }

          varName = frag.getName();
        }
      }

      // also stop checking if we are assigning to a variable
      if (varName != null)
      {
        IXBinding bind = varName.resolveBinding();
        if (bind.getKind() == IXBinding.VARIABLE)
        {
          // don't check if it's a local var or a field
          return FALSE;
        }
      }

      // classify the error by storing the type in the node as an attribute
      if (isCic)
      {
        node.setAttribute("ERR_TYPE", IMMUTABLE_OBJ);
      }
      else
      {
        node.setAttribute("ERR_TYPE", ARRAY);
      }

      // do not flag creations inside a static initializer
      IXInitializer init = (IXInitializer)javanode
          .getEnclosingNode(IXASTNode.INITIALIZER);
      if (init != null && init.isStaticInitializer())
      {
        return FALSE;
      }

      return TRUE;
    }

    // checks that all names in the array initializer refer to final variables
    // and that all its contents are immutable
    private boolean allIndicesAreImmutable(IXArrayInitializer arrayInit)
    {
      List<IXExpression> exprs = arrayInit.expressions();
      List<IXSimpleName> simpNames = arrayInit.findNodes(new int[] { IXASTNode.SIMPLE_NAME });

      for (IXSimpleName sn : simpNames)
      {
        IXBinding bind = sn.resolveBinding();
        if (bind.getKind() == IXBinding.VARIABLE)
        {
          IXVariableBinding vbind = (IXVariableBinding) bind;
          if (!XModifierUtil.isFinal(vbind.getModifiers()))
          {
            return false;
          }
        }
      }

      for (IXExpression expr : exprs)
      {
        // Parentheses are removed so that a wrapped creation or call still reaches its
        // type-specific check.
        expr = expr.getRidOfParenthesizedExpression();
        IXTypeBinding tbind = expr.resolveTypeBinding();

        if (!ImmutabilityUtil.isImmutable(tbind, true, arrayInit.getJavaProject()))
        {
          return false;
        }

        if (expr.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
        {
          if (hasVariable(((IXClassInstanceCreation)expr).arguments()))
          {
            return false;
          }
        }
        else if (expr.getNodeType() == IXASTNode.METHOD_INVOCATION)
        {
          if (hasVariable((IXMethodInvocation)expr))
          {
            return false;
          }
        }
        else
        {
          if (extendsThrowable(tbind))
          {
            return false;
          }
        }
      }

      // if all the contents are ok, then we can flag it
      return true;
    }

    /**
     * Array dimensions must all evaluate to the number 0. Example: new int[0][0] gives true; new
     * int[0][n] gives false when n cannot be resolved; new int[]{1} has no dimensions and gives
     * false.
     */
    private boolean areIndicesAllZeros(List<IXExpression> dimens)
    {
      Number num = null;
      for (IXExpression currDimen : dimens)
      {
        try
        {
          num = ExprEvaluateUtil.evaluateNumeric(currDimen);
        }
        catch (ValueCannotBeResolvedException | VariableException e)
        {
          // if any are not resolved, then not all are zeros
          return false;
        }

        if (num.intValue() != 0)
        {
          return false;
        }
      }

      // if none are not zeros, and at least one exists,
      // then all indices are zeros
      if (dimens.size() > 0)
      {
        return true;
      }

      return false;
    }

    /**
     * Returns NON_STATIC, STATIC or F_STR. A creation inside a type nested in another type returns
     * NON_STATIC at once, without the variable scan.
     */
    private String checkQuickfixable(IXExpression creation)
    {
      IXTypeDeclaration tdecl = (IXTypeDeclaration) creation
          .getEnclosingNode(IXASTNode.TYPE_DECLARATION);

      if (tdecl != null && tdecl.getEnclosingNode(IXASTNode.TYPE_DECLARATION) != null)
      {
        return NON_STATIC;
      }

      // doing the variable part of quick fix checking here -- if the initializer
      // or its contents contain variables then flag as not quick fixable
      List<IXSimpleName> simpNames = creation
          .findNodes(new int[] { IXASTNode.SIMPLE_NAME });

      String qFixType = STATIC;
      for (IXSimpleName sn : simpNames)
      {
        IXBinding bind = sn.resolveBinding();
        if (bind == null)
        {
          // Names without a binding are ignored and do not make the creation unfixable.
          continue;
        }
        else if (bind.getKind() == IXBinding.TYPE)
        {
          IXTypeBinding tbind = (IXTypeBinding)bind;

          // still need to check if its a non-static nested class
          if (tbind.isNested() && !XModifierUtil.isStatic(tbind.getModifiers()))
          {
            // NON_STATIC is not final: a later local class or variable name still returns F_STR.
            qFixType = NON_STATIC;
          }
          else if (tbind.isLocal())
          {
            return F_STR;
          }
        }

        // check that it doesn't contain local variables i.e. variables,
        // but must permit 'constant' expressions (ie. static final)
        if (bind.getKind() == IXBinding.VARIABLE)
        {
          IXVariableBinding vbind = (IXVariableBinding)bind;
          // Only static final variables are allowed through; a final local or instance field still
          // returns F_STR.
          if (XModifierUtil.isStatic(vbind.getModifiers())
              && XModifierUtil.isFinal(vbind.getModifiers()))
          {
            continue;
          }

          // if any of the children names refer to a variable, then set to false
          return F_STR;
        }
      }

      return qFixType;
    }

    /**
     * Looks only at the class hierarchy, including the type itself, for java.lang.Throwable.
     */
    private boolean extendsThrowable(IXTypeBinding tb)
    {
      List<IXTypeBinding> hier = tb.getTypeHierarchyList(
          IXTypeBinding.CLASS, true, true);

      return tb.isHierarchyContain(hier, THROWABLE);
    }

    /**
     * Only names bound to variables are tested; a variable that evaluates to a constant does not
     * count.
     */
    private boolean hasVariable(IXMethodInvocation methInv)
    {
      List<IXSimpleName> simpNames = methInv.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
      for (IXSimpleName sn : simpNames)
      {
        IXBinding bind = sn.resolveBinding();

        if (bind.getKind() == IXBinding.VARIABLE)
        {
          try
          {
            ExprEvaluateUtil.evaluate(sn);
          }
          catch (VariableException e)
          {
            return true;
          }
          catch (ValueCannotBeResolvedException e)
          {
            return true;
          }
        }
      }

      return false;
    }

    /**
     * Returns true for the first argument that cannot be evaluated; an empty argument list gives
     * false.
     */
    private boolean hasVariable(List<IXExpression> args)
    {
      for (IXExpression currArg : args)
      {
        try
        {
          ExprEvaluateUtil.evaluate(currArg);
        }
        catch (VariableException e)
        {
          return true;
        }
        catch (ValueCannotBeResolvedException e)
        {
          return true;
        }
      }

      return false;
    }

    /**
     * Interfaces are included, and each pattern is matched against the erased qualified name.
     * Under the default patterns a subclass of java.io.InputStream is also ignored.
     */
    private boolean isIgnoringClass(IXTypeBinding tb)
    {
      List<IXTypeBinding> hier = tb.getTypeHierarchyList(
           IXTypeBinding.ALL_TYPES, true, true);

      for (IXTypeBinding htb : hier)
      {
        if (isNullBinding(htb))
          continue;

        // use erasures for generics
        htb = htb.getTypeDeclarationBinding();

        if (isNullBinding(htb))
          continue;

        String sQualifiedName = htb.getQualifiedName();

        for (String regExp : _ignoreClassList)
        {
          if (isValidRegExp(regExp, sQualifiedName, false))
            return true;
        }
      }

      return false;
    }
  }

 // *** IJavaNodeDisplay ***
 private final class ReuseError implements IJavaErrorDisplay
 {
   @Override
   public List<IJtestError> getErrors(List<IXASTNode> javanodes,
       Node<IXASTNode, IXCompilationUnit> node)
   {
     // Only the first node is reported; its text is captured before errNode is moved to the new
     // keyword.
     IXASTNode errNode = javanodes.get(0);
     String errNodeStr = javanodes.get(0).toString();

     if (errNode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION)
     {
       IXClassInstanceCreation cic = (IXClassInstanceCreation) errNode;
       IXAnonymousClassDeclaration classDecl = cic.getAnonymousClassDeclaration();
       // report at the new keyword; if an anonymous class is declared,
       // abbreviate its body in the message
        errNode = cic.getNewKeyword();
        if (classDecl != null)
        {
        // Cuts at the first '{', which for an anonymous class is the start of its body.
        errNodeStr = errNodeStr.substring(0, errNodeStr.indexOf('{')) + "{...}";
      }
      }
     else // case of array creation
     {
       IXArrayCreation ac = (IXArrayCreation) errNode;
       // just use the new keyword if it's an array
       errNode = ac.getNewKeyword();
     }

     // get error message number contained in the node
     Integer errorNum = (Integer) node.getAttribute("ERR_TYPE");

     // A node without ERR_TYPE produces no errors.
     if (errorNum == null)
     {
       return null;
     }

     // so don't return the entire initialization for arrays
     int maxLength = 55; // ensure it is not too long
     // Text of 55 characters or more is cut to 55 characters plus "...". A 60-character creation
     // shows as 58 characters, and one of exactly 55 also gains the "...".
     String returnErrString = maxLength > errNodeStr.length()
         ? errNodeStr
         : errNodeStr.substring(0, maxLength) + "...";
     JtestError err = new JtestError(
         getPosition(errNode),
         getErrorMessage(errorNum.intValue(), returnErrString));

     return toJtestErrorArray(err);
   }
 }


//////////////////// CONTRUCTOR & SETUP METHODS /////////////////////////////
  public static final String IGNORE_ANON = "IGNORE_ANON";
  public static final String IGNORE_CLASSES = "IGNORE_CLASSES";
  public static final String SEPARATOR = ";";
  /**
   * Semicolon-separated regular expressions, split on SEPARATOR when the rule is built.
   */
  public static final String DEFAULT_IGNORE_CLASSES = "^java.io.InputStream$;^java.io.OutputStream$";

  public static final boolean IGNORE_ANON_DEFAULT = true;

  public RCO(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  //cleanup
  @Override
  public void cleanup()
  {
    // The ignore list is rebuilt in build, so it is only valid between build and cleanup.
    _ignoreClassList = null;
  }

  @Override
  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new ReuseChecker());
    head_node.setErrorDisplay(new ReuseError());

    _ignoreAnon = getBooleanStoreValue(IGNORE_ANON);

    _ignoreClassList = new ListModel(SEPARATOR)
        .load(getStringStoreValue(IGNORE_CLASSES)).getList();
  }

  /**
   * ARRAY_CREATION and CLASS_INSTANCE_CREATION are the head types; the checker treats every node
   * other than CLASS_INSTANCE_CREATION as an array creation.
   */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return NODE_TYPES;
  }

  //////////////////// INSTANCE VARIABLES /////////////////////////////////////
  private boolean _ignoreAnon = false;
  private List<String> _ignoreClassList = null;

  //////////////////// CLASS CONSTANTS ////////////////////////////////////////
  // array creation, class instance creation
  private static final int[] NODE_TYPES =
  {
      IXASTNode.ARRAY_CREATION,
      IXASTNode.CLASS_INSTANCE_CREATION};
}
