/*
 * Gives a compilation unit item its source text, type count and line counts.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

public interface ICompilationUnitItem extends ILanguageItem { 
  
  public String getSource();
  
  public int getNoOfTypes();
  
  public int getNoOfCommentLines();
  
  public int getNoOfBlankLines();

}
