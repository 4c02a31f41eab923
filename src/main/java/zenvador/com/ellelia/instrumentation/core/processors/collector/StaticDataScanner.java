/*
 * Produces the collected info for one class. A Visitor parses the bytes into class data, and a
 * CRC32 over the whole array is stored on that data. The result is wrapped with the interface and
 * enum flags, the class version and whether the source file is a Java file.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;

import java.text.MessageFormat;
import java.util.zip.CRC32;

import javax.annotation.Nonnull;

import zenvador.com.parasoft.instrumentation.core.api.ICollectedInfo;
import zenvador.com.parasoft.instrumentation.core.internal.api.ICollector;
import zenvador.com.parasoft.instrumentation.util.FileUtil;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;

/**
 * Collects data necessary to store for an input class to perform instrumentation process. Describe class attributes, line
 * and access flag assigned to each line
 */
public class StaticDataScanner implements ICollector {

	private boolean _skipLinesCollecting;

	StaticDataScanner() {}

	/**
	 * Once set, the flag cannot be cleared; the method returns this so it can be chained, as
	 * JacocoStaticDataScanner does.
	 */
	StaticDataScanner skipLinesCollecting() {
		_skipLinesCollecting = true;
		return this;
	}

	@Nonnull
	@Override
	public ICollectedInfo collectDataFor(@Nonnull byte[] clazz, int uniqueId) {
		// uniqueId becomes the class id of the collected data.
		Visitor v = Visitor.createVisitorFor(clazz, uniqueId, _skipLinesCollecting);

		RuntimeLogger.info("Start static data collecting");

		IClassData classData = v.visit();

		// The checksum covers the full array; the cast below assumes the visitor returned the
		// ClassData implementation.
		CRC32 crc32 = new CRC32();
		crc32.update(clazz, 0, clazz.length);
		((ClassData) classData).setCRC(crc32.getValue());

		// Passing the id as a string keeps MessageFormat from applying locale digit grouping,
		// which would print 1234 as 1,234.
		String classInfo = MessageFormat.format("Collected data - class: {0}, id: {1}, enclosing method: {2}, file: {3}", //$NON-NLS-1$
			classData.getClassName(), Long.toString(classData.getClassId()), classData.getEnclosingMethod(),
			classData.getSourceFileName());
		RuntimeLogger.debug(classInfo);

		RuntimeLogger.info("End static data collecting");

		// The flags and version are read from the Visitor after visit, because that is when it
		// sets them.
		return CollectedInfo.createInfoFor(
			v.isInterface(),
			v.isEnum(),
			v.getClassVersion(),
			FileUtil.isJavaFile(classData.getSourceFileName()),
			classData
		);
	}

	/**
	 * Holder of one scan's results; all fields are final and are set only through createInfoFor.
	 */
	static final class CollectedInfo implements ICollectedInfo {
		private final boolean _bIsInterface;

		private final boolean _bIsEnum;

		private final boolean _bIsJava;

		private final int _classVersion;

		private final IClassData _data;

		private CollectedInfo(final boolean bIsInterface, final boolean bIsEnum, final int classVersion, final boolean bIsJava, final IClassData data) {
			_bIsInterface = bIsInterface;
			_bIsEnum = bIsEnum;
			_classVersion = classVersion;
			_bIsJava = bIsJava;
			_data = data;
		}

		@Override
		public int getClassVersion() {
			return _classVersion;
		}

		@Override
		public IClassData getData() {
			return _data;
		}

		@Override
		public boolean isInterface() {
			return _bIsInterface;
		}

		@Override
		public boolean isEnum() {
			return _bIsEnum;
		}

		@Override
		public boolean isJavaFile() {
			return _bIsJava;
		}

		static ICollectedInfo createInfoFor(final boolean bIsInterface, final boolean bIsEnum, final int classVersion, final boolean bIsJava, final IClassData data) {
			return new CollectedInfo(bIsInterface, bIsEnum, classVersion, bIsJava, data);
		}
	}
}
