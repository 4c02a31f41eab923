package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.IJvmFile;
import com.ellelia.jtest.context.api.MethodNotAvaialableYetException;
import com.ellelia.jtest.context.api.ProjectResultLocation;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.util.JavaStacktraceElement;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.ResultLocation;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Issue tracking tags are shared with both finders and also returned as is by
 * getIssueTrackingTags.
 */
public class OutcomeFinder implements IOutcomeFinder, IJtestLogger {
	/*
	 * This implementation finds the outcome by first checking whether the source
	 * file exists. If it does it uses the {@link ParserOutcomeFinder} to find the
	 * {@link TestLocation} for the test, else it falls back to the binary data via
	 * the {@link BinaryOutcomeFinder}.
	 * 
	 * @see IOutcomeFinder
	 * @see ParserOutcomeFinder
	 * @see BinaryOutcomeFinder
	 */
	private final ParserOutcomeFinder _parserFinder;
	private final BinaryOutcomeFinder _binaryFinder;
	private final IJtestResource _jtestResource;
	private final Set<String> _hsIssueTrackingTags;

	public OutcomeFinder(UnitTestParserUtil parserUtil, IJtestResource iResource, Set<String> hsIssueTrackingTags) {
		_parserFinder = new ParserOutcomeFinder(parserUtil, hsIssueTrackingTags);
		_binaryFinder = new BinaryOutcomeFinder(hsIssueTrackingTags);
		_jtestResource = iResource;
		_hsIssueTrackingTags = hsIssueTrackingTags;
	}

	@Override
	public ITestData getOutcomeResult(TestDefinitionEvent definitionEvent) {
		debug(() -> "Getting outcome result for " + definitionEvent);
		// We always first check for the source file
		IJavaFile javaFile = findContextFileInProject(definitionEvent.getClassName());
		if (javaFile != null) {
			return _parserFinder.getOutcomeResult(definitionEvent, javaFile);
		}
		// The default implementation if the source isn't found ...
		ITestData binaryTestData = getBinaryTestData(definitionEvent);
		// A null here means either no class file was found or the binary finder gave nothing.
		// Either way the suite fallback follows.
		if (binaryTestData != null) {
			return binaryTestData;
		}
		info(String.format("Either source file or binary file wasn't found for %s in project %s",
				definitionEvent.getClassName(), _jtestResource.getProject().getName()));

		// Fall back to the location of the parent suite.
		ITestLocation suiteLocation = definitionEvent.getParentSuite().getTestLocation();
		// Callers must accept a null ITestData when even the parent suite has no location.
		if (suiteLocation == null) {
			// Should never happen. return null test data.
			warn("No suite location found for " + definitionEvent.getParentSuite().getName());
			return null;
		}
		ISourceRange sourceRange = definitionEvent.getParentSuite().getTestLocation().getSourceRange();
		// The result covers the whole suite range and has no javadoc tags or annotations.
		return new ParserResult(new TestLocation(suiteLocation.getInput(), sourceRange));
	}

	/**
	 * Returns null when no class file for the event's class is found in the current project.
	 */
	private ITestData getBinaryTestData(TestDefinitionEvent definitionEvent) {
		Optional<IClassFile> binaryFileInProject = ContextUtil.findBinaryFileInProject(_jtestResource.getProject(),
				definitionEvent.getClassName());
		return binaryFileInProject
				.map(classFile -> _binaryFinder.getOutcomeResult(definitionEvent, classFile)).orElse(null);
	}

	@Override
	public IResultLocation createResultLocation(JavaStacktraceElement stackElement) {
		String sQualifiedNameMainClass = UnitTestParserUtil.getQualifedNameMainClass(stackElement.getClassName());
		// first try the current project to find the source file name...
		Optional<IBaseJvmFile> sourceFile = Optional.empty();

		// With a file name the lookup can use it. Without one, only the class name is used.
		if (stackElement.getFileName() != null) {
			sourceFile = ContextUtil.getSourceFile(_jtestResource.getProject(), sQualifiedNameMainClass,
					stackElement.getFileName());
		} else {
			IJavaFile javaFile = ContextUtil.findContextFileInProject(_jtestResource.getProject(),
					sQualifiedNameMainClass);
			if (javaFile != null) {
				sourceFile = Optional.of(javaFile);
			}
		}
		if (sourceFile.isEmpty()) {
			// Only reached when the current project gave nothing. The first other project with a
			// match wins, in the order the context tree returns them.
			try {
				Collection<IJtestProject> allProjects = _jtestResource.getProject().getContextTree().getProjects()
						.values();
				// Otherwise loop through all projects in the context tree to find the source
				// file...
				// The current project is skipped, it was already checked above
				for (IJtestProject project : allProjects) {
					// Projects are told apart by name.
					if (_jtestResource.getProject().getName().equals(project.getName())) {
						continue;
					}
					sourceFile = ContextUtil.getSourceFile(project, sQualifiedNameMainClass,
							stackElement.getFileName());
					if (sourceFile.isPresent()) {
						break;
					}
				}
			} catch (MethodNotAvaialableYetException e) {
				// If the projects can't be listed, the search ends with no source and this is only
				// logged at debug level.
				debug("Calling " + _jtestResource.getProject().getContextTree() + ".getProjects() failed, method NYI!");
			}
		}
		// See if you got everything and/or were able to find the line number to add...
		IResultLocation res;
		// A non-negative line number is used as is. With no method name there is nothing to look
		// up, so a negative number is kept as well.
		if (stackElement.getLineNumber() >= 0 || stackElement.getMethodName() == null) {
			res = sourceFile.map((jvmFile) -> new com.ellelia.xtest.results.api.ResultLocation(jvmFile,
					stackElement.getLineNumber())).orElse(null);
		} else {
			// if the line number is not provided in the stacktrace, try to find the first
			// line of the method if the stacktrace contains the method name
			IBaseJvmFile baseJvmFile = sourceFile.orElse(null);
			// Only an IJvmFile can map the method name to a source range, and the range's start
			// line becomes the line. If the method isn't found, the result is null even though a
			// file was found.
			if (baseJvmFile instanceof IJvmFile) {
				res = ((IJvmFile) baseJvmFile).getHelper()
						.getMethodSourceRangeUsingSourceCode(stackElement.getMethodName(), "")
						.map(sourceRange -> new com.ellelia.xtest.results.api.ResultLocation(baseJvmFile,
								sourceRange.getStartLine()))
						.orElse(null);
			} else {
				res = sourceFile.map((jvmFile) -> new com.ellelia.xtest.results.api.ResultLocation(jvmFile,
						stackElement.getLineNumber())).orElse(null);
			}
		}
		return res;
	}

	@Override
	public IResultLocation createResultLocation(List<JavaStacktraceElement> stackElements) {
		// Elements are tried in list order, so the first one that resolves wins. An empty list or
		// no match gives a project-level location, so this never returns null.
		for (JavaStacktraceElement stackElement : stackElements) {
			IResultLocation location;
			if ((location = createResultLocation(stackElement)) != null) {
				return location;
			}
		}
		return new ProjectResultLocation(_jtestResource.getProject());
	}

	@Override
	public Set<String> getIssueTrackingTags() {
		return _hsIssueTrackingTags;
	}

	public IJavaFile findContextFileInProject(String sFullQualifiedClassName) {
		return ContextUtil.findContextFileInProject(_jtestResource.getProject(),
				UnitTestParserUtil.getQualifedNameMainClass(sFullQualifiedClassName));
	}
}
