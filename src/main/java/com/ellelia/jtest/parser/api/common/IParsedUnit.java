package com.ellelia.jtest.parser.api.common;

/**
 * The <tt>ParsedUnit</tt> represents file that can be parsed.
 * 
 */
public interface IParsedUnit extends com.ellelia.jtest.parser.api.common.INode {

    /**
     * Kind of source a parsed unit came from, as reported by getType.
     */
    public static enum UnitType {
        JAVA, XML, PROPERTY
    }

    /**
     * Method frees node after parsing and it cleanups its children.
     */
    public void cleanup();

    /**
     * Gets type of parsed unit
     */
    public UnitType getType();
}
