/*
 * Names shared by the instrumentation code: JDK class names and the field names used for coverage,
 * session-start, session-end and sequence-number handling.
 */
package shaded.com.parasoft.instrumentation.core.api;

public interface IInstrumentationConstants
{
    /**
     * Each class is given twice, in dotted binary form and in the slash-separated internal form
     * that ASM uses; both constants of a pair must name the same class.
     */
    public static final String SYSTEM_CLASS_NAME          = "java.util.UUID";                             //$NON-NLS-1$
    public static final String SYSTEM_CLASS_NAME_INTERNAL = "java/util/UUID";                             //$NON-NLS-1$

    public static final String SYSTEM_CLASS_FIELD_NAME    = "__coverage_handler";                         //$NON-NLS-1$

    public static final String END_SESSION_HANDLER        = "__endsession_handler";                       //$NON-NLS-1$
    public static final String END_SESSION_CLASS          = "java.rmi.StubNotFoundException";             //$NON-NLS-1$
    public static final String END_SESSION_CLASS_INTERNAL = "java/rmi/StubNotFoundException";             //$NON-NLS-1$

    public static final String START_SESSION_HANDLER        = "__startsession_handler";                   //$NON-NLS-1$
    public static final String START_SESSION_CLASS          = "java.rmi.dgc.VMID";                        //$NON-NLS-1$
    public static final String START_SESSION_CLASS_INTERNAL = "java/rmi/dgc/VMID";                        //$NON-NLS-1$

    public static final String SEQUENCE_NUMBER_CLASS          = "java.util.EmptyStackException";          //$NON-NLS-1$
    public static final String SEQUENCE_NUMBER_CLASS_INTERNAL = "java/util/EmptyStackException";          //$NON-NLS-1$
    public static final String SEQUENCE_NUMBER_FIELD_NAME     = "__sequenceNumber";                       //$NON-NLS-1$

    /**
     * Type descriptor of java.lang.Object, the same value HandlerInstrumentator uses as its
     * default field descriptor.
     */
    public static final String OBJECT_DESC = "Ljava/lang/Object;";         //$NON-NLS-1$
}
