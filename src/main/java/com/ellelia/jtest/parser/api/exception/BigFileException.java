package com.ellelia.jtest.parser.api.exception;

/**
 * The <tt>BigFileException</tt> exception thrown to indicate that file was to big to be parsed.
 * 
 */
public class BigFileException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * <p>
     * Creates an exception with message prepared for given parameters.
     * </p>
     * 
     * @param file_name string with name of parsed file for additional information
     * @param total_lines number of file lines
     * @param max_lines max file lines limit for configuration
     */
    public BigFileException(String file_name, int total_lines, int max_lines) {
        // The message names the file and both counts, for example 5000 lines against a limit of
        // 3000. This constructor does not compare the two values; the caller decides when the
        // limit is exceeded.
        super(file_name
            + " is too big to test. It has "
            + total_lines
            + " lines of code. This configuration is limited to testing files with less than "
            + max_lines
            + " lines of code.");
    }
}
