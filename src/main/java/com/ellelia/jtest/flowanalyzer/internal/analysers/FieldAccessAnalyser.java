package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Class for GraphCreator for field access nodes.
 */
public class FieldAccessAnalyser extends QualifiedNameExpressionAnalyser {

	private IXFieldAccess _fieldAccess = null;

	/**
	 * Constructs an {@link FieldAccessAnalyser field access analyser} for the given field
	 * access <code>node</code>.
	 * 
	 * @param fieldAccess an field access node
	 * @param leftHandSide the left hand side
	 * @param context <code>CfgBuildingContext</code> about current analyzed method's CFG
	 *            building process
	 * @param bIsDeclaration if the processing node is declaration
	 */
	FieldAccessAnalyser( IXFieldAccess fieldAccess,
			ILValue leftHandSide,
			CfgBuildingContext context,
			boolean bIsDeclaration ) {

		super( leftHandSide, context, bIsDeclaration );

		_fieldAccess = fieldAccess;
	}

	@Override
	protected IXTypeBinding getParentTypeBinding() {
		// This is the type of the qualifier expression, not of the accessed field.
		return _fieldAccess.getExpression().resolveTypeBinding();
	}

	@Override
	protected ILValue getParentVariable( IRWCfg parentGraph )
			throws LanguageModelException,
			GraphCreationException {

		// The qualifier is evaluated into parentGraph ahead of the field access, and its value
		// must be an ILValue for the cast.
		IExpression result = getSubExpressionValue( _fieldAccess.getExpression(), parentGraph );
		return (ILValue)result;
	}

	@Override
	protected IXSimpleName getSimpleName() {
		// Only the field name; the qualifier is handled by the two methods above.
		return _fieldAccess.getName();
	}

	@Override
	final protected IXASTNode getNode() {
		return _fieldAccess;
	}
}
