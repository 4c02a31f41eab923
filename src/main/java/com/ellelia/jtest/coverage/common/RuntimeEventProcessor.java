/*
 * Collects covered-line events from runtime coverage files and turns them into compact per-class
 * records. processFile hands this object as listener to CoverageBuilder, which reports events
 * through addCoveredLineEvent(s) into a temporary class, test case id, test id and line set map.
 * It then converts each leaf into a TestCoverageInfo whose string ids become long keys from two
 * StringCaches. It appends these to the class's list, counts lines with and without a real test
 * id, and clears the temporary map. Callers enumerate getClassIds, take each list with
 * removeTestCoverageInfos, and resolve the ids with getTestCaseId and getTestId.
 */
package com.ellelia.jtest.coverage.common;

import com.ellelia.jtest.common.basic.exceptions.DataFileException;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.instrumentation.data.runtime.api.ICoveredLine;
import com.ellelia.jtest.instrumentation.reporter.core.CoverageBuilder;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRuntimeEventReaderListener;
import com.ellelia.jtest.util.IntegerPooler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RuntimeEventProcessor implements IRuntimeEventReaderListener, IJtestLogger
{
  private final IJtestApplicationContext              _context;
  /**
   * Finished records per class id; they build up across processFile calls until
   * removeTestCoverageInfos takes them out.
   */
  private Map<Long, List<TestCoverageInfo>> _hClassTestCoverageInfos          = null;
  /**
   * Temporary nesting of class id, test case id, test id and distinct line numbers, filled while a
   * file is read and emptied at the end of processFile.
   */
  private Map<Long, Map<String, Map<String, Set<Integer>>>> _hRuntimeCoverageData = null;
  private IntegerPooler                     _integerPooler                    = null;
  private StringCache                       _testCaseIdCache                  = null;
  private StringCache                       _testIdCache                      = null;

  /**
   * Without a context, null is passed on to CoverageBuilder.readRuntimeCoverage.
   */
  public RuntimeEventProcessor()
  {
    this( null );
  }

  public RuntimeEventProcessor( IJtestApplicationContext context )
  {
    _context = context;
    _hRuntimeCoverageData = new HashMap<>();
    _integerPooler = new IntegerPooler();
    _testCaseIdCache = new StringCache();
    _testIdCache = new StringCache();
    _hClassTestCoverageInfos = new HashMap<>();
  }

  /**
   * Synchronized so concurrent calls do not interleave in the shared temporary map and id caches;
   * the getters and removeTestCoverageInfos are not synchronized.
   */
  public synchronized ProcessInfo processFile( File runtimeDataFile, Set<Long> staticIds ) throws DataFileException
  {
    CoverageBuilder.readRuntimeCoverage( this, runtimeDataFile, _context, staticIds );
    ProcessInfo processInfo = new ProcessInfo();

    for( Long classId : _hRuntimeCoverageData.keySet().toArray( new Long[0] ) )
    {
      List<TestCoverageInfo> cInfo = _hClassTestCoverageInfos.get( classId );
      // A class already seen in an earlier file reuses its list, so records from several files sit
      // together, possibly with the same test case and test ids more than once.
      if( cInfo == null )
      {
        cInfo = new ArrayList<>();
        _hClassTestCoverageInfos.put( classId, cInfo );
      }
      Map<String, Map<String, Set<Integer>>> hTestCaseTestLines = _hRuntimeCoverageData.get( classId );
      for( String sTestCaseId : hTestCaseTestLines.keySet() )
      {
        Map<String, Set<Integer>> hTestLines = hTestCaseTestLines.get( sTestCaseId );
        for( String sTestId : hTestLines.keySet() )
        {
          Set<Integer> hsLines = hTestLines.get( sTestId );
          // store returns the same key for an equal string, so looking up the test case id once
          // per test yields one key for all its tests.
          long lTestCaseId = _testCaseIdCache.store( sTestCaseId );
          long lTestId = _testIdCache.store( sTestId );
          TestCoverageInfo tci = new TestCoverageInfo( lTestCaseId, lTestId, hsLines );
          cInfo.add( tci );

          // Counts are of distinct lines per class, test case and test, so a line hit by two tests
          // counts twice; e.g. lines {3,5} under NO_TEST and {5} under test T add 2 without and 1
          // with a test id.
          if( "NO_TEST".equals( sTestId ) ) //$NON-NLS-1$
          {
            processInfo.addLinesWithNoTestId( hsLines.size() );
          }
          else
          {
            processInfo.addLinesWithTestId( hsLines.size() );
          }
        }
      }
    }

    // Clearing here keeps the next file's processing from converting and counting these events
    // again.
    _hRuntimeCoverageData.clear();

    return processInfo;
  }

  public Long[] getClassIds()
  {
    return _hClassTestCoverageInfos.keySet().toArray( new Long[0] );
  }

  public List<TestCoverageInfo> removeTestCoverageInfos( long classId )
  {
    // Gives null for a class id never seen or already removed.
    return _hClassTestCoverageInfos.remove( Long.valueOf( classId ) );
  }

  public String getTestCaseId( long lTestCaseId )
  {
    return _testCaseIdCache.get( lTestCaseId );
  }

  public String getTestId( long lTestId )
  {
    return _testIdCache.get( lTestId );
  }

  //------------
  // BEGIN IRuntimeEventReaderListener
  //------------

  @Override
  public String recalculateTestId( String sTestId )
  {
    // ids based on unit tests are not supported, fall back to NO_TEST
    warn( String.format( "Unsupported id '%s' based on Unit Tests, enforcing NO_TEST id", sTestId ) );
    // Every recalculated id becomes NO_TEST, which processFile then counts among lines without a
    // test id.
    return "NO_TEST"; //$NON-NLS-1$
  }

  @Override
  public void addCoveredLineEvents( List<ICoveredLine> coveredLineEvents, String currentTestId, String currentTestCaseId )
  {
    for( ICoveredLine coveredLine : coveredLineEvents )
    {
      addCoveredLineEvent( coveredLine, currentTestId, currentTestCaseId );
    }
  }

  @Override
  public void addCoveredLineEvent( ICoveredLine coveredLine, String currentTestId, String currentTestCaseId )
  {
    Long classId = coveredLine.getClassId();

    Map<String, Map<String, Set<Integer>>> hClassIdMap = _hRuntimeCoverageData.get( classId );
    if( hClassIdMap == null )
    {
      hClassIdMap = new HashMap<>();
      _hRuntimeCoverageData.put( classId, hClassIdMap );
    }

    Map<String, Set<Integer>> hTestCaseIdMap = hClassIdMap.get( currentTestCaseId );
    if( hTestCaseIdMap == null )
    {
      hTestCaseIdMap = new HashMap<>();
      hClassIdMap.put( currentTestCaseId, hTestCaseIdMap );
    }

    Set<Integer> hsLine = hTestCaseIdMap.get( currentTestId );
    if( hsLine == null )
    {
      hsLine = new HashSet<>();
      hTestCaseIdMap.put( currentTestId, hsLine );
    }

    // The set keeps each line once per class, test case and test, however many events report it.
    hsLine.add( _integerPooler.getInteger( coveredLine.getLine() ) );
  }

  //------------
  // END IRuntimeEventReaderListener
  //------------

  private static class StringCache
  {
    /**
     * Key to string; a key is the string's hashCode widened to long, or an index key from
     * _indexedId when that hash slot already holds a different string.
     */
    private final HashMap<Long, String> _hLongString;
    /**
     * Strings that were given an index key after a collision, so storing them again returns that
     * same index key.
     */
    private final HashMap<String, Long> _hCollidedKeys = new HashMap<>();
    /**
     * Next candidate index key; it starts at 1 so probing does not begin at the null key, and it
     * never moves backwards.
     */
    private long                        _indexedId         = 1L;
    private long                        _lIndexedIdUsed    = 0L;
    private static final long           _NULL_KEY          = 0L;

    public StringCache()
    {
      _hLongString = new HashMap<>();
    }

    /**
     * E.g. if "a" and "b" shared hash h, store("a") gives h, store("b") finds "a" at h and probes
     * from _indexedId to the first free key, say 1, and a later store("b") returns 1 from
     * _hCollidedKeys; null always gives 0.
     */
    public Long store( String sData )
    {
      if( sData == null )
      {
        return _NULL_KEY;
      }
      long lKey = sData.hashCode();
      String sValue = _hLongString.get( Long.valueOf( lKey ) );
      if( sValue == null )
      {
        _hLongString.put( lKey, sData );
        return lKey;
      }
      else if( sValue.equals( sData ) )
      {
        return lKey;
      }
      Long lCollidedKey = _hCollidedKeys.get( sData );
      if( lCollidedKey != null )
      {
        return lCollidedKey;
      }
      // hash collision: look for the next free indexed key
      do
      {
        // Index keys share the map with hash keys, so an index already taken, by a hash key or an
        // earlier index, is skipped.
        if( !_hLongString.containsKey( Long.valueOf( _indexedId ) ) )
        {
          _hLongString.put( _indexedId, sData );
          _hCollidedKeys.put( sData, Long.valueOf( _indexedId ) );
          _lIndexedIdUsed++;
          return Long.valueOf( _indexedId );
        }
        else
        {
          // The probe ends only when the counter wraps through the negative range back to 0, after
          // which the exception below is thrown.
          _indexedId++;
        }
      }
      while( _indexedId != 0 );

      throw new IllegalStateException( "Cache is full!" );
    }

    public String get( long key )
    {
      // Key 0 from a null id resolves to null only while no stored string has taken key 0.
      return _hLongString.get( key );
    }

    public long getIndexedIdUsed()
    {
      // Number of strings that needed an index key because of a hash collision.
      return _lIndexedIdUsed;
    }
  }

  /**
   * Line counts from one processFile call; the adders are private, so only the enclosing class can
   * change them.
   */
  public static class ProcessInfo
  {
    private long _lLinesWithTestId = 0;
    private long _lLinesWithNoTestId = 0;

    private void addLinesWithNoTestId( int amount )
    {
      _lLinesWithNoTestId += amount;
    }

    private void addLinesWithTestId( int amount )
    {
      _lLinesWithTestId += amount;
    }

    public long getLinesWithTestId()
    {
      return _lLinesWithTestId;
    }

    public long getLinesWithNoTestId()
    {
      return _lLinesWithNoTestId;
    }

  }

  /**
   * Record of the distinct lines one test of one test case covered in a class, with ids that are
   * StringCache keys for getTestCaseId and getTestId.
   */
  public static class TestCoverageInfo
  {
    private final long _lTestCaseId;
    private final long _lTestId;
    private final int[]  _aLines;

    private TestCoverageInfo( long lTestCaseId, long lTestId, Set<Integer> hsLines )
    {
      _lTestCaseId = lTestCaseId;
      _lTestId = lTestId;
      // Lines are copied in the set's iteration order, so the array is not necessarily sorted.
      _aLines = new int[hsLines.size()];
      int index = 0;
      for( int line : hsLines )
      {
        _aLines[index++] = line;
      }
    }

    public long getTestCaseId()
    {
      return _lTestCaseId;
    }

    public long getTestId()
    {
      return _lTestId;
    }

    public int[] getLines()
    {
      // Hands out the internal array itself, so a caller that changes it changes the record.
      return _aLines;
    }

  }
}
