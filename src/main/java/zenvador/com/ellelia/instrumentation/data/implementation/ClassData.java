/*
 * Builds the serializable record of one instrumented class from its raw attributes, method data
 * and inner class names. Construction turns the access flags into a BytecodeAttributes set via
 * FlagsUtil and derives the class id by rehashing the raw id with the highest executable line
 * across all methods, so the stored id depends on the methods passed in. Every field but the id is
 * fixed afterwards; setClassId can overwrite the id, and equals and hashCode both cover it
 * together with all other fields.
 */
package zenvador.com.parasoft.instrumentation.data.implementation;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import zenvador.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import zenvador.com.parasoft.instrumentation.data.api.IClassAttributes;
import zenvador.com.parasoft.instrumentation.data.api.IClassData;
import zenvador.com.parasoft.instrumentation.data.api.IMethodData;
import zenvador.com.parasoft.instrumentation.data.util.FlagsUtil;
import zenvador.com.parasoft.instrumentation.util.Helper;

public class ClassData implements IClassData, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The method and inner class lists are stored as passed, not copied, so later changes made by
     * the caller show through.
     */
    private final List<IMethodData> _methods;
    private final Set<BytecodeAttributes> _bytecodeAttributes;
    private final List<String> _innerClasses;
    private final String _sClassName;

    /**
     * Not final, so that setClassId can replace the derived id.
     */
    private long _classId;

    private final String _sEnclosingMethod;
    private final String _sSourceFile;

    /**
     * Leaves every reference field null and the id at -1.
     */
    @Deprecated
    private ClassData()
    {
        _methods = null;
        _bytecodeAttributes = null;
        _innerClasses = null;
        _sClassName = null;
        _classId = -1;
        _sEnclosingMethod = null;
        _sSourceFile = null;
    }

    ClassData( IClassAttributes classAttributes, List<IMethodData> methods, List<String> innerClasses ){
        this._methods = methods;
        this._innerClasses = innerClasses;

        this._bytecodeAttributes = FlagsUtil.getAttributes(classAttributes.getAccessFlags());
        // The method list must be non-null, since findMaxLine iterates it; the int result is
        // widened into the long field.
        this._classId = rehashClassId(classAttributes.getClassId(), findMaxLine(methods));

        this._sClassName = classAttributes.getClassName();
        this._sEnclosingMethod = classAttributes.getEnclosingMethod();
        this._sSourceFile = classAttributes.getSourceFile();
    }

    /**
     * Multiplies classNameHash by a large constant and adds maxLineNumber to it to reduce collisions.
     */
    public static int rehashClassId( int classNameHash, int maxLineNumber )
    {
        // Plain int arithmetic that wraps on overflow: (1, 10) gives 1487228159, while (2, 0)
        // gives 2974456298, which wraps to -1320510998.
        return 1487228149 * classNameHash + maxLineNumber;
    }

    /**
     * Returns 0 when there are no methods or no executable lines; it runs only during
     * construction, so lines added to a method later do not change an id already computed.
     */
    private static int findMaxLine(final List<IMethodData> methods ){
        int max = 0;
        for (IMethodData method : methods) {
            for( Integer executableLine: method.getExecutableLines() )
            {
                max = Math.max(executableLine, max);
            }
        }
        return max;
    }

    public Set<BytecodeAttributes> getBytecodeAttributes()
    {
        return this._bytecodeAttributes;
    }

    public long getClassId()
    {
        return this._classId;
    }

    public String getClassName()
    {
        return this._sClassName;
    }

    public String getEnclosingMethod()
    {
        return this._sEnclosingMethod;
    }

    public List<String> getInnerClasses()
    {
        return _innerClasses;
    }

    public List<IMethodData> getMethods()
    {
        return _methods;
    }

    public String getSourceFileName()
    {
        return _sSourceFile;
    }

    /**
     * Changing the id also changes the results of equals and hashCode, so do not call this on an
     * instance held in a hash-based collection.
     */
    public void setClassId( long classId )
    {
        this._classId = classId;
    }

    @Override
    public String toString()
    {
        // Lists the class name only when it is set, then each inner class on its own line, or "No
        // inner classes" when the list is empty.
        StringBuilder builder = new StringBuilder();

        if (_sClassName != null) {
            builder.append("Class name : " + _sClassName).append(Helper.LINE_SEPARATOR);
        }

        List<String> innerClasses = getInnerClasses();
        if (innerClasses.size() != 0) {
            builder.append("Inner Classes: ").append(Helper.LINE_SEPARATOR);

            for (String innerClass : innerClasses) {
                builder.append(innerClass).append(Helper.LINE_SEPARATOR);
            }

        } else {
            builder.append("No inner classes").append(Helper.LINE_SEPARATOR);
        }
        return builder.toString();
    }

    @Override
    public boolean equals( Object o )
    {
        if (this == o) return true;
        // Requires exactly the same runtime class, so a subclass instance never equals a
        // ClassData.
        if (o == null || getClass() != o.getClass()) return false;

        ClassData classData = (ClassData)o;

        if (_classId != classData._classId) return false;
        if (_methods != null ? !_methods.equals(classData._methods) : classData._methods != null) return false;
        if (_bytecodeAttributes != null ? !_bytecodeAttributes.equals(classData._bytecodeAttributes) : classData._bytecodeAttributes != null)
            return false;
        if (_innerClasses != null ? !_innerClasses.equals(classData._innerClasses) : classData._innerClasses != null)
            return false;
        if (_sClassName != null ? !_sClassName.equals(classData._sClassName) : classData._sClassName != null)
            return false;
        if (_sEnclosingMethod != null ? !_sEnclosingMethod.equals(classData._sEnclosingMethod) :
                classData._sEnclosingMethod != null)
            return false;
        return _sSourceFile != null ? _sSourceFile.equals(classData._sSourceFile) : classData._sSourceFile == null;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(_methods, _bytecodeAttributes, _innerClasses, _sClassName, _classId, _sEnclosingMethod,
                _sSourceFile);
    }

}
