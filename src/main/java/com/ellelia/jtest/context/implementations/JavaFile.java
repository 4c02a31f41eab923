/*
 * Represents a Java source file in the context tree together with its compilation data and a table
 * of per-symbol hashes. Callers record two hashes per symbol ID and later list the IDs or look up
 * either hash, with -1 returned for unknown IDs.
 */
package com.ellelia.jtest.context.implementations;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.xtest.common.containers.TwoLong;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JavaFile extends AbstractJvmFile implements IJavaFile {
  private final IJtestCompilation _compilation;
  // Symbol ID to symbol and binary hashes
  private final Map<String,TwoLong> _symbols;

  public JavaFile( ITree contextTree, IJtestProject contextProject, IJtestResource parentResource,File underlyingResource, IJtestCompilation compilation) {
    super( contextTree, contextProject, parentResource, underlyingResource);
    _compilation = compilation;
    _symbols = new HashMap<>();
  }

  public IJtestCompilation getCompilationData() {
    return _compilation;
  }

  public IJtestResource.TYPE getType() {
    return IJtestResource.TYPE.JAVA;
  }

  @Override
  public int hashCode() {
    // Built from the same file and compilation that equals compares; the symbol table takes no
    // part in either.
    return Objects.hash( getResource(), _compilation);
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
    JavaFile other = (JavaFile)obj;
    if (Objects.equals( getResource(), other.getResource()) &&
        Objects.equals( _compilation, other._compilation) &&
        Objects.equals( getType(), other.getType())) {
      return true;
    }
    return false;
  }

  public void addSymbolHashes( String sSymbol, long lSymHash, long lBinHash) {
    // A repeated symbol ID overwrites the earlier pair; the symbol hash goes in the first slot and
    // the binary hash in the second.
    _symbols.put( sSymbol, new TwoLong( lSymHash, lBinHash));
  }

  public List<String> getSymbolIds() {
    // Returns a fresh copy, so callers may change it without touching the table; its order follows
    // the HashMap and is not defined.
    return new ArrayList<>( _symbols.keySet());
  }

  public long getSymbolHash( String symbolId) {
    TwoLong hashes = _symbols.get( symbolId);
    // Unknown IDs yield -1, which cannot be told apart from a stored hash of -1.
    return hashes == null ? -1 : hashes.getFirstLong();
  }

  public long getBinaryHash( String symbolId) {
    TwoLong hashes = _symbols.get( symbolId);
    return hashes == null ? -1 : hashes.getSecondLong();
  }
}
