/*
 * Static entry points that build the instrumentation data objects. Building class data runs a
 * Kotlin filter and then a Java filter over the annotations, methods and attributes before
 * wrapping them in ClassData. Building method data creates MethodData directly.
 */
package com.ellelia.jtest.instrumentation.data.implementation;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IAnnotation;
import com.ellelia.jtest.instrumentation.data.api.IClassAttributes;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.util.JavaFilter;
import com.ellelia.jtest.instrumentation.data.util.KotlinFilter;

import java.util.List;
import java.util.Set;

public class DataFactory {

    public static IClassAttributes createAttributes(int accessFlags, int classId, String sClassName,
        String sEnclosingMethod, String sSourceFile, String sDebugInfo) {
        return new ClassAttributes(accessFlags, classId, sClassName, sEnclosingMethod, sSourceFile, sDebugInfo);
    }

    public static IClassData createDataFor(IClassAttributes attributes, List<IMethodData> methods,
        List<String> innerClasses, List<IAnnotation> annotations) {
        // ClassData is given the same list objects after both filters have run, Kotlin first and
        // Java second. Any change the filters make to those lists is therefore what it stores.
        new KotlinFilter().filter(annotations, methods, attributes);
        new JavaFilter().filter(annotations, methods, attributes);
        return new ClassData(attributes, methods, innerClasses, annotations);
    }

    public static IMethodData createDataFor(String sMethodName, String sMethodDescriptor, List<Integer> lines,
        Set<BytecodeAttributes> attributes, int constructorLine, List<IAnnotation> annotations) {
        return new MethodData(sMethodName, sMethodDescriptor, lines, attributes, constructorLine, annotations);
    }
}
