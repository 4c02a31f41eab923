package com.ellelia.jtest.controller.internal.osgi;

import com.ellelia.xtest.common.api.IMachineIdInfo;
import com.ellelia.xtest.common.api.ISystemService;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The system facts of a run. The machine id is a digest of this host's name and the hardware addresses of its
 * network interfaces. The EULA counts as accepted when the setting <code>jtest.eula.accepted</code> is "true". The
 * run is controlled by an IDE in server mode (system property <code>jtest.ide.local.port</code>). Passwords are
 * encrypted with AES/GCM under a key derived from the machine id, as "{aes}" followed by Base64 of the nonce and
 * the cipher text.
 */
public class SystemService implements ISystemService {

  static final String EULA_ACCEPTED_KEY = "jtest.eula.accepted"; //$NON-NLS-1$

  private static final String _IDE_PORT_PROPERTY = "jtest.ide.local.port"; //$NON-NLS-1$

  private static final String _ENCRYPTED_PREFIX = "{aes}"; //$NON-NLS-1$

  private static final int _NONCE_LENGTH = 12;

  private static final int _TAG_BITS = 128;

  private final Properties _preferences;

  public SystemService( Properties preferences ) {
    _preferences = preferences == null ? new Properties() : preferences;
  }

  @Override
  public boolean isIdeControlled() {
    String sPort = System.getProperty( _IDE_PORT_PROPERTY );
    return sPort != null && sPort.trim().length() > 0;
  }

  @Override
  public boolean isEulaAccepted( File installDir, IConsole console ) {
    String sAccepted = _preferences.getProperty( EULA_ACCEPTED_KEY );
    if( Boolean.parseBoolean( sAccepted == null ? null : sAccepted.trim() ) ) {
      return true;
    }
    if( console != null ) {
      String sWhere = installDir == null ? "jtestcli.properties" //$NON-NLS-1$
                                         : new File( new File( installDir, "etc" ), "jtestcli.properties" ).getPath(); //$NON-NLS-1$ //$NON-NLS-2$
      console.writeln( "The license agreement must be accepted before the first run: set " + EULA_ACCEPTED_KEY //$NON-NLS-1$
          + "=true in " + sWhere + " or in a settings file.", MessageSeverity.HIGH ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return false;
  }

  @Override
  public String encryptPassword( String sPassword ) throws UnsupportedEncodingException {
    try {
      byte[] nonce = new byte[_NONCE_LENGTH];
      new SecureRandom().nextBytes( nonce );
      Cipher cipher = Cipher.getInstance( "AES/GCM/NoPadding" ); //$NON-NLS-1$
      cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( deriveKey(), "AES" ), new GCMParameterSpec( _TAG_BITS, nonce ) ); //$NON-NLS-1$
      byte[] encrypted = cipher.doFinal( sPassword.getBytes( StandardCharsets.UTF_8 ) );
      ByteBuffer buffer = ByteBuffer.allocate( nonce.length + encrypted.length );
      buffer.put( nonce ).put( encrypted );
      return _ENCRYPTED_PREFIX + Base64.getEncoder().encodeToString( buffer.array() );
    } catch( GeneralSecurityException exc ) {
      UnsupportedEncodingException uee = new UnsupportedEncodingException( exc.getMessage() );
      uee.initCause( exc );
      throw uee;
    }
  }

  private static byte[] deriveKey() throws GeneralSecurityException {
    MessageDigest digest = MessageDigest.getInstance( "SHA-256" ); //$NON-NLS-1$
    return digest.digest( ( "password-key:" + computeMachineId() ).getBytes( StandardCharsets.UTF_8 ) ); //$NON-NLS-1$
  }

  @Override
  public IMachineIdInfo getMachineIdInfo() {
    final String sMachineId = computeMachineId();
    final String sEnv = System.getProperty( "os.name" ) + " " + System.getProperty( "os.arch" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    return new IMachineIdInfo() {
      @Override
      public String getMachineId() {
        return sMachineId;
      }

      @Override
      public String getEnv() {
        return sEnv;
      }
    };
  }

  /**
   * @return the first 16 bytes, in upper-case hex, of the SHA-256 digest of the host name and the sorted hardware
   *         addresses of the network interfaces
   */
  static String computeMachineId() {
    StringBuilder source = new StringBuilder();
    try {
      source.append( InetAddress.getLocalHost().getHostName() );
    } catch( UnknownHostException exc ) {
      source.append( System.getenv().getOrDefault( "HOSTNAME", "localhost" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    List<String> addresses = new ArrayList<String>();
    try {
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      while( interfaces != null && interfaces.hasMoreElements() ) {
        NetworkInterface networkInterface = interfaces.nextElement();
        byte[] hardwareAddress = networkInterface.isLoopback() ? null : networkInterface.getHardwareAddress();
        if( hardwareAddress != null && hardwareAddress.length > 0 ) {
          addresses.add( toHex( hardwareAddress, hardwareAddress.length ) );
        }
      }
    } catch( SocketException exc ) {
      // the host name alone identifies the machine then
    }
    Collections.sort( addresses );
    for( String sAddress : addresses ) {
      source.append( '/' ).append( sAddress );
    }
    try {
      byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest( source.toString().getBytes( StandardCharsets.UTF_8 ) ); //$NON-NLS-1$
      return toHex( digest, 16 );
    } catch( GeneralSecurityException exc ) {
      throw new IllegalStateException( exc );
    }
  }

  private static String toHex( byte[] bytes, int iLength ) {
    StringBuilder sb = new StringBuilder( iLength * 2 );
    for( int i = 0; i < iLength; i++ ) {
      sb.append( String.format( "%02X", Integer.valueOf( bytes[i] & 0xff ) ) ); //$NON-NLS-1$
    }
    return sb.toString();
  }

  /**
   * Makes the system service of a context, over its settings.
   */
  public static class Factory implements ISystemService.Factory {

    @Override
    public ISystemService getService( IParasoftServiceContext context ) {
      return new SystemService( context == null ? null : context.getPreferences() );
    }
  }
}
