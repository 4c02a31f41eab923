/*
 * Runs as a first pass over a class before instrumentation: it counts the method declarations and
 * keeps the highest line number found in any method's line table. SingleClassWorker reads both
 * values after the pass to decide whether and how to instrument.
 */
package shaded.com.parasoft.instrumentation.core.processors.line;

import shaded.org.objectweb.asm.ClassVisitor;
import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.MethodVisitor;

public class LineCounter extends ClassVisitor {
	private static final int API = 327680;
	/**
	 * Stays -1 when no method has line-number entries (for example, code compiled without line
	 * tables), which the caller treats as "cannot instrument".
	 */
	private int _maxLineNumber = -1;
	private int _methodQuantity = 0;

	public LineCounter() {
		super(API);
	}

	public int getMaxLineNumber() {
		return _maxLineNumber;
	}

	public int getMethodQuantity() {
		return _methodQuantity;
	}

	@Override
	public MethodVisitor visitMethod(final int access, final String name,
			final String desc, final String signature,
			final String[] exceptions) {
		// Counted for every declared method, including abstract or native ones that have no code
		// and so add no line numbers.
		_methodQuantity++;
		return new MethodVisitorAdapter();
	}

	/**
	 * Inner (non-static) class so that each method visitor updates the enclosing counter's fields.
	 */
	private class MethodVisitorAdapter extends MethodVisitor {

		public MethodVisitorAdapter() {
			super(API);
		}

		@Override
		public void visitLineNumber(final int line, final Label start) {
			if (line > _maxLineNumber) {
				_maxLineNumber = line;
			}

			super.visitLineNumber(line, start);
		}
	}
}
