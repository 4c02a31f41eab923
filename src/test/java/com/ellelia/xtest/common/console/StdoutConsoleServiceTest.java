/*
 * Prints messages of each severity, plus one without a severity, through a console from
 * StdoutConsoleService under a given verbosity preference. It captures System.out and checks which
 * lines appear.
 */
package com.ellelia.xtest.common.console;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class StdoutConsoleServiceTest
{
  private static String printAll( String sVerbosity )
  {
    Properties preferences = new Properties();
    if( sVerbosity != null ) {
      preferences.setProperty( StdoutConsoleService.VERBOSITY_KEY, sVerbosity );
    }
    IConsole console = new StdoutConsoleService.Factory().getService( () -> preferences ).getConsole( "test" );
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The autoflushing stream writes into a byte buffer, and the finally block restores the real
    // System.out even if a write fails.
    System.setOut( new PrintStream( bytes, true ) );
    try {
      console.writeln( "low", MessageSeverity.LOW );
      console.writeln( "normal", MessageSeverity.NORMAL );
      console.writeln( "high", MessageSeverity.HIGH );
      console.writeln( "plain" );
    } finally {
      System.setOut( out );
    }
    return bytes.toString().replace( System.lineSeparator(), "|" );
  }

  @Test
  void verbositySetsTheLeastSeverityPrinted()
  {
    // With no preference, normal and higher print. "high" prints everything, while "LOW" prints
    // only high and drops even the plain line.
    assertEquals( "normal|high|plain|", printAll( null ) );
    assertEquals( "low|normal|high|plain|", printAll( "high" ) );
    assertEquals( "high|", printAll( "LOW" ) );
  }
}
