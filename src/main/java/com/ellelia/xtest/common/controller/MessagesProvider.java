package com.ellelia.xtest.common.controller;

import java.text.MessageFormat;

/**
 * The texts an analyzer shows while it runs (see {@link AnalyzerProgressManager}): a detail for one
 * testable, in the singular or the plural of what was made for it, and a summary at the end.
 * <ul>
 * <li>details: <code>{0}</code> the number made for the testable, <code>{1}</code> its path;</li>
 * <li>summary: <code>{0}</code> the number made in all, <code>{1}</code> the number of testables
 * analyzed.</li>
 * </ul>
 */
public class MessagesProvider
{
  private final String _sSingleDetail;
  private final String _sMultipleDetails;
  private final String _sSummaryPattern;

  public MessagesProvider( String sSingleDetail, String sMultipleDetails, String sSummaryPattern )
  {
    _sSingleDetail = sSingleDetail;
    _sMultipleDetails = sMultipleDetails;
    _sSummaryPattern = sSummaryPattern;
  }

  public String getDetail( int iCount, String sTestable )
  {
    String sPattern = iCount == 1 ? _sSingleDetail : _sMultipleDetails;
    return sPattern == null ? null : MessageFormat.format( sPattern, Integer.valueOf( iCount ), sTestable );
  }

  public String getSummary( long lCount, long lTestables )
  {
    return _sSummaryPattern == null ? null
        : MessageFormat.format( _sSummaryPattern, Long.valueOf( lCount ), Long.valueOf( lTestables ) );
  }
}
