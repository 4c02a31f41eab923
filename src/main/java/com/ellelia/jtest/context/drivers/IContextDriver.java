package com.ellelia.jtest.context.drivers;

import com.ellelia.jtest.context.api.IEncodingResolver;
import com.ellelia.jtest.context.api.exceptions.ContextServiceException;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;

import java.io.File;
import java.util.Map;

/**
 * A driver announces the data types it reads and turns their data into context projects keyed by
 * project location. It also answers encoding and ownership queries for those locations.
 */
public interface IContextDriver {

  /**
   * Return data type(s) which this context driver can understand.
   *
   * @return
   */
  public String[] getDataTypes();

  /**
   * Checks whether the project can bee processed by this context driver
   *
   * @param projectFile The location of the project
   * @return
   * @throws ContextServiceException
   */
  public boolean isDriverProject(final File projectFile) throws ContextServiceException;

  /**
   * Returns an encoding resolver for the project
   *
   * @param projectLocation The location of the project
   * @return
   */
  public IEncodingResolver getEncodingResolver(final File projectLocation);

  /**
   * Creates and returns mapping of {@link ContextProject}s where project location is a key.
   *
   * @param contextTree
   * @return
   * @throws ExitCodeException
   */
  public Map<File, ContextProject> getProjects(final ContextTree contextTree)
                                                                             throws ExitCodeException;
}
