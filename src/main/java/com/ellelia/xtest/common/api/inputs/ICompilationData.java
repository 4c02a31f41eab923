package com.ellelia.xtest.common.api.inputs;

import java.util.List;

/**
 * The settings of one compilation: paths, encoding and source level.
 */
public interface ICompilationData
{
  String getId();

  List<String> getSourcepath();

  List<String> getResourcepath();

  List<String> getClasspath();

  List<String> getBinarypath();

  List<String> getBootpath();

  String getEncoding();

  String getSourcelevel();
}
