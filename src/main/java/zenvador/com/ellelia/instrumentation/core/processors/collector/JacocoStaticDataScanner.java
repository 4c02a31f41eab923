/*
 * Builds class data with the plain scanner in skip-lines mode, then lets JaCoCo analyze the same
 * bytes to find which source lines of each method hold code. It adds those lines to the matching
 * method entries. Methods are matched by name plus descriptor, and JaCoCo also supplies the class
 * id.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;
import com.ellelia.jtest.instrumentation.data.implementation.MethodData;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.analysis.ILine;
import org.jacoco.core.analysis.IMethodCoverage;
import org.jacoco.core.data.ExecutionDataStore;

import zenvador.com.parasoft.instrumentation.core.api.ICollectedInfo;
import zenvador.com.parasoft.instrumentation.core.internal.api.ICollector;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;

public class JacocoStaticDataScanner implements ICollector {

	private final StaticDataScanner _staticDataScanner;

	JacocoStaticDataScanner(StaticDataScanner staticDataScanner) {
		// This sets the flag on the given scanner itself and wraps that same instance, so method
		// line lists start empty and are filled by JaCoCo.
		_staticDataScanner = staticDataScanner.skipLinesCollecting();
	}

	private void analyzeClass(final byte[] data, String location, ClassData classData) throws IOException {
		// Keys are the name followed by the descriptor, e.g. "run()V", the same form built from
		// JaCoCo's method coverage below.
		final Map<String, IMethodData> methods = new HashMap<>();
		for (IMethodData method : classData.getMethods()) {
			methods.put(method.getName() + method.getDescriptor(), method);
		}
		// With an empty execution data store nothing counts as executed, so a line's status only
		// tells whether it carries instructions; EMPTY means none.
		Analyzer analyzer = new Analyzer(new ExecutionDataStore(), coverage -> {
			classData.setClassId(coverage.getId());
			final Collection<IMethodCoverage> methodsCoverage = coverage.getMethods();
			for (IMethodCoverage methodCoverage : methodsCoverage) {
				MethodData methodData = (MethodData) methods.get(methodCoverage.getName() + methodCoverage.getDesc());
				// A method that JaCoCo reports but the class data lacks is logged together with
				// the known keys and then skipped.
				if (methodData == null) {
					RuntimeLogger.error("Method was not found for descriptor:" + methodCoverage.getName() + " " + methodCoverage.getDesc());
					RuntimeLogger.error("Available methods:" + methods.keySet());
					continue;
				}
				int firstLine = methodCoverage.getFirstLine();
				int lastLine = methodCoverage.getLastLine();
				for (int i = firstLine; i <= lastLine; i++) {
					ILine line = methodCoverage.getLine(i);
					if (line.getStatus() != ICounter.EMPTY) {
						methodData.addExecutableLine(i);
					}
				}
			}
		});
		analyzer.analyzeClass(data, location);
	}

	@Nonnull
	@Override
	public ICollectedInfo collectDataFor(@Nonnull byte[] clazz, int uniqueId) {
		ICollectedInfo collectedInfo = _staticDataScanner.collectDataFor(clazz, uniqueId);
		ClassData data = (ClassData) collectedInfo.getData();
		try {
			analyzeClass(clazz, data.getClassName(), data);
		} catch (IOException e) {
			RuntimeLogger.error(e);
		}
		return collectedInfo;
	}
}
