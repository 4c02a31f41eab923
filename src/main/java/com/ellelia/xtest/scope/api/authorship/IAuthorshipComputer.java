/*
 * Declares a version-history service that answers per-input and per-line questions (last or top
 * author, changed lines, last modification, revision of a line). It also selects inputs modified
 * locally, within a time range, by given authors or between branches. Every query can throw
 * AuthorshipComputerException, whose subclass UnsupportedScopeOperationException covers questions
 * an implementation cannot answer.
 */
package com.ellelia.xtest.scope.api.authorship;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.util.Set;

/**
 * Tells who wrote which lines of a testable input, and which inputs were modified when.
 */
public interface IAuthorshipComputer extends IParasoftService {

  String getKey();

  String getName();

  String getDescription();

  boolean isDefaultEnabled();

  String getDefaultAuthor();

  /**
   * Three overloads ask for the last author of a whole input, of one line, or of a line range.
   */
  String lastAuthor( ITestableInput input ) throws AuthorshipComputerException;

  String lastAuthor( ITestableInput input, int iLine ) throws AuthorshipComputerException;

  String lastAuthor( ITestableInput input, int iFirstLine, int iLastLine ) throws AuthorshipComputerException;

  String topAuthor( ITestableInput input, int iFirstLine, int iLastLine ) throws AuthorshipComputerException;

  int[] changedLines( ITestableInput input, long lSec ) throws AuthorshipComputerException;

  long lastModified( ITestableInput input ) throws AuthorshipComputerException;

  RevisionInfo revision( ITestableInput input, int iLine ) throws AuthorshipComputerException;

  /**
   * The selection queries take a progress monitor and also throw InterruptedException; this one
   * works on arrays, the others on sets.
   */
  ITestableInput[] locallyModified( ITestableInput[] inputs, IProgressMonitor monitor )
    throws AuthorshipComputerException, InterruptedException;

  Set<ITestableInput> modifiedBetween( Set<ITestableInput> newer, Set<ITestableInput> older, long lLow, long lHigh,
                                       IProgressMonitor monitor )
    throws AuthorshipComputerException, InterruptedException;

  Set<ITestableInput> modifiedBy( Set<ITestableInput> newer, Set<ITestableInput> older, String[] authors,
                                  boolean bIncludeIfUnknown, IProgressMonitor monitor )
    throws AuthorshipComputerException, InterruptedException;

  Set<ITestableInput> modifiedBetweenBranches( Set<ITestableInput> newer, Set<ITestableInput> older, String sRevision,
                                               IProgressMonitor monitor )
    throws AuthorshipComputerException, InterruptedException;

  void resetCache();

  /**
   * The revision that last changed a line.
   */
  final class RevisionInfo {
  }

  /**
   * When a context is given, ServiceUtil ranks factory registrations under this nested interface
   * ahead of direct IAuthorshipComputer registrations.
   */
  interface Factory extends IParasoftServiceFactory<IAuthorshipComputer, IParasoftServiceContext> {
  }
}
