package shaded.com.parasoft.instrumentation.core.main;

import java.io.File;

import shaded.com.parasoft.instrumentation.data.api.IWriter;
import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.ClassWriter;
import shaded.org.objectweb.asm.util.CheckClassAdapter;

/**
 * High level data and execution management
 * 
 */
public class DataHandler {

  /**
   * Finishes the given writer if present
   * 
   * @param writer
   *          example: IWriter for instrumentation data saving.
   */
  static void finish(IWriter writer) {
    // A null writer is ignored.
    if (writer != null) {
      writer.finish();
    }
  }

  /*
   * return hashcode of the file's absolute path
   */
  static int getFileHashCode(File file) {
    // String.hashCode of the absolute path. A relative file resolves against the working
    // directory, so the same relative name run from two directories gives two ids.
    return file.getAbsolutePath().hashCode();
  }

  /**
   * Verifies instrumented bytecode by ASM CheckClassAdapter
   * 
   * @param abClazz
   * @return true on success, exception on error
   */
  public static boolean verifyBytecode(byte[] abClazz) {
    // Never returns false: invalid bytecode shows up as an exception. ClassWriter(0) computes no
    // frames or max values, so only what the bytes already hold is checked.
    ClassReader reader = new ClassReader(abClazz);
    reader.accept(new CheckClassAdapter(new ClassWriter(0)), 0);
    return true;
  }

}
