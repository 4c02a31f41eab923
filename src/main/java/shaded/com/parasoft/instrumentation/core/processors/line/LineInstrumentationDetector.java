/*
 * Decides whether a class already carries line instrumentation by scanning its method declarations
 * for the coverage-array accessor name. The File overload only reads the bytes and delegates to
 * the byte-array check.
 */
package shaded.com.parasoft.instrumentation.core.processors.line;

import java.io.File;

import shaded.com.parasoft.instrumentation.core.io.ManipulationUtil;
import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.ClassVisitor;
import shaded.org.objectweb.asm.MethodVisitor;

class LineInstrumentationDetector {

	/**
	 * 
	 * @param abClazz
	 *            - byte[] representing class.
	 * @return true if class was previously instrumented
	 */
	static boolean isInstrumented(final byte[] abClazz) {
		final ClassReader classReader = new ClassReader(abClazz);
		final DetectorHelper classVisitor = new DetectorHelper(327680);
		// Flags 0 means nothing is skipped, but because the helper has no delegate, its
		// visitMethod returns null and ASM does not walk any method body, so only the declarations
		// are examined.
		classReader.accept(classVisitor, 0);
		return classVisitor.wasInstrumented();
	}

	/**
	 * 
	 * @param clazz
	 *            - class file.
	 * @return true if class was previously instrumented
	 */
	static boolean isInstrumented(final File clazz) {
		return isInstrumented(ManipulationUtil.readBytecode(clazz));
	}

	/**
	 * Sets a flag as soon as a matching method name is seen; the flag is never reset, so one match
	 * marks the whole class.
	 */
	private static final class DetectorHelper extends ClassVisitor {
		private boolean _bWasInstrumented = false;

		private DetectorHelper(final int api) {
			super(api);
		}

		@Override
		public MethodVisitor visitMethod(final int access, final String name,
				final String desc, final String signature,
				final String[] exceptions) {
			// Only the name is compared, not the descriptor, so any method with this name counts,
			// whatever its signature.
			if (ILineInstrumentationConstants.GET_COV_ARRAY_METHOD_NAME.equals(name)) {
				_bWasInstrumented = true;
			}
			return super.visitMethod(access, name, desc, signature, exceptions);
		}

		boolean wasInstrumented() {
			return _bWasInstrumented;
		}
	}

}
