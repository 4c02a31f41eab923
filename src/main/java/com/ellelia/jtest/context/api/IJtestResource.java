package com.ellelia.jtest.context.api;

import java.io.File;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Node in the context tree; parent and children may be null, but project, name and file never are.
 */
public interface IJtestResource extends IJtestContext {
  /**
   * Order matters: IFile.COVERABLE_FILES uses EnumSet.range from JAVA to JVM, so moving constants
   * changes that set.
   */
  enum TYPE {
    DIR, PROJECT, JSP, MANIFEST, PROPERTY, TEST_RESULT, UNKNOWN, XML, JAVA, JVM, CLASS
  };

  public void addChild( IJtestResource resource );

  /**
   * @return the child resource with the given name. Note that the resource name is specific.
   *         So its key value in the hashmap. (By default CompilationUnit)
   */
  @CheckForNull
  public IJtestResource getChild( @Nonnull String name );

  /**
   * @return the children resources associated with this resource keyed and sorted by names. Note that the resource name
   *         is specific.
   *         So its key value in the hashmap. (By default CompilationUnit)
   */
  @CheckForNull
  public Map<String, IJtestResource> getChildren();

  /**
   * @return the parent resource.
   */
  @CheckForNull
  public IJtestResource getParent();

  /**
   * @return project
   */
  @Nonnull
  public IJtestProject getProject();

  /**
   * @return name
   */
  @Nonnull
  public String getName();

  /**
   * @return get wrapper resource
   */
  @Nonnull
  public File getResource();

  public TYPE getType();


  public boolean isTemporary();

  @Nonnull
  public ITree getContextTree();
}
