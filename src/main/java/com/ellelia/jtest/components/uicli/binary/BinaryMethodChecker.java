/*
 * Answers method and annotation questions about one compiled class. It reads only the class data
 * given at construction, and ignores the className arguments except in log text. Lookups go
 * through a ClassHelper, and annotation descriptors are turned into dotted type names before they
 * are compared.
 */
package com.ellelia.jtest.components.uicli.binary;

import com.ellelia.jtest.common.api.IMethodChecker;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.instrumentation.data.api.IClassData;

import java.util.HashSet;
import java.util.Set;

public class BinaryMethodChecker implements IMethodChecker, IJtestLogger
{
	private final IFile _file;
	private final ClassHelper _classHelper;
	
	public BinaryMethodChecker(IFile file, IClassData classData)
	{
		_file = file;
		_classHelper = new ClassHelper(classData);
	}

	@Override
	public boolean isMethodExistsInTestCaseClass(String className, String methodName)
	{
		return _classHelper.isMethodPresent(methodName);
	}

	@Override
	public boolean isAnnotationPresentForMethod(String className, String methodName, String... methodAnnotations)
	{
		Set<String> annotations = getAnnotationsForMethod(className, methodName);
		// Any one match is enough. With no names given the loop never runs and the result is
		// false.
		for (String methodAnnotation : methodAnnotations)
		{
			if (annotations.contains(methodAnnotation))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public Set<String> getAnnotationsForMethod(String className, String methodName)
	{
		Set<String> annotations = new HashSet<>();
		_classHelper.getMethodAnnotations(methodName).forEach(a -> {
			debug("Found annotation in "+className+"."+methodName+": "+a.description);
			// A descriptor such as Lorg/junit/Test; is stored as org.junit.Test, so callers must
			// pass dotted names.
			annotations.add(DescriptorUtil.convertFromDescriptor(a.description));
		});
		return annotations;
	}

	@Override
	public String getProjectName()
	{
		return _file.getProjectName();
	}
}
