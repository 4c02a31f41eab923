/*
 * Walks one class with ASM and gathers what the class data needs: version, source file and debug
 * extension, enclosing method, class annotations, the names of its own inner classes and one entry
 * per recorded method. Each method visitor appends its entry to the shared _methods list.
 * buildAndValidate must run after the reader has finished, so that these fields are complete. The
 * visitor has no delegate, so super calls pass events to nothing and super.visitMethod returns
 * null.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IAnnotation;
import com.ellelia.jtest.instrumentation.data.api.IClassAttributes;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.api.MethodNamingUtil;
import com.ellelia.jtest.instrumentation.data.implementation.DataFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import zenvador.com.parasoft.instrumentation.core.processors.common.EmptyMV;
import zenvador.com.parasoft.instrumentation.data.util.FlagsUtil;
import zenvador.com.parasoft.instrumentation.util.InstrumentationUtil;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;
import zenvador.org.objectweb.asm.AnnotationVisitor;
import zenvador.org.objectweb.asm.ClassVisitor;
import zenvador.org.objectweb.asm.MethodVisitor;
import zenvador.org.objectweb.asm.Opcodes;

class StaticClassVisitor extends ClassVisitor {

	/**
	 * Access flags from the class header, passed in by the caller; they decide whether
	 * enum-internal methods are left out.
	 */
	private final int _accessFlags;

	private final int _classId;

	private final ArrayList<String> _innerClasses =	new ArrayList<>();

	private final ArrayList<IMethodData> _methods =	new ArrayList<>();

	private final String _sClassName;

	private final boolean _skipLinesCollecting;

	private String _sEnclosingMethod = null;

	private String _sSourceFileName = null;

	private int _classVersion = -1;

	private List<AnnotationCollectorVisitor> _annotations = new ArrayList<>();

	private String _sDebugInfo;

	StaticClassVisitor(int api, String sClassName, int order, int access, boolean skipLinesCollecting) {
		super(api);

		_sClassName = sClassName;
		_classId = order;
		_accessFlags = access;
		_skipLinesCollecting = skipLinesCollecting;
	}

	public int getClassVersion() {
		return _classVersion;
	}

	@Override
	public void visit(final int version, final int access, final String name, final String signature, final String superName, final String[] interfaces) {
		_classVersion = version;
		super.visit(version, access, name, signature, superName, interfaces);
	}

	@Override
	public void visitInnerClass(String name, String outerName, String innerName, int access) {
		if (isInnerClass(name, outerName, innerName, access)) {
			_innerClasses.add(name);
		}
		super.visitInnerClass(name, outerName, innerName, access);
	}

	@Override
	public MethodVisitor visitMethod(int access, String sMethodName, String desc, String signature, String[] exceptions) {
		Set<BytecodeAttributes> attributes = FlagsUtil.getAttributes(access);
		// Constructors get their own visitor in both modes, since their first line is kept even
		// when lines are skipped.
		if (InstrumentationUtil.isConstructor(sMethodName)) {
			return new LineConstructorVisitor(Opcodes.ASM9, new EmptyMV(Opcodes.ASM9), _methods, sMethodName, desc, attributes, _skipLinesCollecting);
		}
		// In enum classes, methods that InstrumentationUtil deems enum-internal get no entry;
		// super returns null, so ASM skips their bodies.
		if (isEnumInternalMethod(_accessFlags, sMethodName, desc)) {
			return super.visitMethod(access, sMethodName, desc, signature, exceptions);
		}
		LineMethodVisitor lineMethodVisitor = new LineMethodVisitor(Opcodes.ASM9, new EmptyMV(Opcodes.ASM9), _methods, sMethodName, desc, attributes);
		// In skip mode the entry is built at once with no lines; super returns null, so the body
		// and the method's annotations are never visited and the entry carries none.
		if (_skipLinesCollecting) {
			_methods.add(lineMethodVisitor.build(Collections.emptyList()));
			return super.visitMethod(access, sMethodName, desc, signature, exceptions);
		}
		return lineMethodVisitor;
	}

	@Override
	public void visitOuterClass(String sOwner, String sEnclosingMethod, String sEnclosingMethodDescriptor) {
		super.visitOuterClass(sOwner, sEnclosingMethod, sEnclosingMethodDescriptor);

		// Both are null unless the class sits inside a method, such as a local or anonymous class;
		// only then is an enclosing method recorded.
		if (sEnclosingMethod != null && sEnclosingMethodDescriptor != null) {
			_sEnclosingMethod =	MethodNamingUtil.encode(sEnclosingMethod, sEnclosingMethodDescriptor);
		}
	}

	@Override
	public void visitSource(String sSource, String sDebug) {
		super.visitSource(sSource, sDebug);
		_sSourceFileName = sSource;
		_sDebugInfo = sDebug;
	}

	@Override
	public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
		// Class annotations are kept only here and are not forwarded.
		AnnotationCollectorVisitor annotationCollectorVisitor = new AnnotationCollectorVisitor(Opcodes.ASM9, desc);
		_annotations.add(annotationCollectorVisitor);
		return annotationCollectorVisitor;
	}

	IClassData buildAndValidate() {
		IClassAttributes attributes = DataFactory.createAttributes(_accessFlags, _classId, _sClassName, _sEnclosingMethod, _sSourceFileName, _sDebugInfo);
		List<IAnnotation> iAnnotations = AnnotationCollectorVisitor.create(_annotations);
		IClassData classData = DataFactory.createDataFor(attributes, _methods, _innerClasses, iAnnotations);
		RuntimeLogger.warn("Classdata: " + classData);
		return classData;
	}

	/**
	 * Example with this class named a/Outer: the entry a/Outer itself is rejected. a/Outer$In with
	 * outer a/Outer is accepted. An anonymous a/Outer$1 with no outer name is accepted, but
	 * a/Outer$1$2 is not, because the suffix "1$2" still holds a '$'.
	 */
	boolean isInnerClass(String name, String outerName, final String innerName, int access) {
		if (_sClassName.equals(name)) {
			return false; // we are in inner/outer class
		}
		// This is a plain string prefix test, so when this class is a/Outer$In, the entry for
		// a/Outer is rejected here as an enclosing class.
		if (_sClassName.startsWith(name)) { // if our class is nested inside of another class
			return false;
		}
		if (_sClassName.equals(outerName)) {
			return true;
		}
		if (outerName == null && name.startsWith(_sClassName + "$")) {
			String sClassNameSuffix = name.substring(_sClassName.length() + 1);
			if (!sClassNameSuffix.contains("$")) {
				return true;
			}
		}
		return false;
	}

	private boolean isEnumInternalMethod(int accessFlags, String sMethodName, String sDescriptor) {
		return FlagsUtil.isEnum(accessFlags) && InstrumentationUtil.isEnumInternalMethod(sMethodName, sDescriptor);
	}


}
