package com.ellelia.jtest.instrumentation.reporter.core.api;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Interface for representation of language element.
 */
public interface ILanguageElement {

    /**
     * Add child element. The child <code>element</code> is appended to the end of the list of all childs of the parent element.
     *
     * @param element element to add into childs
     */
    void addChild(@Nonnull ILanguageElement element);

    /**
     * Get list of bytecode attributes
     *
     * @return list of bytecode attributes
     */
    @CheckForNull
    Set<BytecodeAttributes> getBytecodeAttributes();

    /**
     * Find child with concrete name. If child element directly added to the parent the result should be the same as object that was added to parent.
     *
     * @param name name of the element, can't be an empty String
     * @return ILanguageElement, if none is named <code>name</code> then  the return value is <code>null</code>
     */
    @CheckForNull
    ILanguageElement getChild(@Nonnull String name);

    /**
     * Remove child element
     *
     * @param name name of the element
     * @return removed element if exists, null otherwise
     */
    ILanguageElement removeChild(@Nonnull String name);

    /**
     * Get list of all childs
     *
     * @return list of all childs
     */
    @Nonnull
    List<ILanguageElement> getChilds();

    /**
     * Get list of all lines which can be executed
     *
     * @return list of all lines which can be executed
     */
    @CheckForNull
    List<Integer> getExecutableLines();

    /**
     * Get execution statistic for each covered line for each ITestCaseId. If all childs of
     * current element not have any executable lines the result might return null.
     *
     * @return map of executed lines for each test case
     */
    @CheckForNull
    Map<ITestCaseId, List<Integer>> getExecutedLines();

    /**
     * @return name
     */
    @Nonnull
    String getName();

    /**
     * @return qualified name
     */
    @Nonnull
    String getQualifiedName();

    /**
     * Get element type
     *
     * @return element type - string constant of ILanguageType
     */
    @Nonnull
    String getType();
}
