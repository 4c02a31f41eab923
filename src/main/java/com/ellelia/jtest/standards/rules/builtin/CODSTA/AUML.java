/*
 * Reports a type declaration that declares more than one logger field. Setup comes from
 * AbstractLoggerRule's build, after which this rule swaps in its own error display. That display
 * takes the type declaration and walks every field fragment, collecting the names whose resolved
 * type's qualified name is in the inherited _typesToCheck list. When two or more were found it
 * emits one error on the type name listing them.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Rule implementation class.</p>
 */
public class AUML	extends 	AbstractLoggerRule {

	/**
	 * Constructor.
	 * 
	 * @param ruleTemplate
	 */
	public AUML( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}

	protected void build( Node head_node ) {
		// super.build runs first so that the display set on the next line replaces any display the
		// superclass sets.
		super.build( head_node );
		
		// Self. Display single error.
		head_node.setErrorDisplay( new MultipleLoggerError() );
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}


	// //////////////////////////////////////////////////////////////////////////
	// Private Section
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Code-specific error display.
	 */
	private final class MultipleLoggerError implements IJavaErrorDisplay {

		@SuppressWarnings("unchecked")
		public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {

			// Only the first node is used and it is cast to a type declaration, so an empty list
			// would make get(0) throw.
			IXTypeDeclaration xtd = (IXTypeDeclaration) javanodes.get( 0 );
			List<String> checked = _typesToCheck;
			List<IXSimpleName> loggers = new ArrayList<IXSimpleName>();
			IXFieldDeclaration[] fields = xtd.getFields();
			for (int i=0; i<fields.length; i++) {
				// A field declaration can declare several variables, so `Logger a, b;` adds two
				// names through its two fragments.
				checkFragments( fields[i].fragments(), checked, loggers );
			}

			// Loggers' size is over one, set error.
			List<JtestError> errors = new ArrayList<JtestError>();
			// One logger is allowed and the error needs at least two; for example, fields log and
			// audit of a checked type give one error listing "log, audit".
			if (loggers.size() > 1) {
				IXSimpleName xsn = xtd.getName();
				String loggerNames = getLoggerNames(loggers);
				errors.add(new JtestError(getPosition(xsn), getErrorMessage(1,xsn.getIdentifier(), loggerNames)));
			}
			
			return toJtestErrorArray(errors);
		}
		
		
		/**
		 * Check fragments if their types contains in the given types to check.
		 * 
		 * @param fragments	Java fragments.
		 * @param checked		Types to check
		 * @param loggers		Logger result.
		 */
		private void checkFragments( List<IXVariableDeclarationFragment> fragments, List<String> checked, List<IXSimpleName> loggers ) {
			for (IXVariableDeclarationFragment xvdf : fragments) {
				IXVariableBinding ixvb = xvdf.resolveBinding();
				// Fragments whose binding does not resolve are skipped, so they never count as
				// loggers.
				if (isNullBinding(ixvb))
					continue;
				
				IXTypeBinding ixtb = ixvb.getType();
				// Matching is an exact string comparison of the qualified type name against the
				// configured list.
				if (checked.contains(ixtb.getQualifiedName())) {
					loggers.add(xvdf.getName());
				}
			}
		}


		/**
		 * Get logger names separated by ','
		 * 
		 * @param loggers
		 * @return String
		 */
		private String getLoggerNames( List<IXSimpleName> loggers ) {
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < loggers.size(); i++) {
				IXSimpleName xsn = loggers.get(i);
				// The separator is written before each name except the first, giving "a, b, c"
				// with no trailing comma.
				if (i != 0) names.append(", ");
				names.append(xsn.getIdentifier());
			}
			return names.toString();
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// Private Section
	// //////////////////////////////////////////////////////////////////////////

	/** Documented node types. */
	private static final int[] HEAD_NODES	= { IXASTNode.TYPE_DECLARATION };
}
