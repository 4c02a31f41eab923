package com.ellelia.jtest.parser.api;

/**
 * Contains entry points for the Jython scripts created in Rule Wizard.
 */
public interface IRulewizardJythonAPI {

  
  /**
   * Returns the line on which this node starts.
   * 
   * @return start line
   */
  public int getStartLine();
  
  /**
   * Returns the line on which this node ends.
   * 
   * @return end line
   */
  public int getEndLine();
  
  /**
   * Returns the column number of the first character of the source code for this
   * node with regard to the original source file.
   * 
   * @return the start column number
   */
  public int getStartColumn();
  
  /**
   * Returns the column number of the last character of the source code for this
   * node with regard to the original source file.
   * 
   * @return the end column number
   */
  public int getEndColumn();
  
  /**
   * Returns the file system path for the input file of this node.
   * 
   * @return file system path
   */
  public String getFilePath();
  
  /**
   * Returns the file name for the input file of this node.
   * 
   * @return file name
   */
  public String getFileName();
  
  /**
   * Returns the whole contents of the input file for this node
   * as a string.
   * 
   * @return file content
   */
  public String getFileContent();
  
  /**
   * Returns the contents of the lines in the input file that
   * are contained by this node. Partial lines are included.
   * 
   * @return node content
   */
  public String getNodeContent();
}
