package com.ellelia.xtest.common.api;

/**
 * A file input that belongs to a project.
 */
public interface IProjectFileTestableInput extends IFileTestableInput
{
  String getProjectId();

  String getProjectName();

  /**
   * @return the path of the file relative to its project
   */
  String getProjectRelativePath();

  /**
   * Marks the file with a named value, for the later steps of the run.
   */
  void addAttribute( String sName, String sValue );
}
