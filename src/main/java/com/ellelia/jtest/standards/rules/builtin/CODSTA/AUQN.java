/*
 * Flags qualified names that refer to top-level types, such as java.util.List written in full.
 * build attaches three things to the head node. First is an IMPORT_DECLARATION context whose nodes
 * are collected under the IMPORT key in local scope, judged by a collector checker that is valid
 * only when none were collected. Second is a node checker for qualified names, and third is an
 * error display. The node checker answers TRUE only for the outermost qualified name whose last
 * part resolves to a non-nested type, and the display reports that name's text.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaCollectorChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * <p>Rule implementation class.</p>
 */
public class AUQN	extends JavaRule {
	/**
	 * Constructor.
	 * @param template - the rule template.
	 */
	public AUQN( JtestRuleTemplate template ) {
	  super( template );
	}
	
	protected void build( Node head_node ) {
	  // Import
	  Node importstat = head_node.context( IXASTNode.IMPORT_DECLARATION );
	  // Nodes of the IMPORT_DECLARATION context are collected in local scope under the IMPORT key.
	  importstat.setCollector( IMPORT, ICollectorScope.LOCAL_SCOPE );
	  // ImportChecker has no instance fields, so the static instance is shared by all AUQN
	  // instances.
	  importstat.setCollectorChecker( ImportChecker._INSTANCE );

	  // Qualified name
	  head_node.setNodeChecker( new QualifiedNameChecker() );
	  
	  // Display single error.
	  head_node.setErrorDisplay( new QualifiedNameError() );
	}


	protected int[] getHeadNodeTypes() {
	  return HEAD_NODES;
	}
	
	
	private static final class ImportChecker implements IJavaCollectorChecker {
		
	  /** Singleton instance. */
		private static final IJavaCollectorChecker _INSTANCE = new ImportChecker();
		
	  /**
	   * Returns true exactly when the IMPORT context gathered no nodes; a single import
	   * declaration makes it false.
	   */
	  public boolean isValidCollector( List<IXASTNode> collector_nodes, Node<IXASTNode, IXCompilationUnit> node ) {
			// Needn't import
			if ( collector_nodes.size() == 0 )
			  return true;
			else
			  return false;
		}
	  
	}
	

	
	
	/**
	 * Code-specific node checker.
	 */
	private static final class QualifiedNameChecker implements IJavaNodeChecker {
		
	  
		public CheckType.CType check( Node node, IXASTNode javanode ) {
		  IXQualifiedName qn = (IXQualifiedName) javanode;

		  // Only the outermost name is judged: for java.util.List the inner java.util has a
		  // qualified-name parent and gets DONT_CARE, while the whole name goes on to the binding
		  // check.
		  if ( qn.getParent().getNodeType() == IXASTNode.QUALIFIED_NAME)
			return ICheckerType.DONT_CARE;
		  
		  IXSimpleName name = qn.getName();
		  IXBinding b = name.resolveBinding();
		  // Only a resolved binding of kind TYPE is cast to a type binding; every other name
		  // returns DONT_CARE.
		  if ( !isNullBinding( b ) && b.getKind() == IXBinding.TYPE ) {
				IXTypeBinding tb = (IXTypeBinding)b;
				// A nested type such as Map.Entry resolves to a nested binding and is skipped,
				// while a top-level one such as List yields TRUE.
				if ( tb.isNested() ) {
				  // skip nested types
				  return ICheckerType.DONT_CARE;
				} else {
				  // top-level type
				  return  ICheckerType.TRUE;
				}
		  }
		  
		  // others
		  return ICheckerType.DONT_CARE;
		}
	}
	
	
	
	
	
	/**
	 * Code-specific error display.
	 */
	private final class QualifiedNameError implements IJavaErrorDisplay {
	  public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node )
		throws Exception {
		// The reported node is taken from node.getCurrentJavaNode(), not from the javanodes list.
		IXQualifiedName qn = (IXQualifiedName) node.getCurrentJavaNode();
		// The message argument is the qualified name's toString() text, positioned on the whole
		// qualified name.
		JtestError error = new JtestError( getPosition( qn ),  getErrorMessage(1, qn.toString() ) );

		return toJtestErrorArray(error);
	  }
	}
	
	
	
	/** Documented node types. */
	private static final int[] HEAD_NODES = { IXASTNode.QUALIFIED_NAME };
	
	private static final String IMPORT = "IMPORT";
	
}
