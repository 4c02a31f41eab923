package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.metrics.analyzer.IAnnotationType;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;

/**
 * Implementation of {@link IAnnotationType} object
 */
public class XAnnotationItem extends XAbstractType implements IAnnotationType {

  /**
   * Constructor of annotation item base on IXAnnotationTypeDeclaration node
   * @param xAnnotationTypeDeclaration declaration node
   * @param itemsFactory items factory
   * @param parent parent item ({@link ICompilationUnitItem} or {@link IAbstractTypeItem})
   */
  protected XAnnotationItem(IXAnnotationTypeDeclaration xAnnotationTypeDeclaration , IXLanguageItemsFactory itemsFactory, ILanguageItem parent) {
    super(itemsFactory, xAnnotationTypeDeclaration, parent);
  }

  /**
   * Resolves the binding from the annotation type declaration node. The remote-call count uses it
   * to tell calls on this annotation type from calls on other types.
   */
  @Override
  protected IXTypeBinding getTypeBinding() {
    return ((IXAnnotationTypeDeclaration)getNode()).resolveBinding();
  }
}
