/*
 * Decides whether a model method's parameters carry tainted data and, if so, returns a
 * TaintedDataMethodDescriptor marking each parameter affected or not. Two type matchers are built
 * per instance from test configuration properties: one for parameter annotations, which by default
 * lists Spring web binding annotations, and one for method annotations. getMaskedAssociatedObject
 * checks method annotations first, and a hit there marks every parameter. Otherwise it checks each
 * parameter's own annotations.
 */
package com.ellelia.jtest.flowanalyzer.models.security;

import com.ellelia.xtest.flowanalysis.checker.standards.UTableViewer;
import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.matchers.CompositeOrTypeMatcher;
import com.ellelia.xtest.language.api.matchers.ITypeMatcher;
import com.ellelia.xtest.language.api.matchers.TypeRange;
import com.ellelia.xtest.language.api.models.ElementInfo;
import com.ellelia.xtest.language.api.models.IElementInfo;
import com.ellelia.xtest.language.api.models.IMethodDescriptor;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;
import com.ellelia.xtest.language.api.models.security.TaintedDataMethodDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpringParamMethodMatcher extends AbstractMethodMatcher<TaintedDataMethodDescriptor>
{
	private final ITypeMatcher<IModelType> _paramAnnotationsTypeMatcher = createTypesMatcher(
			"com.ellelia.xtest.checker.flowanalysis.taintedParametersAnnotations", PARAM_ANNOTATION_DEFAULT_VALUE);
	private final ITypeMatcher<IModelType> _methodAnnotationsTypeMatcher = createTypesMatcher(
			"com.ellelia.xtest.checker.flowanalysis.taintedParametersMethodAnnotations", METHOD_ANNOTATION_DEFAULT_VALUE);

	/**
	 * Entries are separated by semicolons, and each holds pipe-separated key=value fields; the
	 * default lists five annotation types, each with active=true.
	 */
	private static final String PARAM_ANNOTATION_DEFAULT_VALUE = "active=true"
			+ "|type=org.springframework.web.bind.annotation.RequestParam" + ";active=true"
			+ "|type=org.springframework.web.bind.annotation.ModelAttribute" + ";active=true"
			+ "|type=org.springframework.web.bind.annotation.PathVariable" + ";active=true"
			+ "|type=org.springframework.web.bind.annotation.RequestBody" + ";active=true"
			+ "|type=org.springframework.web.bind.annotation.CookieValue";
	private static final String	METHOD_ANNOTATION_DEFAULT_VALUE = "";

	/**
	 * Reads property sKey, falling back to sDefault, and decodes it into element infos. Each
	 * entry's type name becomes the only key of a map wrapped in a TypeRange, and all TypeRanges
	 * are joined in one CompositeOrTypeMatcher. A decoded list with no entries yields
	 * ITypeMatcher.FALSE_MATCHER instead.
	 */
	private ITypeMatcher<IModelType> createTypesMatcher(String sKey, String sDefault){
		String sValue = FAGlobalProperties.INSTANCE.getTestConfigPropertyString(sKey, sDefault, null);
		List<IElementInfo> types = UTableViewer.decodePrefStoreDescriptor(sKey, sValue, true);
		if (types.isEmpty())
		{
			return ITypeMatcher.FALSE_MATCHER;
		}
		List<ITypeMatcher<Object>> matchers = new ArrayList<ITypeMatcher<Object>>();
		for (IElementInfo type : types)
		{
			Map<String, String> initializedByTypes = new HashMap<String, String>();
			// The cast expects every decoded entry to be an ElementInfo; any other IElementInfo
			// implementation throws ClassCastException here.
			ElementInfo element = (ElementInfo)type;
			initializedByTypes.put(element.getTypeName().getValue(), "");
			matchers.add(new TypeRange(initializedByTypes, false));
		}
		return new CompositeOrTypeMatcher<IModelType>(matchers.toArray(new ITypeMatcher[matchers.size()]));
	}

	@Override
	public TaintedDataMethodDescriptor getMaskedAssociatedObject(IModelMethod method, IModelType associatedType)
	{
		int paramsCount = method.getParameterGeneralTypeNames().length;
		IMethodDescriptor.LValueDescriptor[] parametersDescriptors = new IMethodDescriptor.LValueDescriptor[paramsCount];
		boolean allParamsTainted = false;
		for (IModelAnnotation annotation : method.getAnnotations())
		{
			if (_methodAnnotationsTypeMatcher.match(annotation.getType().getSimpleType()))
			{
				allParamsTainted = true;
				break;
			}
		}
		// Seeding this from allParamsTainted means a matching method annotation produces a
		// descriptor even for a method with zero parameters, whose parameter array is then empty.
		boolean bExistTaintedParameter = allParamsTainted;
		for (int i = 0; i < paramsCount; i++)
		{
			boolean bParamTainted = allParamsTainted;
			if (!allParamsTainted)
			{
				for (IModelAnnotation annotation : method.getParameterAnnotations(i))
				{
					if (_paramAnnotationsTypeMatcher.match(annotation.getType().getSimpleType()))
					{
						bParamTainted = true;
						bExistTaintedParameter = true;
						break;
					}
				}
			}
			// Example: with three parameters, no matching method annotation, and only the second
			// parameter's annotation accepted by the parameter matcher, the array becomes
			// NOT_AFFECTED, AFFECTED, NOT_AFFECTED.
			parametersDescriptors[i] = bParamTainted ? IMethodDescriptor.LValueDescriptor.AFFECTED : IMethodDescriptor.LValueDescriptor.NOT_AFFECTED;
		}
		// Null means no parameter was marked, so the method gets no descriptor at all.
		if (!bExistTaintedParameter)
		{
			return null;
		}
		return new TaintedDataMethodDescriptor(
				ModelAspectId.TAINTED_PARAMETER, 
				parametersDescriptors, 
				IMethodDescriptor.LValueDescriptor.NOT_AFFECTED, 
				IMethodDescriptor.LValueDescriptor.NOT_AFFECTED, 
				TaintedDataCategory.TAINTED_DATA_SOURCE_SPRING_HTTP_REQUESTS,
				Messages.TAINTED_SPRING_HTTP_REQ_MESSAGE, 
				com.ellelia.xtest.language.api.models.security.Messages.TaintedDataCategory_TAINTED_DATA_SOURCE_SPRING_HTTP_REQUEST
				);
	}

	/**
	 * Built during class initialization, so both matchers of this shared instance reflect the
	 * configuration values present at that moment and are not rebuilt afterwards.
	 */
	public final static SpringParamMethodMatcher INSTANCE = new SpringParamMethodMatcher();

}
