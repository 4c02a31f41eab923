/*
 * Adds one public static synthetic field, with a configured name and descriptor, to a class and
 * returns the rewritten bytes. The bytes are parsed into an ASM ClassNode tree and the field is
 * appended. InstrumentatorHelper then produces the new bytecode from the reader and the tree, and
 * the result is checked with CheckClassAdapter. The class id is not used, and init and finish hold
 * no state.
 */
package shaded.com.parasoft.instrumentation.core.main;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import shaded.com.parasoft.instrumentation.core.api.IInstrumentator;
import shaded.com.parasoft.instrumentation.core.api.InstrumentationConfiguration;
import shaded.com.parasoft.instrumentation.core.util.InstrumentatorHelper;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;
import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.Opcodes;
import shaded.org.objectweb.asm.tree.ClassNode;
import shaded.org.objectweb.asm.tree.FieldNode;

/**
 * Adds a handler field to processed classes.
 * 
 */
public class HandlerInstrumentator implements IInstrumentator {

  private final InstrumentationConfiguration _configuration;
  
  private final String _fieldName;
  
  private String _fieldDesc;


  private HandlerInstrumentator(InstrumentationConfiguration configuration, String fieldName, String fieldDesc) {
    _configuration = configuration;
    _fieldName = fieldName;
    _fieldDesc = fieldDesc;
  }

  public static HandlerInstrumentator newInstance(
      @Nonnull InstrumentationConfiguration configuration, @Nonnull String fieldName) {
    // The default descriptor is java.lang.Object.
    return newInstance(configuration, fieldName, "Ljava/lang/Object;");
  }

  public static HandlerInstrumentator newInstance(
      @Nonnull InstrumentationConfiguration configuration, @Nonnull String fieldName, @Nonnull String fieldDesc) {
    return new HandlerInstrumentator(configuration, fieldName, fieldDesc);
  }

  public void finish() {
  }

  public boolean init() {
    return true;
  }

  public byte[] processClass(@Nonnull byte[] abClazz, @Nonnull File file) {
    return processClass(abClazz, DataHandler.getFileHashCode(file));
  }

  public byte[] processClass(@Nonnull byte[] abClazz, int classId) {
    return instrument(abClazz);
  }

  public InstrumentationConfiguration getConfiguration() {
    return _configuration;
  }

  @Nullable
  private byte[] instrument(@Nonnull byte[] originalBytecode) {
    byte[] instrumentedClazz = originalBytecode;

    // Only the verification step is inside the try; a failure while parsing or rewriting the class
    // reaches the caller.
    byte[] temporaryCode = process(instrumentedClazz);
    try {
      RuntimeLogger.debug("Jtest: > verification begin..."); //$NON-NLS-1$
      DataHandler.verifyBytecode(temporaryCode);
      // If verification throws, the message and stack trace go to standard output and the original
      // bytes are returned unchanged.
      instrumentedClazz = temporaryCode;
    } catch (Throwable t) {
      System.out.println("Jtest: > HandlerInstrumentator failed!"); //$NON-NLS-1$
      System.out.println("Jtest: > " + t.getMessage()); //$NON-NLS-1$
      t.printStackTrace(System.out);
    }
    return instrumentedClazz;
  }

  private byte[] process(byte[] abOriginalBytecode) {
    ClassReader cr = new ClassReader(abOriginalBytecode);
    ClassNode classNode = new ClassNode();

    cr.accept(classNode, 0);

    // add public static synthetic handler field
    FieldNode fieldNode = new FieldNode(Opcodes.ACC_SYNTHETIC | Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC, _fieldName,
    		_fieldDesc, null, null);
    // The field is given no initial value, so it gets no ConstantValue attribute and starts at its
    // type's default.
    classNode.fields.add(fieldNode);

    return InstrumentatorHelper.produceBytecode(cr, classNode);
  }

}
