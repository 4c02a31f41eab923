package com.ellelia.jtest.instrumentation.data.util;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IAnnotation;
import com.ellelia.jtest.instrumentation.data.api.IClassAttributes;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;

import java.util.List;

/**
 * For classes compiled from Kotlin (annotated with kotlin.Metadata), drops the methods the Kotlin
 * compiler generates: synthetic ones and the "$default" argument stubs.
 */
public class KotlinFilter {

    static final String KOTLIN_METADATA = "Lkotlin/Metadata;"; //$NON-NLS-1$

    public void filter(List<IAnnotation> annotations, List<IMethodData> methods, IClassAttributes attributes) {
        if (!isKotlinClass(annotations)) {
            return;
        }
        methods.removeIf(m -> m.getAttributes().contains(BytecodeAttributes.SYNTHETIC)
            || m.getName().endsWith("$default")); //$NON-NLS-1$
    }

    static boolean isKotlinClass(List<IAnnotation> annotations) {
        return annotations.stream().anyMatch(a -> KOTLIN_METADATA.equals(a.getDescription()));
    }
}
