/*
 * Base for per-method collectors: it records every line number the method reports, in visiting
 * order with repeats kept, and the method's annotations. When ASM signals the method's end, it
 * passes the lines to the subclass's build and appends the result to the method list it shares
 * with the class visitor. Subclasses decide what data object a method becomes.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import zenvador.org.objectweb.asm.AnnotationVisitor;
import zenvador.org.objectweb.asm.Label;
import zenvador.org.objectweb.asm.MethodVisitor;
import zenvador.org.objectweb.asm.Opcodes;

abstract class AbstractMethodVisitor extends MethodVisitor {

	private final List<Integer> _lines = new ArrayList<>();

	private final List<IMethodData> _methods;

	protected final String _sMethodName;
	protected final String _sMethodDescriptor;
	protected Set<BytecodeAttributes> _attributes;
	protected List<AnnotationCollectorVisitor> _annotations = new ArrayList<>();

	AbstractMethodVisitor(int api, MethodVisitor mv, List<IMethodData> methods, String sMethodName, String sMethodDescriptor, Set<BytecodeAttributes> attributes) {
		super(api, mv);
		_sMethodName = sMethodName;
		_sMethodDescriptor = sMethodDescriptor;
		_methods = methods;
		_attributes = attributes;
	}

	@Override
	public void visitEnd() {
		// Runs once per method at visitEnd, so the method's entry appears in the shared list only
		// after its whole body has been visited.
		_methods.add(build(_lines));
		super.visitEnd();
	}

	@Override
	public void visitLineNumber(int line, Label start) {
		_lines.add(line);
		super.visitLineNumber(line, start);
	}

	abstract IMethodData build(List<Integer> lines);

	@Override
	public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
		// Annotations go to a fresh collector instead of the wrapped visitor, so they are kept
		// here for build to use.
		AnnotationCollectorVisitor annotationCollectorVisitor = new AnnotationCollectorVisitor(Opcodes.ASM9, desc);
		_annotations.add(annotationCollectorVisitor);
		return annotationCollectorVisitor;
	}
}
