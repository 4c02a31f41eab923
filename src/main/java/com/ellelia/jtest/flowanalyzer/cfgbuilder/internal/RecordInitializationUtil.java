package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.internal.analysers.DefaultValuesFactory;
import com.ellelia.jtest.flowanalyzer.utils.UAstNode;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.INamedVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.IParameter;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.List;

/**
 * Builds the field assignments for record constructors from the record component declarations in
 * the AST.
 */
public class RecordInitializationUtil {
	
	//Create graph initializing each record component field with the default value of its type.
	public static IRWCfg getDefaultFieldsInitGraph(CfgBuildingContext cContext,
	                                               List<IXSingleVariableDeclaration> recordComponents,
	                                               IModelType recordType) throws GraphCreationException, LanguageModelException {
		IRWCfg result = new RWCfg(cContext.getBuilder());
		// An empty component list yields an empty graph.
		for (IXSingleVariableDeclaration declaration : recordComponents) {
			String fieldName = UAstNode.getParameterName(declaration);
			ILValue fieldAccess = ClassFieldsDescriptor.getDescriptor(recordType)
			                                           .getVariable(fieldName, cContext.getBuilder());
			// Every component must resolve to a field of recordType. Otherwise graph creation
			// fails instead of skipping the component.
			if (fieldAccess == null) {
				throw new InternalGraphCreationException("Not found field acces for fieldName: " + fieldName);
			}
			// The default depends on the field's type as reported by the lvalue, not on the
			// declared component.
			Value defValue = DefaultValuesFactory.getInstance().getDefaultValue(fieldAccess.getType());
			result.append(cContext.getBuilder().createDefinition(fieldAccess, defValue, true, true, null));
		}
		return result;
	}

	//We assume that the record component names map directly to private fields that almost always have the same name.
	// However we need thoes information from ast because we create lvalue.
	public static IRWCfg getFieldsInitGraph(CfgBuildingContext cContext,
	                                        List<IXSingleVariableDeclaration> recordComponents,
	                                        IModelType recordType) throws GraphCreationException, LanguageModelException {
		IRWCfg result = new RWCfg(cContext.getBuilder());
		IParameter[] parameters = cContext.getBuilder().getParameters();
		//number of parameters and record components should be equals.
		if (parameters.length != recordComponents.size()) {
			throw new InternalGraphCreationException("Parameters size: " + parameters.length +
			                                         " it's not equal to record components size: " +
			                                         recordComponents.size());
		}
		//we collect all parameters and declare assigmen for each of them. So it works like That:
		//A(int a, int b) {
		//a = a;
		//b = b;
		//}
		for (int i = 0; i < parameters.length; i++) {
			IXSingleVariableDeclaration declaration = recordComponents.get(i);
			IParameter parameter = parameters[i];
			String fieldName = UAstNode.getParameterName(declaration);
			// Each positional pair must also agree by name. This catches a reordered parameter
			// list that the count check alone would miss.
			if (!parameterMatchName(parameter, fieldName)) {
				throw new InternalGraphCreationException("parameter: " + parameter +
				                                         " it's not matched with to record component: " + declaration);
			}
			ILValue left = ClassFieldsDescriptor.getDescriptor(recordType)
			                                    .getVariable(fieldName, cContext.getBuilder());
			if (left == null) {
				throw new InternalGraphCreationException("Not found field acces for fieldName: " + fieldName);
			}
			result.append(cContext.getBuilder().createDefinition(left, parameter, true, false, null));
		}
		return result;
	}

	/**
	 * A parameter that is not an INamedVariable never matches, so getFieldsInitGraph throws for
	 * it.
	 */
	private static boolean parameterMatchName(IParameter parameter, String name) {
		if (!(parameter instanceof INamedVariable)) {
			return false;
		}
		return ((INamedVariable)parameter).getName().equals(name);
	}

}
