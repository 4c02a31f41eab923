/*
 * Describes the XML analyzer to the host through one shared instance. It reports the fixed id and
 * message from IXMLAnalyzerConsts, the localized names loaded into Messages, and a version looked
 * up from the bundle that holds this class.
 */
package com.ellelia.jtest.standards.checkers.xml.internal.osgi;

import com.ellelia.jtest.analyzer.BundleUtil;
import com.ellelia.jtest.standards.checkers.xml.IXMLAnalyzerConsts;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;

/**
 * XML analyzer info.
 */
class XmlAnalyzerInfo implements IAnalyzerInfo
{
  /** Analyzer info instance. */
  private final static IAnalyzerInfo _INSTANCE = new XmlAnalyzerInfo();

  public String[] getAnalysisTypes()
  {
    // A new array is built on each call, so a caller that changes it cannot affect what later
    // callers receive.
    return new String[] { "static" };
  }

  public String getId()
  {
    return IXMLAnalyzerConsts.ANALYZER_ID;
  }

  public String getMessage()
  {
    return IXMLAnalyzerConsts.ANALYZER_MESSAGE;
  }

  public String getName()
  {
    return Messages.ANALYZER_NAME;
  }

  public String getShortName()
  {
    return Messages.ANALYZER_SHORT_NAME;
  }

  public String getVersion()
  {
    return BundleUtil.getBundleVersion( XmlAnalyzerInfo.class, IXMLAnalyzerConsts.ANALYZER_DEFAULT_VERSION );
  }

  /**
   * Provides analyzer information instance.
   */
  static IAnalyzerInfo getInstance()
  {
    return _INSTANCE;
  }
}
