/*
 * Answers authorship queries for source lines from the Javadoc @author tags collected during
 * parsing. Each lastAuthor overload looks the input up in the shared AuthorInfoRepository
 * singleton, which AtAuthorParsedUnitProcessor fills when its parse pass finishes. Queries made
 * before that pass, or for inputs that are not IFile instances or carry no tags, get the null
 * default author. Queries about modification times, revisions or changed lines are not supported
 * and throw.
 */
package com.ellelia.jtest.scope.authorship;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.scope.api.authorship.AuthorshipComputerException;
import com.ellelia.xtest.scope.api.authorship.IAuthorshipComputer;
import com.ellelia.xtest.scope.api.authorship.UnsupportedScopeOperationException;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Set;

public class AtAuthorAuthorshipComputer implements IAuthorshipComputer {

  /**
   * Builds a fresh computer for each call, bound to the given context.
   */
  public static class AuthorshipFactory implements IAuthorshipComputer.Factory {
    @Override
    public IAuthorshipComputer getService(IParasoftServiceContext ctx) {
      return new AtAuthorAuthorshipComputer(ctx);
    }
  }

  private final IParasoftServiceContext _context;

  public AtAuthorAuthorshipComputer(IParasoftServiceContext context) {
    _context = context;
  }

  @Override
  public String getDefaultAuthor() {
    // Null means no author is known; every lastAuthor overload falls back to it when the
    // repository has no entry for the input.
    return null;
  }

  @Override
  public String lastAuthor(ITestableInput input, int line) throws AuthorshipComputerException {
    IAuthorInfo authorInfo = AuthorInfoRepository.getInstance().get(input);
    if (authorInfo == null) {
      return getDefaultAuthor();
    }
    // Returns the first stored span covering the line, where AuthorRange ordering puts a nested
    // declaration before its enclosing class so the inner author wins; a line no span covers gets
    // the file default author.
    return authorInfo.getJavadocAuthor(line);
  }

  @Override
  public String lastAuthor(ITestableInput input, int firstLine, int lastLine) throws AuthorshipComputerException {
    IAuthorInfo authorInfo = AuthorInfoRepository.getInstance().get(input);
    if (authorInfo == null) {
      return getDefaultAuthor();
    }

    return authorInfo.getJavadocAuthor(firstLine, lastLine);
  }

  @Override
  public String lastAuthor(ITestableInput input) throws AuthorshipComputerException {
    IAuthorInfo authorInfo = AuthorInfoRepository.getInstance().get(input);
    if (authorInfo == null) {
      return getDefaultAuthor();
    }

    // File default author, taken from the largest type-declaration span met while walking the
    // sorted spans from the end; the walk stops at the first span not owned by a type, so it can
    // be null.
    return authorInfo.getJavadocAuthor();
  }

  @Override
  public String topAuthor(ITestableInput input, int firstLine, int lastLine) throws AuthorshipComputerException {
    // Same majority count over the lines as the span form of lastAuthor.
    return lastAuthor(input, firstLine, lastLine);
  }

  @Override
  public int[] changedLines(ITestableInput input, long sec) throws AuthorshipComputerException {
    // The stored author data holds only names and line spans, with nothing about time or
    // revisions, so this and the modification queries below throw.
    throw new UnsupportedScopeOperationException();
  }

  @Override
  public ITestableInput[] locallyModified(ITestableInput[] inputs, IProgressMonitor monitor) throws AuthorshipComputerException, InterruptedException {
    throw new UnsupportedScopeOperationException();
  }

  @Override
  public Set<ITestableInput> modifiedBetween(Set<ITestableInput> newer, Set<ITestableInput> older, long low, long high, IProgressMonitor monitor) throws AuthorshipComputerException, InterruptedException {
    throw new UnsupportedScopeOperationException();
  }

  @Override
  public Set<ITestableInput> modifiedBy(Set<ITestableInput> newer, Set<ITestableInput> older, String[] authors, boolean includeIfUnknown, IProgressMonitor monitor) throws AuthorshipComputerException, InterruptedException {
    throw new UnsupportedScopeOperationException();
  }

  @Override
  public Set<ITestableInput> modifiedBetweenBranches(Set<ITestableInput> newer, Set<ITestableInput> older, String revision, IProgressMonitor monitor)
    throws AuthorshipComputerException, InterruptedException {
    throw new UnsupportedScopeOperationException();
  }

  @Override
  public long lastModified(ITestableInput input) throws AuthorshipComputerException {
    throw new UnsupportedScopeOperationException();
  }

  @Override
  public RevisionInfo revision(ITestableInput input, int line) throws AuthorshipComputerException {
    throw new UnsupportedScopeOperationException();
  }

  /**
   * Nothing to clear here: the data lives in the repository and is replaced whole each time the
   * processor stores a new map.
   */
  @Override
  public void resetCache() {
  }

  @Override
  public String getKey() {
    // Same key the processor reads as a preference to decide whether it is enabled.
    return "scope.javadoc"; //$NON-NLS-1$
  }

  @Override
  public String getName() {
    return Messages.AtAuthorAuthorshipComputer_Name;
  }

  @Override
  public String getDescription() {
    return Messages.AtAuthorAuthorshipComputer_ToolTip;
  }

  @Override
  public boolean isDefaultEnabled() {
    return true;
  }
}
