package com.ellelia.jtest.standards.metrics.analyzer;

import com.ellelia.jtest.parser.api.IXASTNode;

/**
 * Supplies <code>ILanguageItem</code>s for AST nodes.
 */
public interface IXLanguageItemsFactory {
  
  /**
   * Returns <code>ILanguageItem</code> from given xastNode and  <code>ILanguageItem</code> parent.
   * @param xastNode which is converted to <code>ILanguageItem</code>
   * @param parent parent item
   * @return <code>ILanguageItem</code> from given xastNode
   */
  public ILanguageItem getLanguageItem( IXASTNode xastNode, ILanguageItem parent );
}
