/*
 * Represents a compiled class file as a tree node whose class data is loaded lazily from a service
 * on the first symbol-related call. Loading sets the symbol id and builds a class helper. It also
 * replaces the namespace derived from the directory with the package taken from the class name.
 * The matching source file is looked up through the project and cached once found. Equality and
 * hashing depend only on the file's location.
 */
package com.ellelia.jtest.context.implementations;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.components.uicli.binary.ClassHelper;
import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.instrumentation.core.api.IClassDataService;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

public class ClassFile
  extends AbstractFile
  implements IClassFile, IJtestLogger
{

  private String _symbolId = null;
  private Optional<ITestableInput> _sourceFile = Optional.empty(); 
  private IClassData _classData; 
  private ClassHelper _classHelper; 

  public ClassFile( ITree contextTree,
                    IJtestProject contextProject,
                    IJtestResource parent,
                    File underlyingResource )
  {
    // The no-op callback keeps class files out of the project's source files, and the binary path
    // function replaces the default relative path.
    super( contextTree, contextProject, parent, underlyingResource, (project, file) -> {}, ClassFile::getProjectRelativePathForBinary );
  }

  /**
   * A null _symbolId marks "not loaded". If the service rejects the file, a warning is logged,
   * _symbolId stays null and later calls try again; until then there is no class data, so the
   * hashes are -1 and no source file is found.
   */
  private void init()
  {
    if( _symbolId == null ) { // first call
      IClassDataService service 
        = ServiceUtil.getService( IClassDataService.class );
      try {
        _classData = service.getClassData( getFileLocation(), false );
        // Example: class name a/b/C gives symbol id a.b.C and namespace a.b; a name with no slash
        // gives an empty namespace.
        _symbolId = _classData.getClassName().replace( "/", "." );
        String className = _classData.getClassName();
        int lastSlash = className.lastIndexOf( '/' );
        _sNamespace = lastSlash > 0 ? className.substring( 0, lastSlash ).replace('/', '.') : "";
        _classHelper = new ClassHelper( _classData );
      } catch( IClassDataService.InvalidFileException e ) {
        warn(e);
      }
    }
  }

  /**
   * Only the parent's location matters. Under project directory /p, parent /p/bin/a gives
   * bin/a/A.class, and a parent outside the project gives just A.class. Path.startsWith compares
   * whole name components, so /p2 is not inside /p. A parent that is /p itself gives /A.class.
   */
  static String getProjectRelativePathForBinary(String fileName, IJtestResource parent) {
    IJtestProject project = parent.getProject();
    File resource = parent.getResource();
    if (resource.getAbsoluteFile().toPath().startsWith(project.getProjectDirectory().getAbsoluteFile().toPath())) {
      String relativePath = resource
          .getAbsolutePath()
          .substring(project.getProjectDirectory().getAbsolutePath().length());
      relativePath = relativePath.replace(File.separatorChar, '/');
      if (relativePath.startsWith("/")) {
        relativePath = relativePath.substring(1);
      }
      return relativePath + "/" + fileName;
    }
    return fileName;
  }

  @Override
  public String getNamespace()
  {
    init();
    return _sNamespace;
  }

  @Override
  public TYPE getType()
  {
    return TYPE.CLASS;
  }

  public String getUri()
  {
    return getFileLocation().toURI().toString();
  }

  public long getHash()
  {
    init();
    return _classData == null ? -1 : _classData.getCRC();
  }

 
  public String getSymbolId()
  {
    init();
    return _symbolId;
  }

  public long getSymbolHash()
  {
    init();
    return _classData == null ? -1 : _classData.getClassId(); 
  }

  @Override
  public int hashCode()
  {
    // Both hashCode and equals depend only on the file location, so two nodes for the same file
    // are equal whatever their parents.
    return getFileLocation().toURI().hashCode();
  }

  @Override
  public boolean equals( Object obj )
  {
    if( obj == this ) {
      return true;
    }
    if( !(obj instanceof ClassFile) ) {
      return false;
    }
    return Objects.equals( ((ClassFile)obj).getFileLocation(), getFileLocation() );
  }

  public Optional<ITestableInput> getSourceFile(){
    init();
    // Only a present result is cached; an empty lookup is retried on later calls.
    if(_classData == null || _classData.getSourceFileName() == null) {
      return Optional.empty(); 
    } else if(_sourceFile.isPresent()) {
      return _sourceFile;
    }
    _sourceFile = ContextUtil.getSourceFile( _contextProject,
                                                            _symbolId,
                                                            _classData.getSourceFileName() ).map( file -> file );
    return _sourceFile;
  }

	public IClassHelper getClassHelper() {
		init();
		// Stays null until a call to init loads class data successfully.
		return _classHelper;
	}

}
