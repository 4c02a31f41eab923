/*
 * Parses one class file with ASM. It reads the interface and enum flags from the header, walks the
 * class with a StaticClassVisitor, then returns the built class data.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.IClassData;

import zenvador.com.parasoft.instrumentation.data.util.FlagsUtil;
import zenvador.org.objectweb.asm.ClassReader;
import zenvador.org.objectweb.asm.Opcodes;

final class Visitor {

	private final byte[] _abClazz;

	private final int _classId;

	private final boolean _skipLinesCollecting;

	private boolean _bIsInterface = false;

	private boolean _bIsEnum = false;

	/**
	 * Stays -1, and both flags stay false, until visit has run.
	 */
	private int _classVersion = -1;

	private Visitor(byte[] clazz, int order, boolean skipLinesCollecting) {
		_abClazz = clazz;
		_classId = order;
		_skipLinesCollecting = skipLinesCollecting;
	}

	int getClassVersion() {
		return _classVersion;
	}

	boolean isInterface() {
		return _bIsInterface;
	}

	boolean isEnum() {
		return _bIsEnum;
	}

	IClassData visit() {
		ClassReader reader = new ClassReader(_abClazz);
		_bIsInterface = isInterface(reader);
		_bIsEnum = isEnum(reader);
		StaticClassVisitor cv = new StaticClassVisitor(Opcodes.ASM9, reader.getClassName(), _classId, reader.getAccess(), _skipLinesCollecting);

		// Flags 0 keep debug info, so line numbers and the source file attribute reach the
		// visitors.
		reader.accept(cv, 0);
		// The version is known only after the reader has called visit on the class visitor.
		_classVersion = cv.getClassVersion();
		return cv.buildAndValidate();
	}

	static Visitor createVisitorFor(byte[] clazz, int classId, boolean skipLinesCollecting) {
		return new Visitor(clazz, classId, skipLinesCollecting);
	}

	private static boolean isInterface(ClassReader reader) {
		return FlagsUtil.isInterface(reader.getAccess());
	}

	private static boolean isEnum(ClassReader reader) {
		return FlagsUtil.isEnum(reader.getAccess());
	}
}
