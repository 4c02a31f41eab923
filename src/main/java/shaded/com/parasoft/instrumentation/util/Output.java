package shaded.com.parasoft.instrumentation.util;

import java.io.PrintStream;

/**
 * Standard system output is noisy, let's make things better.
 */
public class Output {

    private static final String _JTEST = "Jtest";
    private static final String _SPACE = " ";
    /**
     * Captured at class initialization, so a later System.setOut does not redirect this output.
     */
    private static final PrintStream _OUT = System.out;

    /**
     * Flavor to provide message.
     * 
     * @param sType
     *            to print
     * @param sMessage
     *            to display
     */
    public static void message(final String sType, final String sMessage) {
        // Type "INFO" and message "done" print "[Jtest] INFO : done".
        print(new StringBuffer(decorate(_JTEST)).append(_SPACE).append(sType).append(" : ").append(sMessage).toString());
    }

    /**
     * Flavor to provide message.
     * 
     * @param sMessage
     *            to display
     */
    public static void message(final String sMessage) {
        print(new StringBuffer(decorate(_JTEST)).append(_SPACE).append(sMessage).toString());
    }

    private static String decorate(final String message) {
        return new StringBuffer(IStringConstants.BRACE_LEFT).append(message).append(IStringConstants.BRACE_RIGHT)
                .toString();
    }

    /**
     * Writes specified text to the standard output stream of underlying system.
     * 
     * @param toPrint
     *            the text to print
     */
    private static void print(final String toPrint) {
        _OUT.println(toPrint);
    }
}
