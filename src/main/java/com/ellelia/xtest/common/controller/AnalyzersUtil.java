package com.ellelia.xtest.common.controller;

import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds analyzers.
 */
public final class AnalyzersUtil
{
  private AnalyzersUtil()
  {}

  /**
   * @param asTypes analysis types, such as "static", "execution", "pre-analysis"
   * @return the analyzer services of the context that declare one of the types, in the order of
   *         the services
   */
  public static List<IAnalyzerService> getAnalyzersOfType( IParasoftServiceContext context, String[] asTypes )
  {
    List<String> wanted = Arrays.asList( asTypes );
    List<IAnalyzerService> result = new ArrayList<IAnalyzerService>();
    List<IAnalyzerService> services = ServiceUtil.getServices( IAnalyzerService.class, context );
    if( services == null ) {
      return result;
    }
    for( IAnalyzerService service : services ) {
      IAnalyzerInfo info = service != null ? service.getAnalyzerInfo() : null;
      String[] asServiceTypes = info != null ? info.getAnalysisTypes() : null;
      if( asServiceTypes == null ) {
        continue;
      }
      for( String sType : asServiceTypes ) {
        if( wanted.contains( sType ) ) {
          result.add( service );
          break;
        }
      }
    }
    return result;
  }
}
