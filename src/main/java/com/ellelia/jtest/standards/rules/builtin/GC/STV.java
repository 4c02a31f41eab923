/*
 * Flags static fields of a type whose size can change: each field declared in the visited type is
 * run through isCheckedCollection, and every match adds one error at the field's name. The errors
 * are stored on the node under "ERRORS". A field is reported only if it is static, not an array,
 * not a WeakHashMap, and is a collection or map in its type hierarchy. It is also skipped when any
 * assignment to it yields an unmodifiable collection, or when it is private and every add outside
 * a static initializer sits under a null check.
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractCollectionRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Rule checker for:
 * GC.STV
 * 
 * Checks for static collections and maps whose size can vary.
 *
 */
public final class STV extends AbstractCollectionRule
{
  private final class CollectionChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
    {
      // The head node is cast straight to a type declaration, so the head node types must only be
      // type declarations.
      IXAbstractTypeDeclaration xatd = (IXAbstractTypeDeclaration)javanode;
      List<JtestError> errors = new ArrayList<JtestError>();
      IXFieldDeclaration[] xfds = xatd.getFields();
      for (int i = 0; i < xfds.length; ++i)
      {
        IXFieldDeclaration xfd = xfds[i];
        List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();
        for(IXVariableDeclarationFragment xvdf : xvdfs)
        {
          // Fragments are checked one by one, so "static List a, b;" can give two errors, one at
          // each name.
          if(isCheckedCollection(xatd, xvdf))
            checkCollection(xvdf, errors);
        }
      }
      // With no matches the attribute is never set, and the node is not flagged.
      if(errors.size() == 0)
        return FALSE;
      node.setAttribute("ERRORS", errors);
      return TRUE;
    }
    
    private void checkCollection(IXVariableDeclarationFragment xvdf, List<JtestError> errors)
    {
      IXSimpleName xsn = xvdf.getName();
      errors.add(new JtestError(
          getPosition(xsn),
          getErrorMessage(1, xsn.getIdentifier())));
    }
    
    /**
     * A call counts as an add only if its receiver matches this field and the resolved method name
     * passes the base class add-name test. An unresolved method binding never counts.
     */
    private boolean isAddMethod(IXMethodInvocation xmi, IXVariableBinding ixvb)
    {
      IXExpression xe = xmi.getExpression();
      if(isMatch(xe, ixvb))
      {
        IXMethodBinding ixmb = xmi.resolveMethodBinding();
        if(!isNullBinding(ixmb))
        {
          String name = ixmb.getName();
          if(AbstractCollectionRule.isAddMethod(name))
            return true;
        }
      }
      return false;
    }
    
    private boolean isCheckedCollection(IXAbstractTypeDeclaration xatd, IXVariableDeclarationFragment xvdf)
    {
      // The initializer's type is checked as well as the declared type, so "static Map m = new
      // WeakHashMap()" is skipped even though it is declared as Map.
      IXExpression xe = xvdf.getInitializer();
      // don't check WeakHashMap
      if (xe != null)
      {
        IXTypeBinding ixtb = xe.resolveTypeBinding();
        if (JAVA_UTIL_WEAKHASHMAP.equals(ixtb.getQualifiedName()))
          return false;
      }
      IXVariableBinding ixvb = xvdf.resolveBinding();
      if(isNullBinding(ixvb))
        return false;
      // Bindings are reduced to their declaration binding before modifiers and type are read, as
      // the other helpers do before matching.
      ixvb = ixvb.getVariableDeclarationBinding();
      int mods = ixvb.getModifiers();
      if(!XModifierUtil.isStatic(mods))
        return false;
      IXTypeBinding ixtb = ixvb.getType();
      if(ixtb.isArray())
        return false;
      // don't check WeakHashMap
      if(JAVA_UTIL_WEAKHASHMAP.equals(ixtb.getQualifiedName()))
        return false;
      // skip private static variables only added to in static initializers or under null checks
      if(XModifierUtil.isPrivate(mods) && onlyAddedInStatic(xatd, xvdf))
        return false;
      // skip collections initialized as unmodifiable
      if(isUnmodifiableCollection(xatd, xvdf))
        return false;
      // The hierarchy covers all types, so a field can be recognised as a collection or map
      // through any supertype in the list.
      List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      if(!isCollection(ixtb, hierarchy) && ! isMap(ixtb, hierarchy))
        return false;
      return true;
    }

    /** Whether the call is inside an 'if(collection == null)' check. */
    private boolean isInsideNullCheck(IXMethodInvocation xmi, IXVariableBinding ixvb)
    {
      // Only the nearest enclosing if statement is examined. An add inside a nested if within "if
      // (list == null)" is not treated as guarded, while an add in the else branch of the null
      // check is.
      IXIfStatement xis = xmi.getEnclosingNode(new int[]{IXASTNode.IF_STATEMENT});
      if(xis != null)
      {
        IXExpression xe = xis.getExpression();
        if(xe.getNodeType() == IXASTNode.INFIX_EXPRESSION)
        {
          IXInfixExpression xie = (IXInfixExpression)xe;
          IXInfixExpression.Operator o = xie.getOperator();
          if(IXInfixExpression.Operator.EQUALS.equals(o))
          {
            IXExpression lo = xie.getLeftOperand();
            IXExpression ro = xie.getRightOperand();
            // Both "list == null" and "null == list" qualify; "!=" and compound conditions such as
            // "list == null && x" do not.
            if(isMatch(lo, ixvb) && ro.getNodeType() == IXASTNode.NULL_LITERAL)
              return true;
            if(isMatch(ro, ixvb) && lo.getNodeType() == IXASTNode.NULL_LITERAL)
              return true;
          }
        }
      }
      return false;
    }
    
    private boolean isUnmodifiableCollection(IXAbstractTypeDeclaration xatd, IXVariableDeclarationFragment xvdf)
    {
      IXVariableBinding ixvb = xvdf.resolveBinding();
      if(isNullBinding(ixvb))
        return false;
      ixvb = ixvb.getVariableDeclarationBinding();
      List<IXAssignment> xas = xatd.findNodes(new int[]{IXASTNode.ASSIGNMENT});
      // All assignments to the field anywhere in the type are gathered with its initializer. One
      // unmodifiable source is enough to skip the field, even if another assignment stores a
      // mutable collection.
      List<IXExpression> assignments = getMatchingAssignments(ixvb, xas);
      IXExpression xe = xvdf.getInitializer();
      if(xe != null)
        assignments.add(xe);
      if(isUnmodifiableInit(assignments))
        return true;
      return false;
    }
    
    private boolean isUnmodifiableInit(List<IXExpression> inits)
    {
      for(IXExpression xe : inits)
      {
        int nodeType = xe.getNodeType();
        // A qualified name is judged by isEmptyCollections and a method call by the three helpers.
        // Any other expression, such as a constructor call, never marks the field unmodifiable.
        if(nodeType == IXASTNode.QUALIFIED_NAME)
        {
          IXQualifiedName xqn = (IXQualifiedName)xe;
          if(isEmptyCollections(xqn))
            return true;
        }
        else if (nodeType == IXASTNode.METHOD_INVOCATION)
        {
          IXMethodInvocation xmi = (IXMethodInvocation)xe;
          if(isAsList(xmi) || isImmutableCollections(xmi) || isRemoveOnlySet(xmi))
            return true;
        }
      }
      return false;
    }
    
    private boolean onlyAddedInStatic(IXAbstractTypeDeclaration xatd, IXVariableDeclarationFragment xvdf)
    {
      IXVariableBinding ixvb = xvdf.resolveBinding();
      if(isNullBinding(ixvb))
        return false;
      ixvb = ixvb.getVariableDeclarationBinding();
      List<IXMethodInvocation> xmis = xatd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      for(IXMethodInvocation xmi : xmis)
      {
        IXInitializer xi = xmi.getEnclosingNode(new int[]{IXASTNode.INITIALIZER});
        // Instance initializers count as non-static here, since their enclosing initializer exists
        // but is not static. One unguarded add outside a static initializer makes the field
        // checked. A private field with no add calls at all returns true and is skipped.
        if((xi == null || !xi.isStaticInitializer()) && isAddMethod(xmi, ixvb))
        {
          if(!isInsideNullCheck(xmi, ixvb))
            return false;
        }
      }
      return true;
    }
    
    
  }
  
  
  
  // Constants
  private static final String JAVA_UTIL_WEAKHASHMAP = "java.util.WeakHashMap";
  
  public STV(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }
  
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node)
  {
    // Errors come from the list this checker builds, not from a custom display class.
    head_node.setNodeChecker(new CollectionChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }
}
