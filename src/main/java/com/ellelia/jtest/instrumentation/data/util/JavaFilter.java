package com.ellelia.jtest.instrumentation.data.util;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IAnnotation;
import com.ellelia.jtest.instrumentation.data.api.IClassAttributes;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;

import java.util.List;

/**
 * For classes compiled from Java, drops the methods the compiler generates: bridge methods and
 * synthetic methods other than lambda bodies, which hold lines of the source.
 */
public class JavaFilter {

    public void filter(List<IAnnotation> annotations, List<IMethodData> methods, IClassAttributes attributes) {
        if (KotlinFilter.isKotlinClass(annotations)) {
            return;
        }
        methods.removeIf(m -> m.getAttributes().contains(BytecodeAttributes.BRIDGE)
            || (m.getAttributes().contains(BytecodeAttributes.SYNTHETIC) && !m.getName().startsWith("lambda$"))); //$NON-NLS-1$
    }
}
