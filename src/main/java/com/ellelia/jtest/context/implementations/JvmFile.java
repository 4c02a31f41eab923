/*
 * Represents a JVM-language source file in the context tree, with equality by file and a helper
 * that can locate methods in the source text.
 */
package com.ellelia.jtest.context.implementations;

import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.IJvmFile;
import com.ellelia.jtest.context.api.ITree;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

public class JvmFile extends AbstractJvmFile implements IJvmFile {

  public JvmFile( ITree contextTree, IJtestProject contextProject, IJtestResource parent, File underlyingResource) {
    super( contextTree, contextProject, parent, underlyingResource);
  }

  @Override
  public TYPE getType() {
    return TYPE.JVM;
  }
  
  @Override
  public int hashCode() {    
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
    JvmFile other = (JvmFile)obj;
    if (Objects.equals( getResource(), other.getResource()) && Objects.equals( getType(), other.getType())) {
      return true;
    }
    return false;
  }

  public IJvmFileHelper getHelper() {
    // Only names ending in .kt get the Kotlin helper; each call makes a new helper, so its parsed
    // method cache is not shared between calls.
    if( getResource().getName().endsWith( ".kt")) { //$NON-NLS-1$
      return new KotlinJvmFileHelper( this);
    }
    // For any other file the helper finds no method and always returns an empty Optional.
    return (methodName, methodParams) -> Optional.empty();
  }
}
