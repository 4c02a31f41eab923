/*
 * Runs duplicate-code detection for one parser provider. getEnabledRules reads rule switches from
 * the test configuration; analyze uses it, tokenizes every input group into one TokenCollector,
 * and then calls findRuns or findRepeated for each implementation of each rule. Those two methods
 * pick candidate token indices, bucket them (split and groupOf, or lookup ids) so only likely
 * matches are compared, and build violations whose locations come from location and whose messages
 * use getContent. The only state kept across methods is the per-file line cache that getLines
 * fills lazily while messages are built and that analyze empties at its end.
 */
package com.ellelia.xtest.dupcode.analyzer;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.xtest.results.violations.DupCodePathElement;
import com.ellelia.jtest.xtest.results.violations.DupCodeViolation;
import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.dupcode.api.DupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeImpl;
import com.ellelia.xtest.dupcode.api.IDupCodeParser;
import com.ellelia.xtest.dupcode.api.IDupCodeRule;
import com.ellelia.xtest.dupcode.api.IDupCodeService;
import com.ellelia.xtest.dupcode.api.IDupCodeToken;
import com.ellelia.xtest.dupcode.api.IGroupDupCodeImpl;
import com.ellelia.xtest.dupcode.api.ISingleDupCodeImpl;
import com.ellelia.xtest.dupcode.api.ITokenProvider;
import com.ellelia.xtest.dupcode.api.ParserException;
import com.ellelia.xtest.dupcode.api.TestableInputKey;
import com.ellelia.xtest.dupcode.api.util.FlagsUtil;
import com.ellelia.xtest.results.api.IDupCodeViolation;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.ResultLocation;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Finds duplicate code with the parser and the rules of one parser provider. The files are
 * tokenized into one collector (the rules' token handlers ignore or mark tokens as they come);
 * then for each rule enabled in the test configuration and each of its implementations:
 * <ul>
 * <li>group implementations: runs of equal tokens from two candidate starts (in one file or in
 * two), as long as the implementation counts them, of at least its minimum length, that it
 * accepts; one violation for a fragment and its copies;</li>
 * <li>single implementations: candidate tokens with equal lookup ids; one violation for each
 * token that occurs more than once.</li>
 * </ul>
 * Each violation lies at its first fragment and has one path element per fragment. The rule
 * filters its violations last.
 */
public final class DupCodeEngine
{
  /** At most this many tokens after a start decide which starts are compared with each other. */
  private static final int _MAX_PREFIX = 8;

  private final IParasoftServiceContext _context;

  private final String _sAnalyzerId;

  private final Map<File, List<String>> _lines = new HashMap<File, List<String>>();

  /**
   * @param sAnalyzerId the analyzer id that the violations carry
   */
  public DupCodeEngine( IParasoftServiceContext context, String sAnalyzerId )
  {
    _context = context;
    _sAnalyzerId = sAnalyzerId;
  }

  /**
   * @return the rules of the provider that the test configuration enables (<code>&lt;id&gt;=true</code>)
   */
  public List<IDupCodeRule> getEnabledRules( IDupCodeService.IParserProvider provider )
  {
    List<IDupCodeRule> result = new ArrayList<IDupCodeRule>();
    // Without a test-configuration context the properties are empty, so no rule is enabled and
    // analyze returns an empty list.
    Properties properties = _context instanceof ITestConfigurationServiceContext
        ? ((ITestConfigurationServiceContext)_context).getTestConfiguration().getProperties()
        : new Properties();
    for( IDupCodeRule rule : provider.getRules() ) {
      // A missing property counts as false; the value is compared ignoring case, so "TRUE" enables
      // a rule while "yes" or "1" does not.
      if( Boolean.TRUE.toString().equalsIgnoreCase( properties.getProperty( rule.getId(), Boolean.FALSE.toString() ) ) ) {
        result.add( rule );
      }
    }
    return result;
  }

  /**
   * @return the duplicate-code violations of the enabled rules of the provider in the files
   */
  public List<IResult> analyze( IDupCodeService.IParserProvider provider, List<ITestableInput> inputs )
  {
    List<IDupCodeRule> rules = getEnabledRules( provider );
    if( rules.isEmpty() ) {
      return Collections.emptyList();
    }
    TokenCollector collector = new TokenCollector( rules );
    IDupCodeParser parser = provider.getParser();
    try {
      // The parser decides how inputs are grouped; within each group, inputs that are not files
      // are dropped before parsing.
      Iterator<List<ITestableInput>> groups = parser.getGroupingIterator( inputs.iterator() );
      while( groups.hasNext() ) {
        List<IFileTestableInput> files = new ArrayList<IFileTestableInput>();
        for( ITestableInput input : groups.next() ) {
          if( input instanceof IFileTestableInput ) {
            files.add( (IFileTestableInput)input );
          }
        }
        try {
          // Every group parses into the same collector, so duplicates between files of different
          // groups are found too; a group that fails is logged and skipped while the others still
          // run.
          parser.parse( collector, files );
        } catch( ParserException e ) {
          StaticLogger.error( "Duplicate code: files not tokenized: " + files, e ); //$NON-NLS-1$
        }
      }
    } finally {
      // Runs even when the grouping iterator or a parse throws something other than
      // ParserException.
      parser.cleanUp();
    }
    List<IResult> results = new ArrayList<IResult>();
    for( IDupCodeRule rule : rules ) {
      List<IDupCodeViolation> violations = new ArrayList<IDupCodeViolation>();
      // Each rule works on the token view the collector gives for its id; implementations that are
      // neither group nor single kinds are passed over.
      ITokenProvider tokens = collector.getTokens( rule.getId() );
      for( IDupCodeImpl impl : rule.getImplementations( _context, tokens ) ) {
        if( impl instanceof IGroupDupCodeImpl ) {
          violations.addAll( findRuns( collector, tokens, rule, (IGroupDupCodeImpl)impl ) );
        } else if( impl instanceof ISingleDupCodeImpl ) {
          violations.addAll( findRepeated( collector, rule, (ISingleDupCodeImpl)impl ) );
        }
      }
      // The rule sees the violations of all its implementations at once; a null answer adds
      // nothing for that rule.
      IDupCodeViolation[] filtered = rule.filterViolations( violations.toArray( new IDupCodeViolation[violations.size()] ) );
      if( filtered != null ) {
        Collections.addAll( results, filtered );
      }
    }
    // Emptied here, so source lines read for messages are not kept past this call.
    _lines.clear();
    return results;
  }

  private List<IDupCodeViolation> findRuns( TokenCollector collector, ITokenProvider tokens, IDupCodeRule rule,
                                            IGroupDupCodeImpl impl )
  {
    // Indices are added in ascending collector order, which the loop below relies on so that each
    // pair is tried from its lower start.
    List<Integer> candidates = new ArrayList<Integer>();
    for( int i = 0; i < collector.size(); i++ ) {
      DupCodeToken token = collector.get( i );
      long lLightToken = token.getLightToken();
      if( isCandidate( token, rule ) && impl.considerDuplicate( lLightToken ) && impl.isValidDuplication( lLightToken, i ) ) {
        candidates.add( Integer.valueOf( i ) );
      }
    }
    int iMin = impl.getMinDuplicatedTokens();
    // With a minimum of 5 the key covers the 4 tokens after a start, so start and key span 5
    // tokens; a minimum above 9 is capped at 8 key tokens, and a minimum of 1 or less gives an
    // empty key and one group of all candidates.
    Map<Integer, List<Integer>> groupOf = groupOf( split( impl, candidates, tokens, Math.min( iMin - 1, _MAX_PREFIX ) ) );

    List<IDupCodeViolation> result = new ArrayList<IDupCodeViolation>();
    // Starts already placed in a fragment; they can neither begin another duplicate nor join one
    // as a copy.
    Set<Integer> claimed = new HashSet<Integer>();
    List<int[][]> clusters = new ArrayList<int[][]>(); // fragments: {start index, end index}
    for( Integer first : candidates ) {
      List<Integer> group = groupOf.get( first );
      if( group == null || claimed.contains( first ) ) {
        continue;
      }
      IDupCodeToken start = tokens.get( first.intValue() );
      List<int[]> fragments = new ArrayList<int[]>();
      for( Integer other : group ) {
        // Only later starts are tried, so each pair is compared once; isCovered skips pairs that
        // merely lie inside a duplicate already reported.
        if( other.intValue() <= first.intValue() || claimed.contains( other ) || isCovered( clusters, first.intValue(), other.intValue() ) ) {
          continue;
        }
        IDupCodeToken otherStart = tokens.get( other.intValue() );
        int iCount = impl.countDuplicateTokens( start, otherStart );
        // iCount is the run length the implementation measures; zero, or a match it rejects,
        // leaves the pair out.
        if( iCount > 0 && impl.acceptMatch( start, otherStart, iCount, iMin ) ) {
          // The first fragment is added with the first accepted match and keeps that length; each
          // later copy gets its own, e.g. runs of 12 and then 15 tokens end 11 and 14 tokens after
          // their starts.
          if( fragments.isEmpty() ) {
            fragments.add( new int[] { first.intValue(), tokens.get( start, iCount - 1 ).getIndex() } );
          }
          fragments.add( new int[] { other.intValue(), tokens.get( otherStart, iCount - 1 ).getIndex() } );
          claimed.add( other );
        }
      }
      if( fragments.isEmpty() ) {
        continue;
      }
      claimed.add( first );
      // Recording the cluster lets isCovered drop the shifted sub-runs of this duplicate when
      // later starts are tried.
      clusters.add( fragments.toArray( new int[fragments.size()][] ) );
      IPathElement[] elements = new IPathElement[fragments.size()];
      for( int i = 0; i < elements.length; i++ ) {
        IDupCodeToken from = tokens.get( fragments.get( i )[0] );
        IDupCodeToken to = tokens.get( fragments.get( i )[1] );
        elements[i] = new DupCodePathElement( impl.getChildViolationMessage( from, to ), location( from, to ) );
      }
      // The violation's location and message come from the first fragment, the one with the lowest
      // start.
      IDupCodeToken end = tokens.get( fragments.get( 0 )[1] );
      String sMessage = impl.getViolationMessage( getContent( start, end ), start, end );
      result.add( new DupCodeViolation( rule.getId(), _sAnalyzerId, location( start, end ), sMessage, rule.getLanguageId(), elements ) );
    }
    return result;
  }

  private List<IDupCodeViolation> findRepeated( TokenCollector collector, IDupCodeRule rule, ISingleDupCodeImpl impl )
  {
    List<Integer> candidates = new ArrayList<Integer>();
    for( int i = 0; i < collector.size(); i++ ) {
      DupCodeToken token = collector.get( i );
      long lLightToken = token.getLightToken();
      // Unlike the group kind, this implementation also gets the index when deciding whether a
      // token counts.
      if( isCandidate( token, rule ) && impl.considerDuplicate( lLightToken, i ) && impl.isValidDuplication( lLightToken, i ) ) {
        candidates.add( Integer.valueOf( i ) );
      }
    }
    Collection<List<Integer>> groups;
    // The implementation's own grouping wins; only a null map falls back to grouping by lookup id.
    Map<String, List<Integer>> split = impl.splitTokenIndices( candidates );
    if( split != null ) {
      groups = split.values();
    } else {
      Map<Integer, List<Integer>> byLookupId = new HashMap<Integer, List<Integer>>();
      for( Integer index : candidates ) {
        Integer lookupId = Integer.valueOf( impl.getLookupID( collector.get( index.intValue() ).getLightToken() ) );
        List<Integer> group = byLookupId.get( lookupId );
        if( group == null ) {
          group = new ArrayList<Integer>();
          byLookupId.put( lookupId, group );
        }
        group.add( index );
      }
      groups = byLookupId.values();
    }
    // Tokens seen only once are dropped; sorting within and across groups gives a fixed order,
    // since HashMap values come in no defined order. For example, group {40, 7, 19} becomes [7,
    // 19, 40] and is reported at index 7 with three path elements.
    List<List<Integer>> ordered = new ArrayList<List<Integer>>();
    for( List<Integer> group : groups ) {
      if( group.size() > 1 ) {
        List<Integer> sorted = new ArrayList<Integer>( group );
        Collections.sort( sorted );
        ordered.add( sorted );
      }
    }
    ordered.sort( ( g1, g2 ) -> g1.get( 0 ).compareTo( g2.get( 0 ) ) );
    List<IDupCodeViolation> result = new ArrayList<IDupCodeViolation>();
    for( List<Integer> group : ordered ) {
      IPathElement[] elements = new IPathElement[group.size()];
      for( int i = 0; i < elements.length; i++ ) {
        IDupCodeToken token = collector.get( group.get( i ).intValue() );
        elements[i] = new DupCodePathElement( impl.getChildViolationMessage( token ), location( token, token ) );
      }
      IDupCodeToken first = collector.get( group.get( 0 ).intValue() );
      result.add( new DupCodeViolation( rule.getId(), _sAnalyzerId, location( first, first ),
                                        impl.getViolationMessage( first.getText(), first ), rule.getLanguageId(), elements ) );
    }
    return result;
  }

  private static boolean isCandidate( DupCodeToken token, IDupCodeRule rule )
  {
    // End-of-file markers are never used as a start or a repeated token.
    return !TokenCollector.isIgnored( token, rule.getId() )
        && !FlagsUtil.LightTokenFlags.isFlagSet( token, FlagsUtil.LightTokenFlags.END_OF_FILE );
  }

  /**
   * The groups within which starts are compared: those the implementation gives, or else the
   * starts whose next tokens (up to <code>iPrefix</code> of them, that any accepted run shares)
   * have equal lookup ids.
   */
  private static Collection<List<Integer>> split( IGroupDupCodeImpl impl, List<Integer> candidates, ITokenProvider tokens,
                                                  int iPrefix )
  {
    Map<String, List<Integer>> split = impl.splitTokenIndices( candidates );
    // A non-null map from the implementation replaces the prefix grouping below.
    if( split != null ) {
      return split.values();
    }
    Map<List<Integer>, List<Integer>> byPrefix = new HashMap<List<Integer>, List<Integer>>();
    for( Integer index : candidates ) {
      IDupCodeToken start = tokens.get( index.intValue() );
      List<Integer> key = new ArrayList<Integer>();
      for( int iOffset = 1; iOffset <= iPrefix; iOffset++ ) {
        IDupCodeToken next = tokens.get( start, iOffset );
        // A key that meets the end of a file stops there and ends with -1 minus that marker's
        // index, e.g. -42 for index 41, so only starts that reach the same marker after the same
        // number of tokens share the key.
        if( FlagsUtil.LightTokenFlags.isFlagSet( next, FlagsUtil.LightTokenFlags.END_OF_FILE ) ) {
          key.add( Integer.valueOf( -1 - next.getIndex() ) );
          break;
        }
        key.add( Integer.valueOf( impl.getLookupID( next.getLightToken() ) ) );
      }
      List<Integer> group = byPrefix.get( key );
      if( group == null ) {
        group = new ArrayList<Integer>();
        byPrefix.put( key, group );
      }
      group.add( index );
    }
    return byPrefix.values();
  }

  private static Map<Integer, List<Integer>> groupOf( Collection<List<Integer>> groups )
  {
    Map<Integer, List<Integer>> result = new HashMap<Integer, List<Integer>>();
    for( List<Integer> group : groups ) {
      // Single-member groups are left out, so a start missing from the map has nothing to compare
      // with.
      if( group.size() < 2 ) {
        continue;
      }
      List<Integer> sorted = new ArrayList<Integer>( group );
      Collections.sort( sorted );
      for( Integer index : sorted ) {
        // Every member maps to the same sorted list, so any start finds its whole group, in
        // ascending order.
        result.put( index, sorted );
      }
    }
    return result;
  }

  /**
   * @return true when the two starts lie at the same distance into two fragments of a duplicate
   *         found before (a part of that duplicate)
   */
  private static boolean isCovered( List<int[][]> clusters, int iFirst, int iOther )
  {
    // Example: a cluster with fragments [10, 29] and [50, 69] covers the pair 12 and 52 (both 2
    // tokens in) but not 12 and 53.
    for( int[][] fragments : clusters ) {
      for( int[] fragment1 : fragments ) {
        if( iFirst < fragment1[0] || iFirst > fragment1[1] ) {
          continue;
        }
        for( int[] fragment2 : fragments ) {
          if( fragment2 != fragment1 && iOther >= fragment2[0] && iOther <= fragment2[1]
              && iFirst - fragment1[0] == iOther - fragment2[0] ) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static ResultLocation location( IDupCodeToken from, IDupCodeToken to )
  {
    ISourceRange start = from.getPosition();
    ISourceRange end = to.getPosition();
    TestableInputKey key = from.getInputKey();
    // The range runs from the start of the first token to the end of the last; the input is taken
    // from the first token's key only, so both tokens are expected to lie in one file.
    return new ResultLocation( key.getTestableInput(), new SourceRange( start.getStartLine(), start.getStartLineOffset(),
                                                                        end.getEndLine(), end.getEndLineOffset() ) );
  }

  /**
   * @return the source text from the start of the first token to the end of the last, or the
   *         token texts when the file cannot be read
   */
  private String getContent( IDupCodeToken from, IDupCodeToken to )
  {
    List<String> lines = getLines( from.getInputKey().getFile() );
    ISourceRange start = from.getPosition();
    ISourceRange end = to.getPosition();
    // Falls back to the two token texts when the file is unreadable, or when the range lies
    // outside the file or ends before it starts.
    if( lines == null || start.getStartLine() < 1 || end.getEndLine() > lines.size() || end.getEndLine() < start.getStartLine() ) {
      return from.getText() + " ... " + to.getText(); //$NON-NLS-1$
    }
    StringBuilder sb = new StringBuilder();
    for( int iLine = start.getStartLine(); iLine <= end.getEndLine(); iLine++ ) {
      String sLine = lines.get( iLine - 1 );
      // Lines are numbered from 1; offsets are clamped to the line, and the end offset is
      // inclusive, hence the +1. For "int a = b;" with start offset 4 and end offset 8 on that
      // line, the text is "a = b".
      int iFrom = iLine == start.getStartLine() ? Math.max( 0, Math.min( start.getStartLineOffset(), sLine.length() ) ) : 0;
      int iTo = iLine == end.getEndLine() ? Math.max( iFrom, Math.min( end.getEndLineOffset() + 1, sLine.length() ) ) : sLine.length();
      if( sb.length() > 0 ) {
        sb.append( '\n' );
      }
      sb.append( sLine, iFrom, iTo );
    }
    // Lines are joined with newlines and the leading and trailing whitespace of the whole fragment
    // is trimmed.
    return sb.toString().trim();
  }

  private List<String> getLines( File file )
  {
    // A null file is not cached and simply gives the fallback text.
    if( file == null ) {
      return null;
    }
    // An unreadable file is cached as null, so it is neither read again nor warned about twice
    // within one analyze call.
    if( !_lines.containsKey( file ) ) {
      List<String> lines;
      try {
        try {
          lines = Files.readAllLines( file.toPath(), StandardCharsets.UTF_8 );
        } catch( CharacterCodingException e ) {
          // A file that is not valid UTF-8 is read again as ISO-8859-1, which maps every byte to a
          // character, so only I/O failures end in null.
          lines = Files.readAllLines( file.toPath(), StandardCharsets.ISO_8859_1 );
        }
      } catch( IOException e ) {
        StaticLogger.warn( "Cannot read " + file, e ); //$NON-NLS-1$
        lines = null;
      }
      _lines.put( file, lines );
    }
    return _lines.get( file );
  }
}
