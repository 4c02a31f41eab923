/*
 * Holds per-method bookkeeping gathered while a method is scanned: the labels that jump
 * instructions target and the source line that each label maps to. Callers record entries through
 * the add methods and later query them by label.
 */
package com.ellelia.jtest.instrumentation.core.processors.line;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Label;

public class TemporaryMethodData {

	private final Set<Label> _jumpInstructionTargets = new HashSet<Label>();
	private final Map<Label, Integer> _labelLine = new HashMap<Label, Integer>();

	public void addJumpInstructionTarget(final Label label) {
		_jumpInstructionTargets.add(label);
	}

	public void addLineLabelMapping(final Label label, final int lineNumber) {
		_labelLine.put(label, lineNumber);
	}

	int getLineFor(final Label jumpLabel) {
		// Unboxes the stored Integer, so a label with no line mapping throws NullPointerException;
		// check isLineRelatedLabel first.
		return _labelLine.get(jumpLabel);
	}

	Map<Label, Integer> getLineLabelMap() {
		// Returns the live map itself, so changes made by the caller show up here.
		return _labelLine;
	}

	boolean isJumpInstructionTarget(final Label label) {
		return _jumpInstructionTargets.contains(label);
	}

	boolean isLineRelatedLabel(final Label label) {
		return _labelLine.containsKey(label);
	}

	/**
	 * True only when the label has a line and some line was visited, so a mapped label with
	 * lastVisitedLine -1 gives false.
	 */
	public boolean wasAnyLineExecuted(final Label jumpLabel, final int lastVisitedLine) {
		return isLineRelatedLabel(jumpLabel) && lastVisitedLine != -1;
	}
}
