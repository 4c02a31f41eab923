/*
 * A file node in the coverage tree has no executable or executed lines of its own and returns null
 * for both. Its type is "file" and its name equals its qualified name. Chained elements form a
 * singly linked chain, each added to the end by passing it down from the head.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.reporter.core.api.IChainedLanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.IFile;
import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class FileStats extends AbstractLanguageElement implements IFile, IChainedLanguageElement {

  private ILanguageElement _chainedElement = null;

  public FileStats(String sName) {
    super(sName);
  }

  @Override
  public List<Integer> getExecutableLines() {
    return null;
  }

  @Override
  public Map<ITestCaseId, List<Integer>> getExecutedLines() {
    return null;
  }

  @Override
  @Nonnull
  public String getType() {
    return "file";
  }

  @Override
  protected String getName(@Nonnull String sQualifiedName) {
    return sQualifiedName;
  }

  @Override
  public ILanguageElement getChainedElement() {
    return _chainedElement;
  }

  /**
   * The first element is stored directly; later ones are forwarded to the current head, so every
   * element chained before the last must implement IChainedLanguageElement or the cast fails.
   */
  @Override
  public void addChainedElement(ILanguageElement elementToAdd) {
    if (_chainedElement == null) {
      _chainedElement = elementToAdd;
    }
    else {
      ((IChainedLanguageElement)_chainedElement).addChainedElement(elementToAdd);
    }
  }
}
