/*
 * Gathers data about a method's structure while ASM walks its instructions: each jump target label
 * and each line-number-to-label pairing goes into one TemporaryMethodData, which callers read
 * through getMethodData once the walk is done. Jump instructions and line numbers are kept back
 * from the wrapped visitor, while the other instructions pass through InstructionAdapter to it.
 */
package shaded.com.parasoft.instrumentation.core.processors.line;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.MethodVisitor;
import shaded.org.objectweb.asm.commons.InstructionAdapter;

public class InstructionsCollector extends InstructionAdapter {
	/**
	 * One instance per collector, so a new collector is needed for each method whose data must be
	 * kept apart.
	 */
	private final TemporaryMethodData _temporaryMethodData = new TemporaryMethodData();

	public InstructionsCollector(final int iApi,
			final MethodVisitor methodVisitor) {
		super(iApi, methodVisitor);
	}

	@Override
	public void visitJumpInsn(int opcode, final Label label) {
		_temporaryMethodData.addJumpInstructionTarget(label);
		// do not call super() here
	}

	@Override
	public void visitLineNumber(final int line, final Label start) {
		_temporaryMethodData.addLineLabelMapping(start, line);
		// do not call super() here
	}

	public TemporaryMethodData getMethodData() {
		return _temporaryMethodData;
	}
}
