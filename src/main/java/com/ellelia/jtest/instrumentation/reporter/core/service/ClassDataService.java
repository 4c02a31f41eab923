package com.ellelia.jtest.instrumentation.reporter.core.service;

import com.ellelia.jtest.instrumentation.core.api.IClassDataService;
import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.internal.api.ICollector;
import com.ellelia.jtest.instrumentation.core.io.ManipulationUtil;
import com.ellelia.jtest.instrumentation.core.processors.collector.StaticDataScannerFactory;
import com.ellelia.jtest.instrumentation.data.api.IClassData;

import java.io.File;

import org.objectweb.asm.ClassReader;

/**
 * Service which can extract a {@link IClassData} from a
 * given class file.
 */
public class ClassDataService implements IClassDataService {

  /**
   * Read class data from byte code.
   * 
   * @param file to read data from
   * @param useJacoco whether a JaCoCo based scanner should be used
   * @return the read data
   * @throws InvalidFileException is thrown if the class file could not be parsed
   */
  public IClassData getClassData(File file, boolean useJacoco) throws InvalidFileException {
    // A new scanner is created on every call, so no collector state is shared between files.
    ICollector staticDataScanner = StaticDataScannerFactory.createStaticDataScanner(useJacoco);
    return getClassData(file, staticDataScanner);
  }
  
  /**
   * An IllegalArgumentException raised while hashing or scanning is rethrown as
   * InvalidFileException. Other runtime exceptions pass through unchanged.
   */
  public IClassData getClassData(File file, ICollector staticDataScanner) throws InvalidFileException {
    try {
      //read raw bytecode from file
      byte[] bytecode = ManipulationUtil.readBytecode(file);
      if (bytecode != null) {
        //parse byte code to IClassData
        int classId = getClassNameHash(bytecode);
        ICollectedInfo info = staticDataScanner.collectDataFor(bytecode, classId);
        return info.getData();
      } else {
        //could not read byte code
        throw new InvalidFileException("Read class data failed for:" + file.toURI());
      }
    } catch (IllegalArgumentException e) {
      throw new InvalidFileException("Read class data failed for:" + file.toURI());
    }
  }

  protected int getClassNameHash(byte[] bytecode) {
    ClassReader cr = new ClassReader(bytecode);
    String sClassName = cr.getClassName();
    return sClassName.hashCode();
  }
}
