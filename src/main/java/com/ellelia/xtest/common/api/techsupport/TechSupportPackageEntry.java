package com.ellelia.xtest.common.api.techsupport;

import java.io.File;

/**
 * A file or folder to put into the tech support archive, under a path in the archive.
 */
public class TechSupportPackageEntry
{
  private static final File[] _NO_FILES = new File[0];

  private final File _file;
  private final String _sTargetLocation;
  private final boolean _bTemporary;
  private final File[] _aExcluded;

  /**
   * The file keeps its name in the archive.
   */
  public TechSupportPackageEntry( File file )
  {
    this( file, file.getName() );
  }

  public TechSupportPackageEntry( File file, String sTargetLocation )
  {
    this( file, sTargetLocation, false, _NO_FILES );
  }

  /**
   * @param bTemporary the file was made for the archive and is deleted once packed
   * @param aExcluded files under a folder entry that stay out of the archive
   */
  public TechSupportPackageEntry( File file, String sTargetLocation, boolean bTemporary, File[] aExcluded )
  {
    _file = file;
    _sTargetLocation = sTargetLocation;
    _bTemporary = bTemporary;
    _aExcluded = aExcluded != null ? aExcluded : _NO_FILES;
  }

  public File getSourceFile()
  {
    return _file;
  }

  /**
   * @return the path of the entry in the archive
   */
  public String getTargetLocation()
  {
    return _sTargetLocation;
  }

  public boolean isTemporary()
  {
    return _bTemporary;
  }

  public File[] getExcludedFiles()
  {
    return _aExcluded.clone();
  }
}
