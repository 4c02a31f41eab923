package com.ellelia.jtest.instrumentation.reporter.core.api;

/**
 * An element that repeats addChild calls on one chained element, so both receive the same
 * children.
 */
public interface IChainedLanguageElement {
    /**
     * Get chained element
     * 
     * @return ILanguageElement
     */
    public ILanguageElement getChainedElement();

    /**
     * Add element. Chained element called with the same arguments when object added using
     * {@link ILanguageElement#addChild(ILanguageElement)} method.
     * 
     * @param element element to be chained with current
     */
    public void addChainedElement(ILanguageElement element);
}
