/*
 * Loads every rule description from the providers once, caches the result, and answers filtered or
 * grouped views of it. On the first getRules call, load reads each provider's rules file and then
 * its mapping file. A rule element becomes a RuleDescription at once. A mapping or clone element
 * is queued as a Derived, and the queue is resolved against the loaded ids until no more entries
 * resolve, so a derived rule may point at another derived rule. getUnifiedRules then groups each
 * original with its clones into runs, by the switches and parameters of a test configuration.
 */
package com.ellelia.xtest.configuration.rules;

import com.ellelia.xtest.configuration.api.rules.IClonedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.IRuleRun;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.api.rules.IUnifiedRule;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.xml.sax.SAXException;

/**
 * Serves the rule descriptions that the registered {@link IRuleDescriptionProvider}s supply. A
 * provider's rules file (and its mapping file, if any) is XML:
 *
 * <pre>
 * &lt;rules&gt;
 *   &lt;rule id="CAT.RULE" category="CAT" severity="2" header="..." class="..." flag="..."&gt;
 *     &lt;messages&gt;&lt;msg index="1" value="..."/&gt;&lt;/messages&gt;   (the body: any elements)
 *   &lt;/rule&gt;
 *   &lt;mapping id="STD.RULE" original="CAT.RULE" [category= severity= header=]/&gt;
 *   &lt;clone id="CAT.RULE-1" original="CAT.RULE" [category= severity= header=]/&gt;
 * &lt;/rules&gt;
 * </pre>
 *
 * Every attribute of a rule element is one of its attributes; a missing category is the part of the
 * id before the provider's separator. A mapped or cloned rule takes the analyzer, body and
 * attributes of its original and what it does not say itself.
 */
public class RulesService implements IRulesService {

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( RulesService.class );

  private static final String _RULE_TAG = "rule"; //$NON-NLS-1$

  private static final String _MAPPING_TAG = "mapping"; //$NON-NLS-1$

  private static final String _CLONE_TAG = "clone"; //$NON-NLS-1$

  private static final String _ID_ATTR = "id"; //$NON-NLS-1$

  private static final String _ORIGINAL_ATTR = "original"; //$NON-NLS-1$

  private static final String _CATEGORY_ATTR = "category"; //$NON-NLS-1$

  private static final String _SEVERITY_ATTR = "severity"; //$NON-NLS-1$

  private static final String _HEADER_ATTR = "header"; //$NON-NLS-1$

  /**
   * Used when a rule element has no severity, or one that is not an integer.
   */
  private static final int _DEFAULT_SEVERITY = 3;

  private final IParasoftServiceContext _context;

  /**
   * Filled lazily by the synchronized getRules and never reloaded afterwards, so providers
   * registered later are not seen.
   */
  private List<IRuleDescription> _rules = null;

  /**
   * A service over the providers registered without a context (as the service registry makes it).
   */
  public RulesService() {
    this( null );
  }

  public RulesService( IParasoftServiceContext context ) {
    _context = context;
  }

  @Override
  public synchronized List<IRuleDescription> getRules() {
    if( _rules == null ) {
      _rules = Collections.unmodifiableList( load( ServiceUtil.getServices( IRuleDescriptionProvider.class, _context ) ) );
    }
    return _rules;
  }

  @Override
  public List<IRuleDescription> getRules( String sAnalyzerId ) {
    List<IRuleDescription> rules = new ArrayList<IRuleDescription>();
    for( IRuleDescription rule : getRules() ) {
      // A null analyzer id matches no rule and gives an empty list.
      if( sAnalyzerId != null && sAnalyzerId.equals( rule.getAnalyzerId() ) ) {
        rules.add( rule );
      }
    }
    return rules;
  }

  /**
   * For each rule that has clones: the runs of its rules (the rule and its clones) that the test
   * configuration enables, rules with the same parameters (<code>&lt;ruleId&gt;.&lt;PARAM&gt;</code>) in
   * one run.
   */
  @Override
  public List<IUnifiedRule> getUnifiedRules( Properties testConfiguration ) {
    // Only clones form families; mapped rules are left out. The key is the object that getOriginal
    // returns, so the families keep the order in which rules were loaded.
    Map<IRuleDescription, List<IRuleDescription>> family = new LinkedHashMap<IRuleDescription, List<IRuleDescription>>();
    for( IRuleDescription rule : getRules() ) {
      if( rule instanceof IClonedRuleDescription ) {
        IRuleDescription original = ((IClonedRuleDescription)rule).getOriginal();
        family.computeIfAbsent( original, r -> new ArrayList<IRuleDescription>() ).add( rule );
      }
    }
    List<IUnifiedRule> unified = new ArrayList<IUnifiedRule>();
    for( Map.Entry<IRuleDescription, List<IRuleDescription>> entry : family.entrySet() ) {
      List<IRuleDescription> members = new ArrayList<IRuleDescription>();
      // The original comes first, so it leads its run and is the rule that runs.
      members.add( entry.getKey() );
      members.addAll( entry.getValue() );
      // A run is keyed by the parameter map. TreeMap equality compares entries, so rules with the
      // same parameters share a key. For example, if A.X.P=1 and A.X-1.P=1 are both enabled, the
      // run is [A.X, A.X-1]. If A.X-1.P=2, there are two runs.
      Map<Map<String, String>, List<IRuleDescription>> runs = new LinkedHashMap<Map<String, String>, List<IRuleDescription>>();
      for( IRuleDescription member : members ) {
        // parseBoolean is true only for "true", ignoring case. A missing switch disables the
        // member.
        if( Boolean.parseBoolean( testConfiguration.getProperty( member.getRuleId() ) ) ) {
          runs.computeIfAbsent( getParameters( testConfiguration, member.getRuleId() ), p -> new ArrayList<IRuleDescription>() )
              .add( member );
        }
      }
      List<IRuleRun> ruleRuns = new ArrayList<IRuleRun>();
      for( List<IRuleDescription> run : runs.values() ) {
        // Each lambda captures its own list, and that list is the run's rule list.
        ruleRuns.add( () -> run );
      }
      // Added even when no member is enabled, in which case the rule has an empty list of runs.
      unified.add( new UnifiedRule( entry.getKey(), ruleRuns ) );
    }
    return unified;
  }

  private static Map<String, String> getParameters( Properties testConfiguration, String sRuleId ) {
    String sPrefix = sRuleId + '.';
    Map<String, String> parameters = new TreeMap<String, String>();
    // stringPropertyNames also includes keys from the Properties defaults.
    for( String sKey : testConfiguration.stringPropertyNames() ) {
      if( sKey.startsWith( sPrefix ) ) {
        parameters.put( sKey.substring( sPrefix.length() ), testConfiguration.getProperty( sKey ) );
      }
    }
    return parameters;
  }

  private static List<IRuleDescription> load( List<IRuleDescriptionProvider> providers ) {
    // A LinkedHashMap keyed by id keeps the load order, and for a rule element the first
    // description of an id wins.
    Map<String, IRuleDescription> rules = new LinkedHashMap<String, IRuleDescription>();
    List<Derived> derived = new ArrayList<Derived>();
    for( IRuleDescriptionProvider provider : providers ) {
      if( provider == null ) {
        continue;
      }
      // For each provider, the rules file is read before the mapping file. Providers are read in
      // the order ServiceUtil returns them.
      read( provider, provider.getRulesFile(), rules, derived );
      read( provider, provider.getMappingFile(), rules, derived );
    }
    // derived rules may stand for other derived rules: resolve until nothing more resolves
    boolean bProgress = true;
    // Each pass resolves the entries whose original is loaded by now. For example, if clone C of B
    // is queued before mapping B of A, the first pass skips C and resolves B, and the second pass
    // resolves C. The loop stops once a pass resolves nothing.
    while( !derived.isEmpty() && bProgress ) {
      bProgress = false;
      // i advances only when an entry stays in the list, because removing an entry shifts the next
      // one into index i.
      for( int i = 0; i < derived.size(); ) {
        Derived next = derived.get( i );
        IRuleDescription original = rules.get( next._sOriginalId );
        if( original == null ) {
          i++;
          continue;
        }
        // If the id is already taken, the derived description is dropped but still removed from
        // the queue, so it is not reported below.
        rules.putIfAbsent( next._sId, next.create( original ) );
        derived.remove( i );
        bProgress = true;
      }
    }
    // What remains has an original that was never loaded, or points into a cycle of derived rules.
    for( Derived unresolved : derived ) {
      _LOGGER.warn( "Rule " + unresolved._sId + " stands for unknown rule " + unresolved._sOriginalId ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return new ArrayList<IRuleDescription>( rules.values() );
  }

  private static void read( IRuleDescriptionProvider provider, URL url, Map<String, IRuleDescription> rules,
                            List<Derived> derived ) {
    if( url == null ) {
      return;
    }
    Document document;
    try( InputStream in = url.openStream() ) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      document = builder.parse( in );
    }
    catch( IOException | ParserConfigurationException | SAXException exc ) {
      _LOGGER.error( "Cannot read rule descriptions of " + provider.getProviderId() + " from " + url, exc ); //$NON-NLS-1$ //$NON-NLS-2$
      // The failure is logged and only this file is skipped, so the other files and providers
      // still load.
      return;
    }
    // Only direct children of the root element are read. Tags other than rule, mapping and clone
    // are ignored.
    for( Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling() ) {
      if( node.getNodeType() != Node.ELEMENT_NODE ) {
        continue;
      }
      Element element = (Element)node;
      String sId = element.getAttribute( _ID_ATTR );
      // DOM getAttribute returns an empty string for a missing attribute, so an empty check covers
      // both a missing and an empty id.
      if( sId.isEmpty() ) {
        _LOGGER.warn( "Rule without id in " + url ); //$NON-NLS-1$
        continue;
      }
      String sTag = element.getTagName();
      if( _RULE_TAG.equals( sTag ) ) {
        if( rules.containsKey( sId ) ) {
          _LOGGER.warn( "Rule " + sId + " described twice, the second description in " + url + " is ignored" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          continue;
        }
        rules.put( sId, new RuleDescription( sId, getCategory( element, sId, provider.getSeparator() ),
                                             getSeverity( element, _DEFAULT_SEVERITY ), element.getAttribute( _HEADER_ATTR ),
                                             provider.getAnalyzerId(), provider.getProviderId(),
                                             RuleDescriptionBody.readAttributes( element ), new RuleDescriptionBody( element ) ) );
      }
      else if( _MAPPING_TAG.equals( sTag ) || _CLONE_TAG.equals( sTag ) ) {
        // The DOM element is kept, because category, header, severity and attributes are read from
        // it only when the original is known.
        derived.add( new Derived( provider, element, _CLONE_TAG.equals( sTag ) ) );
      }
    }
  }

  private static String getCategory( Element element, String sId, char cSeparator ) {
    String sCategory = element.getAttribute( _CATEGORY_ATTR );
    if( !sCategory.isEmpty() ) {
      return sCategory;
    }
    int iSeparator = sId.lastIndexOf( cSeparator );
    // This is the text before the last separator. With '.', "CAT.RULE" gives "CAT" and "A.B.C"
    // gives "A.B". With no separator, or one at index 0, it gives null.
    return iSeparator > 0 ? sId.substring( 0, iSeparator ) : null;
  }

  private static int getSeverity( Element element, int iDefault ) {
    String sSeverity = element.getAttribute( _SEVERITY_ATTR ).trim();
    if( sSeverity.isEmpty() ) {
      return iDefault;
    }
    try {
      return Integer.parseInt( sSeverity );
    }
    catch( NumberFormatException exc ) {
      // For example, severity="high" is logged here and the default is returned; for a derived
      // rule, that default is the original's severity.
      _LOGGER.warn( "Invalid severity " + sSeverity + " of rule " + element.getAttribute( _ID_ATTR ) ); //$NON-NLS-1$ //$NON-NLS-2$
      return iDefault;
    }
  }

  /**
   * A mapped or cloned rule read from a file, waiting for its original.
   */
  private static final class Derived {

    private final IRuleDescriptionProvider _provider;

    private final Element _element;

    private final boolean _bClone;

    private final String _sId;

    private final String _sOriginalId;

    Derived( IRuleDescriptionProvider provider, Element element, boolean bClone ) {
      _provider = provider;
      _element = element;
      _bClone = bClone;
      _sId = element.getAttribute( _ID_ATTR );
      _sOriginalId = element.getAttribute( _ORIGINAL_ATTR );
    }

    IRuleDescription create( IRuleDescription original ) {
      // hasAttribute separates an empty category from a missing one. Here category="" stays empty,
      // while getCategory would fall back to the id for a rule element.
      String sCategory = _element.hasAttribute( _CATEGORY_ATTR ) ? _element.getAttribute( _CATEGORY_ATTR )
                                                                 : original.getCategoryId();
      String sHeader = _element.hasAttribute( _HEADER_ATTR ) ? _element.getAttribute( _HEADER_ATTR ) : original.getHeader();
      int iSeverity = getSeverity( _element, original.getSeverity() );
      // Starts from the original's attributes and overlays the element's own, except "original".
      // The element's id therefore replaces the original's id among the attributes.
      Map<String, String> attributes = new LinkedHashMap<String, String>( original.getAttributes() );
      Map<String, String> own = RuleDescriptionBody.readAttributes( _element );
      for( Map.Entry<String, String> entry : own.entrySet() ) {
        if( !_ORIGINAL_ATTR.equals( entry.getKey() ) ) {
          attributes.put( entry.getKey(), entry.getValue() );
        }
      }
      attributes = Collections.unmodifiableMap( attributes );
      if( _bClone ) {
        // The analyzer comes from the original, and the provider comes from the provider whose
        // file named this mapping or clone.
        return new DerivedRuleDescription.Cloned( _sId, sCategory, iSeverity, sHeader, original.getAnalyzerId(),
                                                  _provider.getProviderId(), attributes, original );
      }
      return new DerivedRuleDescription.Mapped( _sId, sCategory, iSeverity, sHeader, original.getAnalyzerId(),
                                                _provider.getProviderId(), attributes, original );
    }
  }

  private static final class UnifiedRule implements IUnifiedRule {

    private final IRuleDescription _original;

    private final List<IRuleRun> _runs;

    UnifiedRule( IRuleDescription original, List<IRuleRun> runs ) {
      _original = original;
      // Stored as given; getUnifiedRules builds a fresh list for each rule.
      _runs = runs;
    }

    @Override
    public IRuleDescription getOriginalRule() {
      return _original;
    }

    @Override
    public List<IRuleRun> getRuleRuns() {
      return _runs;
    }
  }
}
