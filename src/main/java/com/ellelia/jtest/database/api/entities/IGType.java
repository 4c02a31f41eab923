/*
 * Read access to a stored type: its identity, TypeKind code, member methods and fields, owning
 * compilation, annotation markers, and inheritance links.
 */
package com.ellelia.jtest.database.api.entities;

import java.util.Set;

public interface IGType extends IGItem {

  public Long getId();

  public String getIdentifier();

  public String getPackageName();

  public String getQualifiedName();

  /**
   * CLASS, INTERFACE, ANNOTATION, ENUM or ANONYMOUS.
   */
  public String getKind();

  public Set<IGMethod> getMethods();

  public Set<IGField> getFields();

  /**
   * Looks up one method by its id string, whereas getMethods returns the whole set.
   */
  public IGMethod getMethod(String methodId);

  public IGCompilation getCompilation();

  public boolean isOutside();

  public boolean isLocal();

  /**
   * Parents and children are both IGInheritance links, each holding a parent, a child and a
   * TypeInheritance code.
   */
  public Set<IGInheritance> getParents();

  public Set<IGInheritance> getChildren();

  public boolean isInterface();

  public Set<IGAnnotationMarker> getAnnotationMarkers();

  public boolean isNested();

  public Integer getModifiers();

}
