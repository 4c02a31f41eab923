package com.ellelia.jtest.parser.api.common;

import com.ellelia.jtest.context.api.IFile;

/**
 * Base interface that contains simple methods to handle start/end position of the node.
 */

public interface INode {
    /**
     * Getter of last column of this node in file.
     */
    public int getEndColumn();
    
    /**
     * Getter of last line of this node in file.
     */
    public int getEndLine();
    
    /**
     * Getter of last position of this node in file.
     */
    public int getEndPosition();
    
    /**
     * Getter of the last real column of this node in file.
     * The real means the markup of the file will be consider
     */
    public int getEndRealColumn();

    
    /**
     * Getter of the length of the node.
     */
    public int getLength();

    /**
     * Returns the start column of this node in the file.
     */
    public int getStartColumn();

    /**
     * Returns the start line of this node in the file
     */
    public int getStartLine();

    /**
     * Returns the start position of this node in the file
     */
    public int getStartPosition();

    /**
     * Returns the start column of this node in the file.
     * The real means the markup of the file will be consider
     */
    public int getStartRealColumn();
    
    /**
     * Returns the type of this node.
     */
    public int getNodeType();
    
    /**
     * Provides the file resource for this node.
     */
    public IFile getResource();
}
