package com.ellelia.jtest.common.basic.constants;

/**
 * File name extensions of the runtime data files.
 */
public interface IFileConsts
{
  /**
   * A file name extension, matched without regard to case.
   */
  final class FileExtension
  {
    private final String _sExtension;

    FileExtension(String sExtension)
    {
      _sExtension = sExtension;
    }

    public String getExtension()
    {
      return _sExtension;
    }

    /**
     * @return true when the file name ends with this extension
     */
    public boolean matchExtension(String sFileName)
    {
      if (sFileName == null || sFileName.length() < _sExtension.length()) {
        return false;
      }
      return sFileName.regionMatches(true, sFileName.length() - _sExtension.length(), _sExtension, 0, _sExtension.length());
    }
  }

  FileExtension DEFAULT_RUNTIME_COVERAGE_EXTENSION_DATA = new FileExtension(".data"); //$NON-NLS-1$
  FileExtension DEFAULT_RUNTIME_COVERAGE_EXTENSION_ZIP = new FileExtension(".zip"); //$NON-NLS-1$
  FileExtension DEFAULT_RUNTIME_INSTRUMENTATION_EXTENSION_PJSON = new FileExtension(".pjson"); //$NON-NLS-1$
}
