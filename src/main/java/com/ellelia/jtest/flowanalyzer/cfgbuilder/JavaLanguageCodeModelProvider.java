/*
 * Gives flow analysis a model archive and a thrown-types provider for Java. The archive is a zip
 * file with the name passed to the constructor, found in the directory named by a system property.
 * The thrown-types provider is a buffered wrapper created anew on each call.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder;

import com.ellelia.xtest.flowanalysis.analyser.BufferedThrownTypesProvider;
import com.ellelia.xtest.flowanalysis.analyser.IThrownTypesProvider;
import com.ellelia.xtest.flowanalysis.checker.IFALanguageModelProvider;
import com.ellelia.xtest.flowanalysis.models.ThrownTypesProvider;
import com.ellelia.xtest.repository.api.IArchivist;
import com.ellelia.xtest.repository.impl.ClassResolutionPolicy;
import com.ellelia.xtest.repository.impl.ZipArchivist;

import java.io.File;

public class JavaLanguageCodeModelProvider implements IFALanguageModelProvider {

  private String _sJavaModelsRepositoryFile;

  public JavaLanguageCodeModelProvider( String sJavaModelsRepositoryFile ) {
    _sJavaModelsRepositoryFile = sJavaModelsRepositoryFile;
  }

  @Override
  public IArchivist getCfgModels() {
    // The property is read on each call, so it can be set after construction. When it is unset,
    // null is returned and no archive is supplied.
    final String S_FLOWANALYZER_MODELS_JAR_DIR = System.getProperty( "jtest.flowanalyzer.models.jar.dir" );
    if( S_FLOWANALYZER_MODELS_JAR_DIR != null ) {
      File archive = new File( S_FLOWANALYZER_MODELS_JAR_DIR, _sJavaModelsRepositoryFile );
      // A new archivist is built on every call, and the file's existence is not checked here.
      return new ZipArchivist( archive, new ClassResolutionPolicy( getClass() ) );
    }
    return null;
  }

  @Override
  public IThrownTypesProvider getThrownTypesProvider() {
    return new BufferedThrownTypesProvider( new ThrownTypesProvider() );
  }
}
