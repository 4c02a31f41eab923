/*
 * Reports each javax.persistence.PersistenceContext annotation that does not set the unitName
 * member. The rule takes marker and normal annotations as head nodes. PersistenceContextChecker
 * skips sources at JDK 1.4 level or earlier, as judged by StandardsUtil. It identifies the
 * annotation by the qualified name of its resolved type and looks for a unitName pair among the
 * member values. One error, placed at the annotation's type name, is stored on the node under
 * ERROR for DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Checks if annotation PersistenceContext discerns unit name.
 */
public class PCUN extends JavaRule
{
  // marker and normal annotations
  private static final int[] HEAD_NODES = {IXASTNode.MARKER_ANNOTATION, 
                                           IXASTNode.NORMAL_ANNOTATION};
  
  public PCUN(JtestRuleTemplate ruleTemplate) 
  {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) 
  {
    head_node.setNodeChecker(new PersistenceContextChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() 
  {
    return HEAD_NODES;
  }

  private final class PersistenceContextChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      // The cast holds because HEAD_NODES admits only marker and normal annotation nodes.
      IXAnnotation xa = (IXAnnotation)javanode;
      
      if( StandardsUtil.isJdk14OrPrevious(javanode) )
      {
        return ICheckerType.FALSE;
      }
      
      if( isPersistenceContext(xa) )
      {
        if( !hasUnitName(xa) )
        {
          // Example: @PersistenceContext and @PersistenceContext(type = ...) are both reported,
          // while @PersistenceContext(unitName = ...) is not.
          JtestError error = new JtestError(getPosition(xa.getTypeName()), getErrorMessage(1));
          node.setAttribute("ERROR", error);
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
    
    /**
     * Returns true as soon as a member value named unitName is found; the value itself is not
     * inspected.
     */
    private boolean hasUnitName(IXAnnotation xa)
    {
      // only normal annotations carry member values
      if( xa.getNodeType() != IXASTNode.NORMAL_ANNOTATION )
      {
        // A marker annotation, such as @PersistenceContext with no parentheses, therefore always
        // counts as lacking a unit name.
        return false;
      }
      List<IXMemberValuePair> values = ((IXNormalAnnotation)xa).values();
      for( Iterator<IXMemberValuePair> iter = values.iterator(); iter.hasNext(); )
      {
        IXMemberValuePair xmvp = iter.next();
        String name = xmvp.getName().getIdentifier();
        if( "unitName".equals(name) )
        {
          return true;
        }
      }
      return false;
    }
    
    private boolean isPersistenceContext(IXAnnotation xa)
    {
      // An unresolved binding makes the annotation fail this test, so nothing is reported for it.
      IXAnnotationBinding ixab = xa.resolveAnnotationBinding();
      if( !isNullBinding(ixab) )
      {
        IXTypeBinding ixtb = ixab.getAnnotationType();
        String qn = ixtb.getQualifiedName2();
        // Only this exact qualified name matches, so an annotation with the same simple name in
        // another package is ignored.
        if( "javax.persistence.PersistenceContext".equals( qn) )
        {
          return true;
        }
      }
      return false;
    }
  }
}
