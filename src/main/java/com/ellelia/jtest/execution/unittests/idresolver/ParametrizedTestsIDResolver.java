/*
 * Resolves a qualified test name to its base test name for a given file by building a method
 * checker from two shared helpers and that file, then passing it to a test-name extractor.
 */
package com.ellelia.jtest.execution.unittests.idresolver;

import com.ellelia.jtest.common.unittests.TestNameExtractor;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.controller.api.analyzers.IParametrizedIDCreatorService;
import com.ellelia.jtest.execution.unittests.definitions.MethodChecker;
import com.ellelia.jtest.execution.unittests.definitions.TestLocationUtil;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

public class ParametrizedTestsIDResolver implements IParametrizedIDCreatorService {

	private final TestLocationUtil _testLocationUtil;
	private final UnitTestParserUtil _parserUtil;

	/**
	 * Both helpers are built once here and reused by every later call.
	 */
	public ParametrizedTestsIDResolver(final IParasoftServiceContext context) {
		_parserUtil = new UnitTestParserUtil(context);
		_testLocationUtil = new TestLocationUtil();
	}

	@Override
	public String toBaseTestName(final IFile file, final String qualifiedTestName, final String className,
			final boolean isCheatSheet) {
		// A new checker and extractor are made for each call because the checker is bound to the
		// given file.
		return new TestNameExtractor(new MethodChecker(_parserUtil, _testLocationUtil, file), qualifiedTestName,
				className, isCheatSheet)
						.extract();
	}

}
