/*
 * Reports concrete classes whose direct superclass is GenericServlet in javax.servlet or
 * HttpServlet in javax.servlet.http when they lack a usable public no-argument constructor. The
 * checker runs on each type declaration. It filters by binding and superclass, then scans the
 * declared methods. On a violation it stores one JtestError under the node attribute "ERR_NODE",
 * which ServletError reads back when errors are collected. Message 1 flags the class name when
 * only constructors with parameters exist; message 2 flags a no-argument constructor that is not
 * public.
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public final class MDC
  extends JavaRule
{
  
  public MDC(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  // ------------------------------------------------------------------------
  // Build info
  // ------------------------------------------------------------------------

  @Override
  protected int[] getHeadNodeTypes()
  {
    return TYPE_DECLS;
  }

  @Override
  protected void build(Node head_node)
  {
    // The checker and the display share state only through the "ERR_NODE" attribute on the head
    // node.
    head_node.setNodeChecker(new ServletChecker());
    head_node.setErrorDisplay(new ServletError());
  }
  
  // type declarations
  private static final int[] TYPE_DECLS = new int[]{IXASTNode.TYPE_DECLARATION};

  // ------------------------------------------------------------------------
  // Helper classes
  // ------------------------------------------------------------------------

  private static final class ServletError
    implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                       Node<IXASTNode, IXCompilationUnit> node)
    {
      // The checker writes this key only on the paths where it returns TRUE.
      JtestError err = (JtestError)node.getAttribute("ERR_NODE");
      return toJtestErrorArray(err);
    }
  }

  private final class ServletChecker
    implements IJavaNodeChecker
  {
    public CheckType.CType check(Node node, IXASTNode javanode)
      {
        IXTypeDeclaration typeDecl = (IXTypeDeclaration)javanode;

        IXTypeBinding tbind = typeDecl.resolveBinding();
        // Unresolved types and abstract classes are skipped, so only classes that can be
        // instantiated are checked.
        if(isNullBinding(tbind) || XModifierUtil.isAbstract(tbind.getModifiers())) {
          return FALSE;
        }

        // Only the direct superclass is compared, so a class extending a subclass of HttpServlet
        // is not matched here.
        IXTypeBinding supClass = tbind.getSuperclass();
        if(supClass==null)
        {
          return FALSE;
        }
        
        String typeName = supClass.getName();
        IXPackageBinding pbind = supClass.getPackage();
        
        if(isNullBinding(pbind))
        {
          return FALSE;
        }
        String packName = pbind.getName();
        
        boolean valid = false;
        // String.matches needs the whole string to match, so the leading ^ adds nothing and
        // "javax.servlet.http" does not match SERVLET. The dot in each pattern matches any
        // character.
        if (typeName.matches(GEN_SERVLET) && packName.matches(SERVLET))
          { valid = true; }
        if (typeName.matches(HTTP_SERVLET) && packName.matches(SERVLET_HTTP))
          { valid = true; }
        if (!valid)
          { return FALSE; }
        
        IXMethodDeclaration[] mdecls = typeDecl.getMethods();
        boolean hasOtherConst =false;
        
        // The first no-argument constructor in declaration order decides the result at once; a
        // constructor with parameters seen before it only sets hasOtherConst. Example:
        // constructors (String) then private () report message 2 at the private constructor.
        for (int i=0; i<mdecls.length; i++)
        {
          if(mdecls[i].isConstructor())
          {
            if (mdecls[i].parameters().size()==0)
            {
              if (!XModifierUtil.isPublic(mdecls[i].getModifiers()))
              {
                JtestError err = new JtestError(getPosition(mdecls[i].getName()),getErrorMessage(2));
                node.setAttribute("ERR_NODE", err);
                
                return TRUE;
              } else
              {
                return FALSE;
              }
            } else
            {
              hasOtherConst = true;
            }
          }
        }
        
        // Reached only when no no-argument constructor exists. With at least one parameterized
        // constructor the class has no default constructor, so message 1 goes on the class name.
        // With no constructors at all, Java supplies an implicit one and nothing is reported.
        if (hasOtherConst)
        {
          JtestError err = new JtestError(getPosition(typeDecl.getName()),getErrorMessage(1));
          node.setAttribute("ERR_NODE", err);
          return TRUE;
        }
        
        return FALSE; 
      }

    private static final String HTTP_SERVLET = "^HttpServlet$";
    private static final String GEN_SERVLET = "^GenericServlet$";
    private static final String SERVLET     = "^javax.servlet";
    private static final String SERVLET_HTTP = "^javax.servlet.http";
  }
}
