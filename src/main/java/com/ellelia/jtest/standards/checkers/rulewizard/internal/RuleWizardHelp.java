package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.help.HelpCallback;
import com.ellelia.help.OnlineHelp;
import com.ellelia.jtest.common.logging.IJtestLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Online help implementation that does not display any help itself.  It forwards
 * the requested help id over a socket to a help server listening on the local host.
 */
@SuppressWarnings( "deprecation" )
public class RuleWizardHelp implements OnlineHelp, IJtestLogger {
  
  /** Port number of the local help server. */
  private final int _port ;

  /**
   * Constructor.
   */
  public RuleWizardHelp( int iPort ) {
    _port = iPort ;
  }
  
  //---------------------------------------------------------------------------
  // Detailed API description in the 'OnlineHelp' interface. 
  //---------------------------------------------------------------------------
  
  @Override
  public boolean isLoaded() {
    return false ;
  }
  
  @Override
  public void setButtonHelp( AbstractButton button, String sId ) {
  }

  @Override
  public void setHelp( JComponent component, String sId ) {
  }

  @Override
  public void setHelp( JComponent component, HelpCallback callback ) {
  }

  @Override
  public void setVisible( boolean bNewValue ) {
  }

  /**
   * Forwards the id as one text line to the help server. A port of zero or less turns this into a
   * no-op. Connection or write failures are logged, not thrown.
   */
  @Override
  public void show( String sId ) {
    if ( _port > 0 ) {
      Socket s = null ;
      PrintWriter out = null ;
      try {
        // A null host name makes Socket connect to the loopback address.
        s = new Socket( (String)null, _port ) ;
        out = new PrintWriter( s.getOutputStream() ) ;
        out.println( sId ) ;
        // PrintWriter is not auto-flushing, so the line is only sent when the writer is closed
        // here.
        out.close() ;
        s.close() ;
      } catch ( IOException ioe ) {
        error( ioe ) ;
      } finally {
        // Runs again after a normal close. Closing an already closed socket or PrintWriter has no
        // effect.
        try {
          if ( s != null ) {
            s.close() ;
          }
        } catch ( IOException e ) {
          warn( e );
        } 
        if ( out != null ) {
          out.close();
        }
      }
    }
  }
  
  public URL getFileURL( String sName ) {
    warn( "Unimplemented method" ) ;
    return null ;
  }

}
