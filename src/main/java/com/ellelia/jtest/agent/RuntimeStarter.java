package com.ellelia.jtest.agent;

import com.ellelia.jtest.instrumentation.util.RuntimeLogger;
import com.ellelia.jtest.runtime.CoverageHandler;
import com.ellelia.jtest.runtime.RuntimeData;
import com.ellelia.jtest.runtime.Tracer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Supplier;

/**
 * The agent's calls into the runtime, kept apart so that the runtime's classes are first looked up once
 * the runtime jar is on the class path.
 */
final class RuntimeStarter
{
  private RuntimeStarter()
  {
  }

  static void start( File runtimeDataDir, boolean bAssociateTests, File testInfoDir )
  {
    RuntimeData.start(runtimeDataDir, bAssociateTests, testInfoDir);
  }

  static void setJacocoExecData( Supplier<byte[]> jacocoExecData )
  {
    RuntimeData.getInstance().setJacocoExecData(jacocoExecData);
  }

  static Object newCoverageHandler()
  {
    return new CoverageHandler();
  }

  static Object newTracer()
  {
    return new Tracer();
  }

  static String runtimePackage()
  {
    return RuntimeData.class.getName();
  }

  /**
   * Sets the static field that the transformer added to the JDK class while it loaded. False when the
   * class was loaded before the agent started, and so has no such field.
   */
  static boolean installHandler( String sClassName, String sFieldName, Object value )
  {
    try {
      Field field = Class.forName(sClassName).getField(sFieldName);
      field.set(null, value);
      return true;
    } catch (NoSuchFieldException e) {
      RuntimeLogger.debug(sClassName + " was loaded before the agent started"); //$NON-NLS-1$
      return false;
    } catch (ReflectiveOperationException | RuntimeException e) {
      RuntimeLogger.warn("Cannot set " + sClassName + "." + sFieldName + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      return false;
    }
  }
}
