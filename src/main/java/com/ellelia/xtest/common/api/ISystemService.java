package com.ellelia.xtest.common.api;

import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * System facts of the run: IDE control, EULA acceptance, password encryption and machine id.
 */
public interface ISystemService extends IParasoftService
{
  boolean isIdeControlled();

  /**
   * @param installDir the installation folder, may be null
   * @param console where to tell the user about the EULA
   */
  boolean isEulaAccepted( File installDir, IConsole console );

  String encryptPassword( String sPassword ) throws UnsupportedEncodingException;

  IMachineIdInfo getMachineIdInfo();

  public interface Factory extends IParasoftServiceFactory<ISystemService, IParasoftServiceContext>
  {
  }
}
