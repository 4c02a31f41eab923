/*
 * Builds one control flow graph for a type's static initialization code from the body declarations
 * passed in, and models it as the type's static initializer method. internalBuild wraps that code
 * in a single scope block and returns null when nothing was produced, so a type without static
 * initialization code gets no graph.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.List;

/**
 * <b>C</b>ontrol <b>F</b>low <b>G</b>raph builder for static sourceModelInitializer.
 */
public class StaticInitializerCfgBuildingDirector extends CfgBuildingDirector {
	/**
	 * The type's body declarations, passed unchanged to the type initialization graph builder.
	 */
	private List<IXBodyDeclaration> _bodies = null;
	/**
	 * The model method standing for the static initializer, obtained from the model factory for
	 * the type.
	 */
	private final IModelMethod _staticInitializer;

	public StaticInitializerCfgBuildingDirector(List<IXBodyDeclaration> bodies, IModelType modelType,
	                                            SourceLocationFactory sourceFactory,
	                                            ICfgBuildingListener buildingListener,
	                                            CfgBuildingContext enclosingContext) {
		super(sourceFactory, buildingListener, enclosingContext);
		_staticInitializer = JavaModelFactory.getStaticSourceModelInitializer(modelType);
		_bodies = bodies;
	}

	@Override
	protected IMethodCfg internalBuild(CfgBuildingContext cContext)
	                                                                throws GraphCreationException,
	                                                                LanguageModelException {
		CfgBuilder builder = cContext.getBuilder();
		IRWCfg result = new RWCfg(builder);
		// No source range provider is given for this scope.
		result.enterScopeBlock(null);
		// creates code graph for all static initialization blocks
		result.append(InitializationUtil.getTypeInitializationGraph(cContext, _bodies));
		result.leaveScopeBlock();
		// Checked after leaving the scope so the test covers the complete graph; a null result
		// means there was no static initialization code to model.
		if (result.isEmpty()) {
			return null;
		}

		return builder.getResult("Java", 0, result);
	}

	@Override
	protected IModelMethod getMethod() {
		return _staticInitializer;
	}

	@Override
	protected String[] getParametersNames() {
		// A static initializer takes no arguments, so this returns the shared UString.EMPTY
		// constant.
		return UString.EMPTY;
	}

}
