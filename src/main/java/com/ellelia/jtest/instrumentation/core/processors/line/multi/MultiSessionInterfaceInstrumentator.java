/*
 * A multi-session instrumentator for interfaces that differs from its parent only in adding its
 * class fields with ACC_PUBLIC access, through the inherited addClassFields overload.
 */
package com.ellelia.jtest.instrumentation.core.processors.line.multi;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class MultiSessionInterfaceInstrumentator extends MultiSessionClassInstrumentator {
    public MultiSessionInterfaceInstrumentator(ClassVisitor cv, final String sInternalClassname, int classNumber, int maxLineNumber) {
        super(cv, sInternalClassname, classNumber, maxLineNumber);
    }

    @Override
    protected void addClassFields() {
        addClassFields(Opcodes.ACC_PUBLIC);
    }
}
