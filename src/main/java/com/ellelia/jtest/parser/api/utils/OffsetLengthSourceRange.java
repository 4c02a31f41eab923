package com.ellelia.jtest.parser.api.utils;

/**
 * This allows to create a ModelSourceRange with some
 * offset and length instead of a range of line's
 */
public class OffsetLengthSourceRange extends AbstractModelSourceRange {

    public OffsetLengthSourceRange(int offset, int length, LineInfo.FileInfo file) {
        super(offset, length, file);
    }
               
    /**
     * Returning 1 makes LineInfo.getStartLine derive the line from the offset instead of the
     * stored start line.
     */
    @Override
        public int getPreferedMethod () { return 1; }
}
