package com.ellelia.jtest.instrumentation.core.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import com.ellelia.jtest.instrumentation.core.processors.common.ModifiedClassWriter;
import com.ellelia.jtest.instrumentation.util.Helper;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.util.Printer;
import org.objectweb.asm.util.Textifier;
import org.objectweb.asm.util.TraceClassVisitor;
import org.objectweb.asm.util.TraceMethodVisitor;

/**
 * Holds common util methods
 */
public class InstrumentatorHelper {

  private InstrumentatorHelper() {
  }

  /**
   * Writes the class node to bytecode using a {@link ModifiedClassWriter}, computing frames or
   * only max stack and locals depending on the class version.
   */
  public static byte[] produceBytecode(ClassReader cr, ClassNode classNode) {
    ClassWriter cw;
    boolean computeFrames = ClassWriterUtils.shouldComputeFrames(classNode.version);
    // COMPUTE_FRAMES also recomputes max stack and locals.
    if (computeFrames) {
      cw = ModifiedClassWriter.defaultWriter(cr, ClassWriter.COMPUTE_FRAMES);
    } else {
      cw = ModifiedClassWriter.defaultWriter(cr, ClassWriter.COMPUTE_MAXS);
    }
    classNode.accept(cw);
    return cw.toByteArray();
  }

  /**
   * Utility method that prints bytecodes of all the methods and the fields to standard output
   */
  @SuppressWarnings("unchecked")
  public static void printBytecode(byte[] aByteCode) {
    printBytecode(aByteCode, System.out);
  }

  /**
   * Utility method that saves bytecodes of all the methods into a file
   */
  public static void printBytecode(byte[] bytecode, String fileName) {
    PrintStream ps = null;
    try {
      File file = new File(fileName);
      File parentFile = file.getParentFile();
      if (parentFile != null) {
        parentFile.mkdirs();
      }
      ps = new PrintStream(file);
      printBytecode(bytecode, ps);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      Helper.close(ps);
    }
  }

  /**
   * Utility method that saves bytecodes of all the methods
   */
  @SuppressWarnings("unchecked")
  public static void printBytecode(byte[] aByteCode, PrintStream ps) {
    ClassReader reader = new ClassReader(aByteCode);
    ClassNode classNode = new ClassNode();
    reader.accept(classNode, 0);

    List<MethodNode> methods = classNode.methods;

    // Prints each method name, followed by its instructions one at a time.
    for (MethodNode method : methods) {
      InsnList inList = method.instructions;

      ps.println(method.name);

      for (int i = 0; i < inList.size(); i++) {
        ps.print(insnToString(inList.get(i)));
      }
    }

    List<FieldNode> fields = classNode.fields;
    for (FieldNode field : fields) {
      // Signature and value print as "null" when absent.
      ps.println(field.name + " " + field.desc + " " + field.signature + " " + field.value);
    }
  }

  /**
   * The dump path comes from the _extra_debug_dir_ system property. A className containing slashes
   * produces nested package directories, which mkdirs creates.
   */
  public static void printInstrumentedCode(byte[] transformedClass, String className) {
    printPrettyCode(transformedClass, className, "instrumented_classes"); //$NON-NLS-1$
  }

  /**
   * Dumps the class as text to _extra_debug_dir_/dirName/className.asm.
   */
  public static void printPrettyCode(byte[] transformedClass, String className, String dirName) {
    PrintWriter writer = null;
    try {
      final String tmpDir = System.getProperty("_extra_debug_dir_"); //$NON-NLS-1$
      final File file = new File(tmpDir + "/" + dirName + "/" + className + ".asm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      final File parentDir = file.getParentFile();
      parentDir.mkdirs();
      writer = new PrintWriter(file);

      ClassVisitor traceClassVisitor = new TraceClassVisitor(writer);
      ClassReader cr = new ClassReader(transformedClass);

      cr.accept(traceClassVisitor, 0);
      RuntimeLogger.debug("Instrumented class dumped to:" + file.getAbsolutePath()); //$NON-NLS-1$
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      Helper.close(writer);
    }
  }

  // helper method to print the text representation of an opcode..
  // we create the printer once then re-use it. 
  private static String insnToString(AbstractInsnNode insn) {
    insn.accept(traceMV);
    StringWriter sw = new StringWriter();
    printer.print(new PrintWriter(sw));
    // The Textifier keeps accumulating text. Clearing it keeps the next call from printing this
    // instruction again.
    printer.getText().clear();
    return sw.toString();
  }

  private static Printer printer = new Textifier();
  private static TraceMethodVisitor traceMV = new TraceMethodVisitor(printer);

}
