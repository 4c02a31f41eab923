/*
 * Reads method and annotation facts from one class-data object. Methods are matched by name and
 * the first hit is taken, so overloads are told apart only in getMethodSourceRange, which also
 * compares parameter descriptors. Source ranges come from a method's executable line numbers, with
 * zero columns.
 */
package com.ellelia.jtest.components.uicli.binary;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.xtest.common.api.SourceRange;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ClassHelper implements IClassFile.IClassHelper, IJtestLogger
{
	private final IClassData _classData;
	
	public ClassHelper(IClassData classData)
	{
		_classData = classData;
	}

	@Override
	public boolean isMethodPresent(String methodName)
	{
		return _classData.getMethods().stream().anyMatch(m -> m.getName().equals(methodName));
	}

	@Override
	public Optional<SourceRange> getMethodSourceRange(String methodName, String parameters)
	{
		List<IMethodData> methods = _classData.getMethods();
		// The descriptor built from the parameters always ends in "V", so only the parameter
		// part of the descriptor is compared.
		Optional<IMethodData> method = methods.stream().filter(m -> {
			if (!m.getName().equals(methodName))
			{
				return false;
			}
			String methodDescriptor = DescriptorUtil.convertToDescriptor(parameters);
			// Example: parameters "int, String[]" give (I[LString;)V, so the prefix (I[LString;)
			// is matched against the stored descriptor.
			return m.getDescriptor().startsWith(methodDescriptor.substring(0, methodDescriptor.indexOf(')') + 1));
		}).findFirst();

		if (method.isPresent())
		{
			return getSourceRange(method.get());
		}
		else
		{
			// When no overload matches the parameters, the first method with that name is used. An
			// unknown name gives an empty result.
			return methods.stream().filter(m -> m.getName().equals(methodName)).findFirst().flatMap(ClassHelper::getSourceRange);
		}
	}

	private static Optional<SourceRange> getSourceRange(IMethodData method)
	{
		// A method with no executable lines gets the range 0..0.
		return Optional.of(new SourceRange(getFirstLine(method), 0, getLastLine(method), 0));
	}

	@Override
	public List<Annotation> getClassAnnotations()
	{
		return _classData.getAnnotations()
				.stream()
				.map(a -> {
					List<AnnotationDetails> attributes = a.getAttributes()
							.stream()
							.map(attr -> new AnnotationDetails(attr.getName(), attr.getValue()))
							.collect(Collectors.toList());
					return new Annotation(a.getDescription(), attributes);
				}).collect(Collectors.toList());
	}

	@Override
	public List<Annotation> getMethodAnnotations(String methodName)
	{
		// Only the first method with this name is read, so annotations of later overloads are
		// never returned.
		Optional<IMethodData> method = _classData.getMethods().stream().filter(m -> m.getName().equals(methodName)).findFirst();
		if (method.isPresent())
		{
			return method.get().getAnnotations()
					.stream()
					.map(a -> {
						List<AnnotationDetails> attributes = a.getAttributes()
								.stream()
								.map(attr -> new AnnotationDetails(attr.getName(), attr.getValue()))
								.collect(Collectors.toList());
						return new Annotation(a.getDescription(), attributes);
					}).collect(Collectors.toList());
		}
		else
		{
			return Collections.emptyList();
		}
	}

	private static Integer getFirstLine(IMethodData method)
	{
		return method.getExecutableLines()
				.stream()
				.reduce((first, second) -> first < second ? first : second)
				.orElse(0);

	}

	private static Integer getLastLine(IMethodData method)
	{
		// Same scan keeping the larger line, so 12, 9 and 15 give 15.
		return method.getExecutableLines()
				.stream()
				.reduce((first, second) -> first > second ? first : second)
				.orElse(0);
	}
}
