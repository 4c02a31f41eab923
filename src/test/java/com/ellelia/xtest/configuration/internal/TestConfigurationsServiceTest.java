package com.ellelia.xtest.configuration.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationsService;
import com.ellelia.xtest.configuration.api.ITestConfigurationsUpgradeService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestConfigurationsServiceTest {

  @TempDir
  Path _dir;

  @AfterEach
  void uninstall() {
    // Clears the registry so one installed by a test does not reach the next one.
    ServiceUtil.setServicesProvider( null );
  }

  @Test
  void configurationLoadedByNameAndByPathGivesItsRuleSwitchesAndParameters() throws Exception {
    write( "install/configs/builtin/Recommended Rules.properties",
           "name=Recommended Rules\nFORMAT.IND=true\nFORMAT.IND.SIZE=4\nPB.UEI=false\njtest.execution.unittest.enabled=true\n" );
    File own = write( "elsewhere/mine.properties", "name=My Rules\nCODSTA.AL=true\n" );
    ITestConfigurationsService service = new TestConfigurationsService.Factory().getService( context( null ) );

    ITestConfiguration byUrl = service.getTestConfiguration( "builtin://Recommended Rules" );
    assertEquals( "Recommended Rules", byUrl.getName() );
    assertEquals( "builtin://Recommended Rules", byUrl.getConfigurationUrl() );
    Properties rules = byUrl.getProperties();
    assertEquals( "true", rules.getProperty( "FORMAT.IND" ) );
    assertEquals( "4", rules.getProperty( "FORMAT.IND.SIZE" ) );
    assertEquals( "false", rules.getProperty( "PB.UEI" ) );
    assertEquals( "true", rules.getProperty( "jtest.execution.unittest.enabled" ) );
    // A plain name resolves to the same built-in configuration.
    assertEquals( "builtin://Recommended Rules", service.getTestConfiguration( "Recommended Rules" ).getConfigurationUrl() );

    ITestConfiguration byPath = service.getTestConfiguration( own.getAbsolutePath() );
    assertEquals( "My Rules", byPath.getName() );
    assertEquals( "true", byPath.getProperties().getProperty( "CODSTA.AL" ) );
    // A configuration loaded from a path outside the known folders reports the file's URI as its
    // URL.
    assertEquals( own.toURI().toString(), byPath.getConfigurationUrl() );
  }

  @Test
  void plainNameFallsBackToUserFolderAndItsNamePropertyWhileUnknownNamesGiveNull() throws Exception {
    write( "install/configs/builtin/Base.properties", "name=Base\nA.B=true\n" );
    write( "users/team-2.properties", "name=Team Rules\nA.B=false\nA.C=true\n" );
    ITestConfigurationsService service = new TestConfigurationsService.Factory()
        .getService( context( _dir.resolve( "users" ).toString() ) );

    // Built-ins come before user files, and each is named by its file name, not by its name
    // property.
    assertEquals( Arrays.asList( "builtin://Base", "user://team-2" ), service.getAllTestConfigurationUrls() );
    // No file is called "Team Rules", so the match comes through the name property inside
    // team-2.properties.
    ITestConfiguration team = service.getTestConfiguration( "Team Rules" );
    assertEquals( "user://team-2", team.getConfigurationUrl() );
    assertEquals( "false", team.getProperties().getProperty( "A.B" ) );
    assertNull( service.getTestConfiguration( "user://Base" ) );
    assertNull( service.getTestConfiguration( "No Such Rules" ) );
    assertNull( service.getTestConfiguration( _dir.resolve( "missing.properties" ).toString() ) );
  }

  @Test
  void registeredUpgradeServicesRewriteLoadedProperties() throws Exception {
    write( "install/configs/builtin/Old.properties", "OLD.RULE=true\n" );
    // Moves OLD.RULE's value to NEW.RULE and reports whether anything changed; with no OLD.RULE it
    // returns false.
    ITestConfigurationsUpgradeService upgrade = properties -> {
      String sValue = (String)properties.remove( "OLD.RULE" );
      if( sValue == null ) {
        return false;
      }
      properties.setProperty( "NEW.RULE", sValue );
      return true;
    };
    TestServiceProvider.install().putService( ITestConfigurationsUpgradeService.class, upgrade );

    Properties properties = new TestConfigurationsService.Factory().getService( context( null ) )
        .getTestConfiguration( "Old" ).getProperties();
    assertNull( properties.getProperty( "OLD.RULE" ) );
    assertEquals( "true", properties.getProperty( "NEW.RULE" ) );
  }

  private IParasoftServiceContext context( String sUserDir ) {
    Properties preferences = new Properties();
    preferences.setProperty( "jtest.installdir", _dir.resolve( "install" ).toString() );
    if( sUserDir != null ) {
      preferences.setProperty( "jtest.configs.user.dir", sUserDir );
    }
    // The lambda is the context: its one abstract method returns these preferences.
    return () -> preferences;
  }

  private File write( String sPath, String sContent ) throws IOException {
    Path file = _dir.resolve( sPath );
    Files.createDirectories( file.getParent() );
    Files.write( file, sContent.getBytes( StandardCharsets.UTF_8 ) );
    return file.toFile();
  }
}
