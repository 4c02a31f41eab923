/*
 * Builds static class statistics for a set of testable inputs, keyed by class id. Compiled class
 * inputs are scanned directly; for Java source inputs the class file is located through the
 * project's classpath resolver, and every class file beside it that belongs to the same top-level
 * class is scanned too. Each scan goes through readClassStats, which hashes the class name from
 * the bytecode, asks the collector for its data and stores a ClassStatsBuilder unless the class is
 * an old interface.
 */
package com.ellelia.jtest.instrumentation.reporter.core.util;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.internal.api.ICollector;
import com.ellelia.jtest.instrumentation.core.io.ManipulationUtil;
import com.ellelia.jtest.instrumentation.reporter.core.implementation.ClassStatsBuilder;
import com.ellelia.xtest.common.api.ITestableInput;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;

public class StaticDataCreator implements IJtestLogger {
  
  private static final String _CLASS_EXTENSION = ".class";

  public Map<Long, ClassStatsBuilder> createStaticData(Collection<ITestableInput> inputs, ICollector scanner) {
    Map<Long, ClassStatsBuilder> result = new HashMap<Long, ClassStatsBuilder>();
    for(ITestableInput input : inputs) {
      if(input instanceof IClassFile) {
        IClassFile classFile = (IClassFile)input;
        readClassStats (scanner, classFile.getFileLocation(), classFile, result);
      } else if ( input instanceof IJavaFile ) {
        IJavaFile javaInput = (IJavaFile)input;
        File classFile = javaInput.getProject().getClasspathResolver().findClassFile( javaInput );
        if( classFile == null || !classFile.exists() ) {
          error( "Unable access class file of: " + javaInput.getQualifiedName() );
          // A source input without a resolvable class file is logged and skipped; the remaining
          // inputs are still processed.
          continue;
        }
        File[] classDirFiles = getFilesInClassDir( classFile );
        // Try scan every file in dir looking for matching
        for( File file : classDirFiles ) {
          if( file.isFile() && file.getName().endsWith( _CLASS_EXTENSION ) ) {
            // Return the class name without class extension
            String sCurrentClassNameWithoutExtension = 
                file.getName().substring( 0, file.getName().length() - _CLASS_EXTENSION.length() );
            // Strips everything from the last dot of the resolved class file's name, so Foo.class
            // gives Foo.
            String sInputFileClassWithoutExtension = classFile.getName().substring( 0, classFile.getName().lastIndexOf( "." ) );
            if (isMatched( sCurrentClassNameWithoutExtension, sInputFileClassWithoutExtension )){
              readClassStats ( scanner, file, javaInput, result );
            }
          }
        }
      }
    }
    return result;
  }

  private void readClassStats( ICollector scanner, File file, IFile javaInput,
      Map<Long, ClassStatsBuilder> result ) {
    byte[] bytecode = readByteCode(file);
    ICollectedInfo info = scanner.collectDataFor( bytecode, getClassNameHash(bytecode) );
    // Interfaces with class version below 52 are skipped
    if( info.isInterface() && info.getClassVersion()<Opcodes.V1_8 ) {
      return;
    }
    // The builder keeps the project name and the originating input, which for nested classes is
    // the Java source input, not the nested class file.
    ClassStatsBuilder classStatsBuilder = new ClassStatsBuilder(info.getData(),
        javaInput.getProjectName(), javaInput );
    // A later scan with the same class id replaces the earlier entry.
    result.put( classStatsBuilder.getClassId(), classStatsBuilder );
  }

  private boolean isMatched( String classFileInClassDir, String testableInputClass ) {
    // Matches the class itself and its nested or anonymous classes: for Foo, the names Foo,
    // Foo$Inner and Foo$1 match, while FooBar does not.
    if (classFileInClassDir.equals( testableInputClass ) || classFileInClassDir.startsWith( testableInputClass + "$" ) ) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Hashes the internal name read from the bytecode, such as com/x/Foo with slashes, and this
   * value is passed to the collector as the class id.
   */
  protected int getClassNameHash(byte[] bytecode) {
    ClassReader cr = new ClassReader(bytecode);
    return cr.getClassName().hashCode();
  }
  
  protected File[] getFilesInClassDir ( File classFile ){
    // The directory is the absolute path cut before the last occurrence of the file name.
    String sAbsolutePath = classFile.getAbsolutePath();
    // Taking the prefix up to the last occurrence of the file name leaves the directory path with
    // its trailing separator.
    return new File(sAbsolutePath.substring( 0, sAbsolutePath.lastIndexOf( classFile.getName() ) )).listFiles();
  }
  
  protected byte[] readByteCode( File classFile ) {
    return ManipulationUtil.readBytecode( classFile );
  }
}
