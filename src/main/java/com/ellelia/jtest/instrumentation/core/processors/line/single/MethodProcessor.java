/*
 * Buffers one method as a MethodNode while moving every local variable at or after the first slot
 * past the parameters up by one, freeing that slot for the coverage array. Its body gets a
 * prepended call to __get_cov_array stored into the freed slot. At visitEnd the buffered
 * instructions are first run through the collector, then the whole method is replayed through
 * MethodInstrumentator into the writer, so the collector's data is complete before instrumentation
 * reads it.
 */
package com.ellelia.jtest.instrumentation.core.processors.line.single;

import com.ellelia.jtest.instrumentation.core.processors.line.InstructionsCollector;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.MethodNode;

/**
 * Method processor.
 */

class MethodProcessor extends MethodNode
{
    private final InstructionsCollector _collector;
    private final MethodVisitor _writer;
    /**
     * Reserved slot for the coverage array: the first slot after this and the parameters.
     */
    private final int _localVariableNum;
    private final int _numberOfParameters;
    private final String _sInternalClassName;

    /**
     * Constructor.
     * 
     * @param api
     * @param access
     * @param name
     * @param desc
     * @param signature
     * @param exceptions
     * @param collector
     * @param mv
     *            instructionsWriter
     * @param sInternalClassName
     */
    MethodProcessor( int api, int access, String name, String desc, String signature,
            String[] exceptions, InstructionsCollector collector,MethodVisitor mv, String sInternalClassName) {
        super( api, access, name, desc, signature, exceptions );
        this._collector = collector;
        this._writer = mv;
        this._sInternalClassName = sInternalClassName;

        // Slot 0 holds this for instance methods; example: instance method (long, int) gives 1 + 2
        // + 1 = 4 as the reserved slot, while _numberOfParameters is 3, counting entries, as frame
        // locals list a long as one entry.
        int position = ( Opcodes.ACC_STATIC & access ) == 0 ? 1 : 0;
        Type[] argumentTypes = Type.getArgumentTypes( desc );
        _numberOfParameters = argumentTypes.length + position;
        for( Type t : argumentTypes ) {
            position += t.getSize();
        }
        this._localVariableNum = position;
    }

    @Override
    public void visitCode() {
        // Buffered before any original instruction; super.visitVarInsn bypasses
        // correctLocalVariable so the store hits the reserved slot itself.
        this.visitMethodInsn( Opcodes.INVOKESTATIC, _sInternalClassName, "__get_cov_array", "()[Z", false );
        super.visitVarInsn( Opcodes.ASTORE, this._localVariableNum );
        super.visitCode();
    }

    @Override
    public final void visitVarInsn( int opcode, int var ) {
        super.visitVarInsn( opcode, correctLocalVariable( var ) );
    }

    @Override
    public final void visitIincInsn( int var, int increment ) {
        super.visitIincInsn( correctLocalVariable( var ), increment );
    }

    @Override
    public final void visitLocalVariable( String name, String desc, String signature, Label start,
            Label end, int index ) {
        super.visitLocalVariable( name, desc, signature, start, end, correctLocalVariable( index ) );
    }

    /**
     * Corrects given variable.<br>
     * If given value is at or above the coverage array variable index, then it is shifted by 1.
     * 
     * @param var
     *            input integer
     * @return corrected var
     */
    private int correctLocalVariable( int var ) {
        // With the reserved slot at 4, variable 3 stays 3 and variable 4 becomes 5.
        return var >= _localVariableNum ? var + 1 : var;
    }

    @Override
    public void visitEnd() {
        instructions.accept( this._collector );
        // Replays the already shifted instructions, including the prepended call, through the
        // line-marking adapter into the class writer's method visitor.
        this.accept( new MethodInstrumentator( Opcodes.ASM7, _writer, _collector.getMethodData(),
                _localVariableNum, _numberOfParameters ) );
        super.visitEnd();
    }

}
