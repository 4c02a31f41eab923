package com.ellelia.jtest.context.implementations;

import com.ellelia.jtest.context.api.IManifestFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;

import java.io.File;
import java.util.Objects;

public class ManifestFile extends AbstractFile implements IManifestFile {

  public ManifestFile( ITree contextTree, IJtestProject project, IJtestResource parent, File simpleFile) {
    super( contextTree, project, parent, simpleFile);
  }

  public TYPE getType() {
    return TYPE.MANIFEST;
  }

  @Override
  public int hashCode() {
    // Only the resource is hashed. The type compared in equals is always MANIFEST for this class, so
    // equality in effect depends on the resource alone.
    return Objects.hashCode( getResource()); 
  }

  @Override
  public boolean equals( Object obj) {
    if( this == obj) {
      return true;
    }
    if( obj == null) {
      return false;
    }
    if( getClass() != obj.getClass()) {
      return false;
    }
    ManifestFile other = (ManifestFile)obj;
    if (Objects.equals( getResource(), other.getResource()) &&
        Objects.equals( getType(), other.getType())) {
      return true;
    }
    return false;
  }
  
}
