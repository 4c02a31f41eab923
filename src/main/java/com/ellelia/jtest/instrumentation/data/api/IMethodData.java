/*
 * A read-only description of one method: its name, descriptor, bytecode markers, executable line
 * numbers and annotations, and whether it is a constructor and at which line.
 */
package com.ellelia.jtest.instrumentation.data.api;

import java.util.List;
import java.util.Set;

public interface IMethodData
{

  public Set<BytecodeAttributes> getAttributes();

  public int getConstructorLine();

  public String getDescriptor();

  public Set<Integer> getExecutableLines();

  public String getName();

  public boolean isConstructor();

  public List<IAnnotation> getAnnotations();
}
