/*
 * Holds per-method facts gathered by InstructionsCollector: the set of labels that jumps target
 * and a map from labels to the source line that starts at them. Later stages query it to tell
 * whether a label begins a line or is reached by a jump.
 */
package shaded.com.parasoft.instrumentation.core.processors.line;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import shaded.org.objectweb.asm.Label;

public class TemporaryMethodData {
	private final Set<Label> _jumpInstructionTargets = new HashSet<Label>();
	/**
	 * A later mapping for the same label replaces the earlier line.
	 */
	private final Map<Label, Integer> _labelLine = new HashMap<Label, Integer>();

	public void addJumpInstructionTarget(final Label label) {
		_jumpInstructionTargets.add(label);
	}

	public void addLineLabelMapping(final Label label, final int line) {
		_labelLine.put(label, line);
	}

	int getLineFor(final Label label) {
		// Unboxing a missing entry throws NullPointerException, so callers should check
		// isLineRelatedLabel first.
		return _labelLine.get(label);
	}

	Map<Label, Integer> getLineLabelMap() {
		return _labelLine;
	}

	boolean isJumpInstructionTarget(final Label label) {
		return _jumpInstructionTargets.contains(label);
	}

	boolean isLineRelatedLabel(final Label label) {
		return _labelLine.containsKey(label);
	}

	public boolean wasAnyLineExecuted(final Label label, final int lastVisitedLine) {
		return isLineRelatedLabel(label) && lastVisitedLine != -1;
	}
}
