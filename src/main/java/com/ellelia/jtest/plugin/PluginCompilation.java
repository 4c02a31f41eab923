/*
 * Holds a compilation's settings as a CompilationData and adds two flags: override and custom.
 * Every constructor ends in the twelve-argument one, which canonicalizes the source, resource,
 * binary, class and boot path lists through FileUtil before handing them to the superclass.
 */
package com.ellelia.jtest.plugin;

import com.ellelia.jtest.common.util.FileUtil;
import com.ellelia.jtest.data.impl.CompilationData;
import com.ellelia.jtest.plugin.api.IPluginCompilation;

import java.util.Collections;
import java.util.List;

public class PluginCompilation extends CompilationData implements IPluginCompilation {

  /**
   * Both flags are transient, so Java serialization leaves them out. No constructor sets custom;
   * only setCustom changes it.
   */
  protected transient boolean override = false, custom = false;

  public PluginCompilation() {
    // Builds an empty compilation: empty strings for id, encoding and source level, empty path
    // lists, and override off.
    this("", "", "",
        Collections.<String> emptyList(), Collections.<String> emptyList(), Collections.<String> emptyList(), Collections.<String> emptyList(),
        Collections.<String> emptyList(), Collections.<String> emptyList(), Collections.<String> emptyList(), false);
  }

  public PluginCompilation(IPluginCompilation compilation) {
    // Copies the values from another compilation's getters, including override. The new object's
    // custom flag keeps its default of false.
    this(compilation.getId(), compilation.getEncoding(), compilation.getSourcelevel(),
        compilation.getSourcepath(), compilation.getResourcepath(), compilation.getIncludes(), compilation.getExcludes(), compilation.getTests(),
        compilation.getBinarypath(), compilation.getClasspath(), compilation.getBootpath(), compilation.getOverride());
  }

  public PluginCompilation(String sId, String sEncoding, String sSourceLevel,
      List<String> lSourcepath,
      List<String> lIncludes, List<String> lExcludes, List<String> lTests,
      List<String> lBinarypath, List<String> lClasspath, List<String> lBootpath, boolean bOverride) {
    // Same as the full constructor, but passes an empty resource path list.
    this(sId, sEncoding, sSourceLevel, lSourcepath, Collections.<String> emptyList(), lIncludes, lExcludes, lTests,
        lBinarypath, lClasspath, lBootpath, bOverride);
  }

  public PluginCompilation(String sId, String sEncoding, String sSourceLevel,
      List<String> lSourcepath, List<String> lResourcepath,
      List<String> lIncludes, List<String> lExcludes, List<String> lTests,
      List<String> lBinarypath, List<String> lClasspath, List<String> lBootpath, boolean bOverride) {
    // Source, resource, binary, class and boot paths are canonicalized. Includes, excludes and tests are
    // passed on as given.
    super(sId, sEncoding, sSourceLevel,
        FileUtil.toCanonicalPaths(lSourcepath), FileUtil.toCanonicalPaths(lResourcepath), lIncludes, lExcludes, lTests,
        FileUtil.toCanonicalPaths(lBinarypath), FileUtil.toCanonicalPaths(lClasspath), FileUtil.toCanonicalPaths(lBootpath));
    override = bOverride;
  }

  @Override
  public boolean getOverride() {
    return override;
  }

  @Override
  public void setOverride(boolean bOverride) {
    override = bOverride;
  }

  @Override
  public boolean isCustomCompilation() {
    return custom;
  }

  public void setCustom(boolean bCustom) {
    custom = bCustom;
  }

}
