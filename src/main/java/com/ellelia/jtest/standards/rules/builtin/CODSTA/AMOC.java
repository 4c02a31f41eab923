/*
 * Reports source files that declare more than one top-level type. NodeChecker runs once per
 * compilation unit. When the unit holds two or more top-level types, it creates one error at each
 * type's name and stores the list on the node under ERRORS. ErrorChecker returns that stored list.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Allow only one Top-Level Class per File
 * */
public class AMOC extends JavaRule
{

  public AMOC(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /**
   * The rule runs once per compilation unit.
   */
  protected int[] getHeadNodeTypes()
  {
    return NODE_TYPES;
  }
  
  protected void build(final Node<IXASTNode,IXCompilationUnit> headNode)
  {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new ErrorChecker());
  }

  private final class NodeChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(final Node<IXASTNode,IXCompilationUnit> node, 
        final IXASTNode javaNode)
    {
      // Virtual units are skipped and never reported.
      if( javaNode.isVirtualNode() )
        return ICheckerType.FALSE;
      final List<JtestError> errors = new ArrayList<>();
      final IXCompilationUnit compilationUnit = (IXCompilationUnit)javaNode;
      @SuppressWarnings("unchecked")
      final List<IXAbstractTypeDeclaration> types = compilationUnit.types();
      // When there is more than one type, every type gets an error, including the first. Example:
      // a file with classes A and B yields two errors; a file with only A yields none.
      if( types.size() > 1 )
      {
        for ( final IXAbstractTypeDeclaration typeDeclaration : types )
        {
          errors.add(
              new JtestError(getPosition(typeDeclaration.getName()), 
                  getErrorMessage(1)));
        }
      }
      if( !errors.isEmpty() )
      {
        // The list is passed to ErrorChecker through the ERRORS attribute. ErrorChecker is called
        // only for nodes that returned TRUE.
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      else
      {
        return FALSE;
      }
    }
  }  
  
  /**
   * ErrorChecker builds nothing itself; it converts the list stored under ERRORS into the returned
   * result.
   */
  private static final class ErrorChecker implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javaNodes,
        final Node<IXASTNode,IXCompilationUnit> node)
    {
      @SuppressWarnings("unchecked")
      final List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
      return toJtestErrorArray(errors);
    }
    
  }
  // compilation units
  private static final int[] NODE_TYPES = new int[] { IXASTNode.COMPILATION_UNIT };
}
