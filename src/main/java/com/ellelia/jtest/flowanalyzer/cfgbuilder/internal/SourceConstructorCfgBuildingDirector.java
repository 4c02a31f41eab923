/*
 * Builds the control flow graph of a constructor declared in source, from its parsed declaration.
 * The body statements are copied at construction so that the super-call step can remove an
 * explicit leading super(...) call. The body step then analyses whatever statements remain. When
 * the body is empty, or starts with neither this(...) nor super(...), the super-call step instead
 * produces a synthesized super constructor call with no arguments.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.internal.analysers.BlockStatementAnalyser;
import com.ellelia.jtest.flowanalyzer.internal.analysers.StatementAnalyser;
import com.ellelia.jtest.flowanalyzer.utils.UAstNode;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.USimpleExpression;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Cfg building class for source constructors.
 */
public class SourceConstructorCfgBuildingDirector extends ConstructorCfgBuildingDirector {

	private final IXMethodDeclaration _node;
	private final IModelMethod _method;
	/**
	 * A mutable copy of the body statements; createSuperCallGraph may remove its first element,
	 * which createConstructorBodyGraph then no longer sees.
	 */
	private final List<IXStatement> _statements;

	public SourceConstructorCfgBuildingDirector(SourceLocationFactory sourceFactory,
	                                            ICfgBuildingListener buildingListener, IXMethodDeclaration node,
	                                            IModelProject project,
	                                            CfgBuildingContext enclosingContext) {
		super(sourceFactory, buildingListener, enclosingContext);
		_node = node;
		// The declaration's binding resolves to the model method that getMethod reports.
		IXMethodBinding binding = _node.resolveBinding();
		_method = JavaModelFactory.INSTANCE.getMethod(binding, project);
		// Requires a declaration with a body; copying keeps the removal in createSuperCallGraph
		// from changing the parsed node's own list.
		_statements = new ArrayList<>(_node.getBody().statements());
	}

	@Override
	protected IModelMethod getMethod() {
		return _method;
	}

	@Override
	protected IExceptionBlockSourceRangeProvider getScopeSourceRangeProvider() {
		return createBlockRangeProvider(_node);
	}

	@Override
	protected IRWCfg createSuperCallGraph(CfgBuildingContext cContext)
	                                                                         throws LanguageModelException,
	                                                                         GraphCreationException {
		// An empty body, or one that does not start with this(...) or super(...), gets an implicit
		// super call with no arguments.
		if (isDefaultSuperNeeded(getMethod(), _node.getBody())) {
			return ConstructorCfgBuildingDirector.getSuperCtorCall(getMethod()
			                                                               .getDeclaringType(),
			                                                       USimpleExpression.EMPTY, cContext);
		} else {
			if (_statements.size() > 0) {
				// we need to remember and remove it
				IXStatement firstStatement = _statements.get(0);
				// A leading super(...) is removed from the list before it is analysed, so a body
				// graph built after this call does not contain it a second time. A leading
				// this(...) stays in place and is analysed with the body.
				if (firstStatement.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
					_statements.remove(0);
					return StatementAnalyser.analyseStatement(firstStatement, null, cContext);
				}
			}
		}
		// Reached for a leading this(...), or for a non-constructor whose body does not start with
		// super(...).
		return new RWCfg(cContext.getBuilder());
	}

	@Override
	protected IRWCfg createConstructorBodyGraph(CfgBuildingContext cContext)
	                                                                                 throws GraphCreationException,
	                                                                                 LanguageModelException {
		// All statements may have been removed, for example from a body holding only super(...);
		// an empty graph is returned then instead of analysing an empty block.
		if (_statements.size() == 0) {
			return new RWCfg(cContext.getBuilder());
		}
		return BlockStatementAnalyser.analyseBlock(null, cContext, _statements);
	}

	@Override
	protected List<IXBodyDeclaration> bodyDeclarations() {
		// Assumes the declaration's parent is a type declaration; any other parent fails the cast.
		return ((IXAbstractTypeDeclaration)_node.getParent()).bodyDeclarations();
	}

	/**
	 * Returns false for a non-constructor; otherwise true unless the first statement is an
	 * explicit constructor invocation. Examples: {} and { x = 1; } give true, while { this(0); }
	 * and { super(); } give false.
	 */
	private static boolean isDefaultSuperNeeded(IModelMethod modelMethod, IXBlock body) throws LanguageModelException {
		if (!modelMethod.isConstructor()) {
			return false;
		}
		List<IXStatement> statements = body.statements();
		if (statements.size() == 0) {
			return true;
		} else {
			int firstStatementType = statements.get(0).getNodeType();
			// this(...) or super(...) constructor invocation
			return (firstStatementType != IXASTNode.CONSTRUCTOR_INVOCATION) &&
			       (firstStatementType != IXASTNode.SUPER_CONSTRUCTOR_INVOCATION);
		}
	}

	@Override
	protected String[] getParametersNames() {
		return UAstNode.getParametersNames(_node);
	}

}
