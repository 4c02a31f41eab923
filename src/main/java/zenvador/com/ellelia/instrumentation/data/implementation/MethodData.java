/*
 * Per-method record of name, descriptor, bytecode attributes, constructor line and executable line
 * numbers. The lines are kept in a set that stays mutable through addExecutableLine and through
 * the live set that getExecutableLines returns.
 */
package zenvador.com.parasoft.instrumentation.data.implementation;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zenvador.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import zenvador.com.parasoft.instrumentation.data.api.IMethodData;

public class MethodData implements IMethodData, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A set, so duplicate line numbers collapse and input order is lost: lines [5, 5, 7] become
     * {5, 7}.
     */
    private final Set<Integer> _executableLines = new HashSet<>();
    private final int _constructorLine;
    private final String _sMethodName;
    private final String _sMethodDescriptor;
    private Set<BytecodeAttributes> _methodAttributes;

    @Deprecated
    private MethodData()
    {
        // Any value other than -1 counts as a constructor, so isConstructor is true for an
        // instance built here.
        _constructorLine = -10;
        _sMethodName = null;
        _sMethodDescriptor = null;
        _methodAttributes = null;
    }

    MethodData( String sMethodName, String sMethoDescriptor, List<Integer> lines, Set<BytecodeAttributes> attributes, int constructorLine ){
        // Copies the given lines into the set; a null list throws NullPointerException.
        this._executableLines.addAll(lines);
        this._constructorLine = constructorLine;
        this._sMethodName = sMethodName;
        this._sMethodDescriptor = sMethoDescriptor;
        this._methodAttributes = attributes;
    }

    @Override
    public Set<BytecodeAttributes> getAttributes() {
        return this._methodAttributes;
    }

    public int getConstructorLine() {
        return _constructorLine;
    }

    public void addExecutableLine(int line) {
        _executableLines.add(line);
    }

    @Override
    public String getDescriptor() {
        return _sMethodDescriptor;
    }

    public Set<Integer> getExecutableLines() {
        return _executableLines;
    }

    @Override
    public String getName() {
        return _sMethodName;
    }

    @Override
    public boolean isConstructor() {
        // Only -1 means not a constructor: a constructor line of 12 gives true, and -1 gives
        // false.
        return _constructorLine != -1;
    }

}
