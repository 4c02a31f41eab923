/*
 * Finds the run of comment nodes that follows a declaration's Javadoc, for type, field and method
 * declarations. The checker collects those nodes and stores the list on the node under the
 * attribute "ERROR". The error display reads that list back and makes one error per collected
 * node, at that node's own position. A declaration without Javadoc, or one whose Javadoc is
 * followed directly by other code, produces no errors.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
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
 * Checks for comments placed between a Javadoc comment and the declaration it documents.
 */
public final class JNJD extends JavaRule {

  /**
   * Returns TRUE only when at least one node was collected.
   */
  private final static class CommentChecker implements IJavaNodeChecker {
    public CheckType.CType check( final Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode ) {
      IXBodyDeclaration declaration = (IXBodyDeclaration)javanode;
      List<IXASTNode> errors = checkComment(declaration);
      if( errors.size() == 0 ) { return ICheckerType.FALSE; }

      node.setAttribute( "ERROR", errors );

      return ICheckerType.TRUE;
    }

    /**
     * Process the body declaration node to check for comments following its Javadoc.
     * @param declaration The body declaration node
     * @return List of comment nodes directly following the Javadoc comment
     */
    private static List<IXASTNode> checkComment(IXBodyDeclaration declaration) {
      IXJavadoc javadocComment = declaration.getJavadoc();
      List<IXASTNode> errors = new ArrayList<IXASTNode>();
      
      if (javadocComment == null) return errors;
      // The walk starts at the Javadoc's next non-whitespace node; any node starting before the
      // Javadoc ends lies inside it and is skipped, so collection begins after the comment.
      int endJavadocPos = javadocComment.getEndPosition();
      IXASTNode nextNonWhiteSpaceNode = javadocComment.getNextNonWhitespaceNode();
      while (nextNonWhiteSpaceNode != null && nextNonWhiteSpaceNode.getStartPosition() < endJavadocPos){
        nextNonWhiteSpaceNode = nextNonWhiteSpaceNode.getNextNonWhitespaceNode();
      }

      // Collects consecutive nodes of type -120, -119 or JAVADOC and stops at the first other
      // node, so a second Javadoc right after the first is reported too. Example: a Javadoc, two
      // such comments, then the method gives two entries.
      while (nextNonWhiteSpaceNode != null && (nextNonWhiteSpaceNode.getNodeType() == -120
                              || nextNonWhiteSpaceNode.getNodeType() == -119
                              || nextNonWhiteSpaceNode.getNodeType() == IXASTNode.JAVADOC )) {

        errors.add(nextNonWhiteSpaceNode);
        nextNonWhiteSpaceNode = nextNonWhiteSpaceNode.getNextNonWhitespaceNode();
      }
      return errors;
    }
  };

  public JNJD( JtestRuleTemplate rule_ref ) {
    super( rule_ref );
  }

  protected void build( Node<IXASTNode, IXCompilationUnit> head_node ) {
    head_node.setNodeChecker( new CommentChecker() );
    head_node.setErrorDisplay( new CommentError() );
  }

  private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION,
    IXASTNode.FIELD_DECLARATION,
    IXASTNode.METHOD_DECLARATION } ;

  /**
   * Limits checking to the type, field and method declarations in HEAD_NODES.
   */
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  @SuppressWarnings("unchecked")
  private final class CommentError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
      // Attribute written by the checker; it is absent when nothing was found.
      List<IXASTNode> errorCommentList = (List<IXASTNode>)node.getAttribute( "ERROR" );
      if(errorCommentList != null) {
    	List<JtestError> errorList = new ArrayList<JtestError>(errorCommentList.size());
    	JtestError error = null;
        for(IXASTNode astNode : errorCommentList) {
          // Each collected node gets its own error at its own position, all with message 1.
          error = new JtestError(getPosition(astNode), getErrorMessage(1));
          errorList.add(error);
        }
        return toJtestErrorArray(errorList);
      } else {
        return NO_ERROR;
      }
    }
  };
}
