package com.ellelia.jtest.execution.unittests.xmls.definitions;

/**
 * Represents testcase details.
 * It may be parameters of a failed testcase or parameters of a parametrized testcase. 
 */
public class Details
{

    /**
     * All three values are set once and never checked, so any of them may be null. toString then
     * prints "null" for that field.
     */
    private final String _sValue;
    private final String _sMessage;
    private final String _sType;

    /**
     * Detail constructor.
     * 
     * @param sValue
     * Parameter value.
     * @param sMessage
     * Parameter message (short description)
     * @param sType
     * Parameter type.
     */
    public Details(String sValue, String sMessage, String sType)
    {
        this._sValue = sValue;
        this._sMessage = sMessage;
        this._sType = sType;
    }

    /**
     * Returns value of the parameter.
     * 
     * @return parameter value.
     */
    public String getValue()
    {
        return _sValue;
    }

    /**
     * Returns short description of the parameter. In example "myFloatParam;type;description".
     * 
     * @return short description of the parameter.
     */
    public String getMessage()
    {
        return _sMessage;
    }

    /**
     * Returns parameter type.
     * 
     * @return parameter type.
     */
    public String getType()
    {
        return _sType;
    }

    @Override
    public String toString()
    {
        return "Details [_sValue=" + _sValue + ", _sMessage=" + _sMessage + ", _sType=" + _sType + ']';
    }

}
