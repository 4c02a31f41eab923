package com.ellelia.jtest.instrumentation.core.processors.line.single;

import com.ellelia.jtest.instrumentation.core.processors.line.AsmUtil;
import com.ellelia.jtest.instrumentation.core.processors.line.TemporaryMethodData;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.InstructionAdapter;

/**
 * Adds instrumentation to the method.<br>
 * Marks lines as executed in the coverage array.<br>
 * If line was visited and change would be required that information will postpone this change.<br>
 * This change will be added:
 * <ul>
 * <li>before every jump
 * <li>before every label if label needs line execution
 * <li>before every return/throw
 * </ul>
 */

class MethodInstrumentator extends InstructionAdapter
{
    private final TemporaryMethodData _data;
    /**
     * _lastVisitedLine is reset to -1 once its line is marked, while _lastVisitedLineMem keeps the
     * last line seen, so returns and throws mark it even if it was already marked.
     */
    private int _lastVisitedLine = -1;
    private final int _localVariableNum;
    private int _lastVisitedLineMem = -1;
    private final int _numberOfParameters;

    /**
     * Constructor.
     * 
     * @param api
     * @param mv
     * @param temporaryMethodData
     * @param localVariableNum
     * @param numberOfParameters
     */
    MethodInstrumentator( int api, MethodVisitor mv, TemporaryMethodData temporaryMethodData,
            int localVariableNum, int numberOfParameters ) {
        super( api, mv );
        this._data = temporaryMethodData;
        this._localVariableNum = localVariableNum;
        this._numberOfParameters = numberOfParameters;
    }

    @Override
    public void visitInsn( int opcode ) {
        switch( opcode ) {
        case Opcodes.IRETURN:
        case Opcodes.LRETURN:
        case Opcodes.FRETURN:
        case Opcodes.DRETURN:
        case Opcodes.ARETURN:
        case Opcodes.RETURN:
        case Opcodes.ATHROW:
            // Marking just before the method leaves makes a line that ends in return or throw
            // count even though no jump or label follows it.
            addCall( _lastVisitedLineMem );
            break;
        default:
            break;
        }
        super.visitInsn( opcode );
    }

    @Override
    public void visitJumpInsn( int opcode, Label label ) {
        addCall( _lastVisitedLine );
        super.visitJumpInsn( opcode, label );
    }

    @Override
    public void visitLabel( final Label label ) {
        // The pending line is marked ahead of the label only when the collected method data calls
        // for it.
        if( _data.wasAnyLineExecuted( label, _lastVisitedLine ) ) {
            addCall( _lastVisitedLine );
        }
        super.visitLabel( label );
    }

    @Override
    public void visitLookupSwitchInsn( Label label, int[] keys, Label[] labels ) {
        addCall( _lastVisitedLine );
        super.visitLookupSwitchInsn( label, keys, labels );
    }

    @Override
    public void visitTableSwitchInsn( int min, int max, Label label, Label... labels ) {
        addCall( _lastVisitedLine );
        super.visitTableSwitchInsn( min, max, label, labels );
    }

    @Override
    public void visitLineNumber( int line, Label start ) {
        _lastVisitedLine = line;
        _lastVisitedLineMem = line;
        super.visitLineNumber( line, start );
    }

    @Override
    public void visitFrame( int type, int nLocal, Object[] local, int nStack, Object[] stack ) {
        // when local variable is created, we have to extend frame where this
        // variable is stored before first use
        super.visitFrame( type, nLocal + 1, extendLocals( local ), nStack, stack );
    }

    /**
     * Extend local variables from local array.<br>
     * 
     * @param locals
     *            locals from which the extension will be made
     * @return locals, extended locals that were made from the locals passed in argument
     */
    private Object[] extendLocals( Object[] locals ) {

        // With no locals in the frame, the coverage array is the only local.
        if( locals == null || locals.length == 0 ) {
            return new Object[] { "[Z" }; //$NON-NLS-1$
        }

        // The boolean[] entry goes right after the parameters, matching the slot MethodProcessor
        // reserves. Frame entries count a long or double once, which is why the parameter count is
        // used here and not the slot index. For a static (I)V method with one extra local,
        // [INTEGER, x] becomes [INTEGER, "[Z", x].
        Object[] extendedLocals = new Object[locals.length + 1];

        if( _numberOfParameters > 0 ) {
            System.arraycopy( locals, 0, extendedLocals, 0, _numberOfParameters );
        }

        extendedLocals[_numberOfParameters] = "[Z"; //$NON-NLS-1$

        if( locals.length > _numberOfParameters ) {
            System.arraycopy( locals, _numberOfParameters, extendedLocals, _numberOfParameters + 1,
                    locals.length - _numberOfParameters );
        }

        return extendedLocals;
    }

    /**
     * Add line execution call.
     * 
     * @param lineNumber
     *            line number that will be marked as executed.
     */
    private void addCall( int lineNumber ) {

        // A line of 0 or below, including the -1 reset value, means nothing is pending, so no code
        // is emitted.
        if( lineNumber <= 0 ) {
            return;
        }

        this.visitVarInsn( Opcodes.ALOAD, _localVariableNum );
        // Line numbers start at 1 and indexes at 0, so line 12 sets index 11, and the array needs
        // at least as many entries as the highest line.
        AsmUtil.push( this, lineNumber - 1 );
        super.visitInsn( Opcodes.ICONST_1 );
        super.visitInsn( Opcodes.BASTORE );

        // line is marked, so it does not need to be marked again
        _lastVisitedLine = -1;
    }
}
