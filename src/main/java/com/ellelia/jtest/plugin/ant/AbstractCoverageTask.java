package com.ellelia.jtest.plugin.ant;

import com.ellelia.jtest.plugin.ant.type.NestedTypes;

import com.ellelia.jtest.plugin.api.IPluginConfigurationConsts;
import java.io.File;

abstract class AbstractCoverageTask extends AbstractTask
{
   private String _runtimeDataLocationParam = null;
   private String _testInfoLocationParam = null;

   public void addConfiguredRuntimeDataLocation(NestedTypes.SimpleText runtimeDataLocation)
   {
      _runtimeDataLocationParam = runtimeDataLocation.getText();
   }

   /**
    * Sets the test info data location. If not set the default location is
    * {jtest.tmpdir}/unit_test_data
    */
   public void addConfiguredTestInfoDataLocation(NestedTypes.SimpleText testInfoLocation)
   {
      _testInfoLocationParam = testInfoLocation.getText();
   }

   /**
    * Return runtime data location. If parameter runtimeDataLocation is not
    * set, the default location is {jtest.tmpdir}/runtime_coverage.
    * 
    * @return runtime data location
    */
   public File getRuntimeDataLocation()
   {
      return getRuntimeDataLocation( false);
   }

   /**
    * Return runtime data location. If parameter runtimeDataLocation is not
    * set, the default location is {jtest.tmpdir}/runtime_coverage.
    * 
    * @param useLast
    *        if true use last reported temp dir, i.e. generated when task
    *        was run
    * @return runtime data location
    */
   public File getRuntimeDataLocation(boolean useLast)
   {
      return getRuntimeDir(useLast);
   }

   public File getTestInfoLocation(boolean useLast)
   {
      return getTestInfoDir(useLast);
   }

   protected File getRuntimeDir()
   {
      return getRuntimeDir(false);
   }

   protected File getTestInfoDir()
   {
      return getTestInfoDir(false);
   }

   protected File getRuntimeDir(boolean useLast)
   {
      // The task's own value wins, otherwise the jtest.runtimeDataLocation property is used. An
      // empty string counts as unset and falls back to runtime_coverage under the temp directory.
      String runtimeDataLocationParameter = validateParameter(_runtimeDataLocationParam, IPluginConfigurationConsts.RUNTIME_DATA_LOCATION_PROPERTY);
      if (runtimeDataLocationParameter == null || "".equals(runtimeDataLocationParameter))
      {
         File runtimeDirectory = new File(getTempDir(useLast), "runtime_coverage");
         // mkdir creates only the last level and its result is not checked, so the directory is
         // returned even if it could not be created.
         runtimeDirectory.mkdir();
         return runtimeDirectory;
      }
      File runtimeDirectory = new File(runtimeDataLocationParameter);
      runtimeDirectory.mkdir();
      return runtimeDirectory;
   }

   protected File getTestInfoDir(boolean useLast)
   {
      // The lookup is the same as for the runtime directory, with the jtest.testInfoLocation
      // property.
      String testInfoDirectoryPath = validateParameter(_testInfoLocationParam, IPluginConfigurationConsts.TEST_INFO_LOCATION_PROPERTY);
      if(testInfoDirectoryPath == null || "".equals(testInfoDirectoryPath))
      {
         // Unlike the runtime directory, missing parent directories are created here as well.
         File testInfoDirectory = new File(getTempDir(useLast), "unit_test_data");
         testInfoDirectory.mkdirs();
         testInfoDirectory.mkdir();
         return testInfoDirectory;
      }
      File testInfoDirectory = new File(testInfoDirectoryPath);
      testInfoDirectory.mkdirs();
      testInfoDirectory.mkdir();
      return testInfoDirectory;
   }
}
