package com.ellelia.xtest.common.techsupport;

import com.ellelia.xtest.common.api.console.ConsoleServiceUtil;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItemsProviderService;
import com.ellelia.xtest.common.api.techsupport.ITechSupportService;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The tech support archive of one context. When the preference {@value #ENABLED_KEY} of the context
 * is "true", {@link #finalizeSupport()} packs the entries of every item of every registered
 * {@link ITechSupportItemsProviderService} into one zip, in the folder that <code>report.location</code>
 * names, else in the workspace (<code>jtest.workspace.dir</code>, else the current folder), with the log
 * files of the run under <code>logs/</code>. Which entries an item gives (the
 * <code>jtest.techsupport.include.*</code> settings) is up to the item.
 */
public class TechSupportService implements ITechSupportService
{
  public static final String ENABLED_KEY = "techsupport.enabled"; //$NON-NLS-1$

  private static final String _REPORT_LOCATION_KEY = "report.location"; //$NON-NLS-1$

  private static final String _WORKSPACE_KEY = "jtest.workspace.dir"; //$NON-NLS-1$

  /** The system property naming the folder of this run's log files (set when logging starts). */
  private static final String _LOG_DIR_KEY = "XTEST_LOG_DIR"; //$NON-NLS-1$

  private static final String _LOGS_TARGET = "logs"; //$NON-NLS-1$

  private static final String _ARCHIVE_PREFIX = "techsupport_"; //$NON-NLS-1$

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( TechSupportService.class );

  private final IParasoftServiceContext _context;

  public TechSupportService( IParasoftServiceContext context )
  {
    _context = context;
  }

  /**
   * Tells every item whether tech support is enabled for the run.
   */
  @Override
  public void updateState()
  {
    boolean bEnabled = isEnabled();
    for( ITechSupportItem item : getItems() ) {
      try {
        item.updateState( _context, bEnabled );
      } catch( RuntimeException exc ) {
        _LOGGER.warn( "Tech support item failed to update its state: " + item.getClass().getName(), exc ); //$NON-NLS-1$
      }
    }
  }

  /**
   * Writes the archive when tech support is enabled; an item that fails is logged and left out.
   */
  @Override
  public void finalizeSupport()
  {
    if( !isEnabled() ) {
      return;
    }
    List<TechSupportPackageEntry> entries = new ArrayList<>();
    for( ITechSupportItem item : getItems() ) {
      try {
        TechSupportPackageEntry[] aItemEntries = item.getEntries( _context );
        if( aItemEntries != null ) {
          for( TechSupportPackageEntry entry : aItemEntries ) {
            if( entry != null && entry.getSourceFile() != null ) {
              entries.add( entry );
            }
          }
        }
      } catch( TechSupportPackageCreationException | RuntimeException exc ) {
        _LOGGER.warn( "Tech support item left out: " + item.getClass().getName(), exc ); //$NON-NLS-1$
      }
    }
    String sLogDir = System.getProperty( _LOG_DIR_KEY );
    if( sLogDir != null && new File( sLogDir ).isDirectory() ) {
      entries.add( new TechSupportPackageEntry( new File( sLogDir ), _LOGS_TARGET ) );
    }
    File archive = new File( getArchiveDir(),
        _ARCHIVE_PREFIX + new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() ) + ".zip" ); //$NON-NLS-1$ //$NON-NLS-2$
    try {
      writeArchive( archive, entries );
      ConsoleServiceUtil.getConsoleSafe( _context ).writeln( "Tech support archive: " + archive.getAbsolutePath() ); //$NON-NLS-1$
    } catch( IOException exc ) {
      _LOGGER.error( "Cannot write the tech support archive " + archive.getAbsolutePath(), exc ); //$NON-NLS-1$
      ConsoleServiceUtil.getConsoleSafe( _context )
          .writeln( "Cannot write the tech support archive " + archive.getAbsolutePath() + ": " + exc.getMessage() ); //$NON-NLS-1$ //$NON-NLS-2$
    } finally {
      for( TechSupportPackageEntry entry : entries ) {
        if( entry.isTemporary() ) {
          delete( entry.getSourceFile() );
        }
      }
    }
  }

  private boolean isEnabled()
  {
    return _context != null && _context.getPreferences() != null
        && Boolean.parseBoolean( _context.getPreferences().getProperty( ENABLED_KEY ) );
  }

  /**
   * @return the items of all registered providers, in the providers' order
   */
  private List<ITechSupportItem> getItems()
  {
    List<ITechSupportItem> items = new ArrayList<>();
    for( ITechSupportItemsProviderService provider : ServiceUtil.getServices( ITechSupportItemsProviderService.class, _context ) ) {
      List<ITechSupportItem> providerItems = provider.getItems();
      if( providerItems != null ) {
        items.addAll( providerItems );
      }
    }
    return items;
  }

  private File getArchiveDir()
  {
    String sDir = _context.getPreferences().getProperty( _REPORT_LOCATION_KEY );
    if( sDir == null || sDir.trim().isEmpty() ) {
      sDir = _context.getPreferences().getProperty( _WORKSPACE_KEY );
    }
    if( sDir == null || sDir.trim().isEmpty() ) {
      sDir = "."; //$NON-NLS-1$
    }
    return new File( sDir );
  }

  private static void writeArchive( File archive, List<TechSupportPackageEntry> entries ) throws IOException
  {
    File dir = archive.getAbsoluteFile().getParentFile();
    if( dir != null && !dir.isDirectory() && !dir.mkdirs() ) {
      throw new IOException( "Cannot create the folder " + dir ); //$NON-NLS-1$
    }
    Set<String> names = new HashSet<>();
    try( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( archive ) ) ) {
      for( TechSupportPackageEntry entry : entries ) {
        Set<File> excluded = new HashSet<>();
        for( File file : entry.getExcludedFiles() ) {
          excluded.add( file.getAbsoluteFile() );
        }
        String sTarget = entry.getTargetLocation() != null ? entry.getTargetLocation() : entry.getSourceFile().getName();
        add( zip, entry.getSourceFile(), sTarget.replace( '\\', '/' ), excluded, names );
      }
    }
  }

  /**
   * Adds a file, or a folder with what it holds, under the name; a name taken already is skipped.
   */
  private static void add( ZipOutputStream zip, File file, String sName, Set<File> excluded, Set<String> names )
      throws IOException
  {
    if( excluded.contains( file.getAbsoluteFile() ) ) {
      return;
    }
    if( file.isDirectory() ) {
      File[] aChildren = file.listFiles();
      if( aChildren != null ) {
        for( File child : aChildren ) {
          add( zip, child, sName + '/' + child.getName(), excluded, names );
        }
      }
    } else if( file.isFile() ) {
      if( !names.add( sName ) ) {
        _LOGGER.warn( "Tech support entry already in the archive, skipped: " + sName ); //$NON-NLS-1$
        return;
      }
      zip.putNextEntry( new ZipEntry( sName ) );
      Files.copy( file.toPath(), zip );
      zip.closeEntry();
    }
  }

  private static void delete( File file )
  {
    File[] aChildren = file.listFiles();
    if( aChildren != null ) {
      for( File child : aChildren ) {
        delete( child );
      }
    }
    if( file.exists() && !file.delete() ) {
      file.deleteOnExit();
    }
  }

  /**
   * Makes the service of a context.
   */
  public static class Factory implements ITechSupportService.Factory
  {
    @Override
    public ITechSupportService getService( IParasoftServiceContext context )
    {
      return context != null ? new TechSupportService( context ) : null;
    }
  }
}
