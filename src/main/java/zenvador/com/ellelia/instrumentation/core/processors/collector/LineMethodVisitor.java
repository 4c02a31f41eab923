/*
 * Turns a non-constructor method's visited lines and annotations into method data; the first-line
 * value passed is always -1, since only constructors track it here.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IAnnotation;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.implementation.DataFactory;

import java.util.List;
import java.util.Set;

import zenvador.org.objectweb.asm.MethodVisitor;

class LineMethodVisitor extends AbstractMethodVisitor {

	LineMethodVisitor(int api, MethodVisitor mv, List<IMethodData> methods, String sMethodName, String sMethodDescriptor, Set<BytecodeAttributes> attributes) {
		super(api, mv, methods, sMethodName, sMethodDescriptor, attributes);
	}

	@Override
	IMethodData build(List<Integer> lines) {
		// The order follows AnnotationCollectorVisitor.create: each method annotation is followed
		// by its directly nested ones.
		List<IAnnotation> annotations = AnnotationCollectorVisitor.create(_annotations);
		return DataFactory.createDataFor(_sMethodName, _sMethodDescriptor, lines, _attributes, -1, annotations);
	}
}
