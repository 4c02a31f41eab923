package com.ellelia.jtest.parser.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The CommentCache class represents the rules that should be applied to
 * suppression comments.
 */
public final class SpecialSuppressionCommentCache {
  // the map of the templates; key - body of the template, value - templates.
  private final Map _map = new HashMap();

  // the cache
  private static SpecialSuppressionCommentCache _suppressionCommentCache;

  
  /**
   * Default implementation of ISpecialSuppressionCommentTemplate
   */
  
  public static class SuppressionTemplate implements ISpecialSuppressionCommentTemplate {

    // information about rule
    private final String _ruleId;

    // special suppression comment body
    private final String _body;

    // type of suppression comment
    // represented by binary mask
    private int _type = 0;

    /**
     * type is a '|'-separated list of comment kinds. For example, "javadoc|single" gives _type 1|2
     * = 3. Unknown or empty names add no bit.
     */
    SuppressionTemplate( String ruleId, String type, String body ) {
      _ruleId = ruleId;

      // special suppression comment body
      _body = body;

      // Each pass consumes the text up to the first '|'. The last segment is handled once no '|'
      // remains.
      do {
        int sp = type.indexOf( '|' );
        if( sp == -1 ) {
          updateTypeIndex( type );
          break;
        }
        updateTypeIndex( type.substring( 0, sp ) );
        type = type.substring( sp + 1 );
      }
      while( true );

    }

    /**
     * Accept CStyle comments.
     */
    public final boolean acceptCStyleComment() {
      // Each accept method tests a single bit of the mask built in the constructor.
      if( ( _type & ISpecialSuppressionCommentTemplate.CSTYLE_INDEX ) > 0 ) {
        return true;
      }

      return false;
    }

    /**
     * Accept HTML comments.
     */
    public final boolean acceptHTMLComment() {
      if( ( _type & ISpecialSuppressionCommentTemplate.HTML_INDEX ) > 0 ) {
        return true;
      }

      return false;
    }

    /**
     * Accept Javadoc comments.
     */
    public final boolean acceptJavadoc() {
      if( ( _type & ISpecialSuppressionCommentTemplate.JAVADOC_INDEX ) > 0 ) {
        return true;
      }

      return false;
    }

    /**
     * Accept a JSP comment.
     */
    public final boolean acceptJspComment() {
      if( ( _type & ISpecialSuppressionCommentTemplate.JSP_INDEX ) > 0 ) {
        return true;
      }

      return false;
    }

    /**
     * Accept Properties comments.
     */
    public final boolean acceptPropComment() {
      if( ( _type & ISpecialSuppressionCommentTemplate.PROP_INDEX ) > 0 ) {
        return true;
      }

      return false;
    }

    /**
     * Accept a single line comment.
     */
    public final boolean acceptSingleLineComment() {
      if( ( _type & ISpecialSuppressionCommentTemplate.SINGLE_INDEX ) > 0 ) {
        return true;
      }

      return false;
    }

    /**
     * Accept XML comments.
     */
    public final boolean acceptXMLComment() {
      if( ( _type & ISpecialSuppressionCommentTemplate.XML_INDEX ) > 0 ) {
        return true;
      }

      return false;
    }

    /**
     * Return comment template.
     */
    public final String getBody() {
      return _body;
    }

    /**
     * Return rule id.
     */
    public final String getRuleId() {
      return _ruleId;
    }

    /**
     * Names are trimmed and compared case-insensitively. OR-ing the bit makes a repeated name
     * harmless.
     */
    private void updateTypeIndex( String type ) {
      int tindex = -1;
      type = type.trim();

      if( ISpecialSuppressionCommentTemplate.JAVADOC_TYPE.equalsIgnoreCase( type ) ) {
        tindex = ISpecialSuppressionCommentTemplate.JAVADOC_INDEX;
      }
      else if( ISpecialSuppressionCommentTemplate.SINGLE_TYPE.equalsIgnoreCase( type ) ) {
        tindex = ISpecialSuppressionCommentTemplate.SINGLE_INDEX;
      }
      else if( ISpecialSuppressionCommentTemplate.CSTYLE_TYPE.equalsIgnoreCase( type ) ) {
        tindex = ISpecialSuppressionCommentTemplate.CSTYLE_INDEX;
      }
      else if( ISpecialSuppressionCommentTemplate.JSP_TYPE.equalsIgnoreCase( type ) ) {
        tindex = ISpecialSuppressionCommentTemplate.JSP_INDEX;
      }
      else if( ISpecialSuppressionCommentTemplate.PROP_TYPE.equalsIgnoreCase( type ) ) {
        tindex = ISpecialSuppressionCommentTemplate.PROP_INDEX;
      }
      else if( ISpecialSuppressionCommentTemplate.HTML_TYPE.equalsIgnoreCase( type ) ) {
        tindex = ISpecialSuppressionCommentTemplate.HTML_INDEX;
      }
      else if( ISpecialSuppressionCommentTemplate.XML_TYPE.equalsIgnoreCase( type ) ) {
        tindex = ISpecialSuppressionCommentTemplate.XML_INDEX;
      }

      if( tindex != -1 ) {
        _type |= tindex;
      }
    }

  }

  /** empty array */
  private static final String[] EMPTY_ARRAY = new String[0];

  // Access disallowed.
  private SpecialSuppressionCommentCache() {}

  /**
   * Add a rule to this comment cache.
   * 
   * The ruleID will be used to represent the comment's template if the template
   * is found in comments.
   * 
   * @param internalId
   *            comment ID
   * @param type
   *            comment type
   * @param body
   *            comment body
   */
  public void addSuppressionTemplate( String internalId, String type, String body ) {
    // check params
    if( internalId == null || type == null || body == null ) {
      // A template with any null argument is ignored without notice.
      return;
    }

    // Templates are keyed by body, so several rules can share one body and all of them match
    // together.
    ISpecialSuppressionCommentTemplate template = new SuppressionTemplate( internalId, type, body );

    // update map.
    List list = (List)_map.get( template.getBody() );

    // make new
    if( list == null ) {
      list = new ArrayList();
      _map.put( template.getBody(), list );
    }

    // add new rule id.
    list.add( template );
  }

  /**
   * Returns an array of the long rule names that are supposed to apply to the
   * specified comment.
   * 
   * @param comment_body
   * @param comment_type comment types are supporting:
   *        ISpecialSuppressionCommentTemplate.JAVADOC_INDEX,
   *        ISpecialSuppressionCommentTemplate.SINGLE_INDEX,
   *        ISpecialSuppressionCommentTemplate.CSTYLE_INDEX,
   *        ISpecialSuppressionCommentTemplate.JSP_INDEX,
   *        ISpecialSuppressionCommentTemplate.PROP_INDEX,
   *        ISpecialSuppressionCommentTemplate.HTML_INDEX,
   *        ISpecialSuppressionCommentTemplate.XML_INDEX
   * @return always returns an array of rule ids.
   */
  public String[] getRuleIds( String comment_body, int comment_type ) {
    // Every stored body is compiled as a case-insensitive regular expression on each call. find()
    // lets a match anywhere in the comment count. A malformed body throws PatternSyntaxException
    // here, not when it is added. HashMap order leaves the order of the returned ids undefined.
    Iterator iter = _map.entrySet().iterator();

    // found rules
    List ruleIds = new ArrayList();

    // process different entries.
    while( iter.hasNext() ) {
      Map.Entry entry = (Map.Entry)iter.next();
      String body_regexp = (String)entry.getKey();

      // body regexp
      Pattern pattern = Pattern.compile( body_regexp, Pattern.CASE_INSENSITIVE );
      Matcher matcher = pattern.matcher( comment_body );

      if( matcher != null && matcher.find() ) {

        // parse CommentTemplate objects, retreive rule Ids.
        List values = (List)entry.getValue();
        Iterator viter = values.iterator();

        while( viter.hasNext() ) {

          ISpecialSuppressionCommentTemplate template = (ISpecialSuppressionCommentTemplate)viter.next();

          // comment_type must be exactly one index value. A combined mask such as 3 matches no
          // case in isValidComment and is rejected.
          if( isValidComment( template, comment_type ) ) {
            ruleIds.add( template.getRuleId() );
          }
        }
      }
    }

    // No rules were found.
    if( ruleIds.size() == 0 ) {
      // Returns the shared empty array, never null.
      return EMPTY_ARRAY;
    }

    return (String[])ruleIds.toArray( new String[ruleIds.size()] );
  }

  /**
   * Created lazily on first call, under the class lock.
   */
  public static synchronized SpecialSuppressionCommentCache getInstance() {
    if( _suppressionCommentCache == null ) {
      _suppressionCommentCache = new SpecialSuppressionCommentCache();
    }

    return _suppressionCommentCache;
  }

  /**
   * Maps a single comment-kind index to the matching accept method. Any other value, including
   * combined bits, yields false.
   */
  private static boolean isValidComment( ISpecialSuppressionCommentTemplate template, int comment_type ) {
    switch( comment_type ) {
      case ISpecialSuppressionCommentTemplate.JAVADOC_INDEX:
        return template.acceptJavadoc();
      case ISpecialSuppressionCommentTemplate.SINGLE_INDEX:
        return template.acceptSingleLineComment();
      case ISpecialSuppressionCommentTemplate.CSTYLE_INDEX:
        return template.acceptCStyleComment();
      case ISpecialSuppressionCommentTemplate.JSP_INDEX:
        return template.acceptJspComment();
      case ISpecialSuppressionCommentTemplate.PROP_INDEX:
        return template.acceptPropComment();
      case ISpecialSuppressionCommentTemplate.HTML_INDEX:
        return template.acceptHTMLComment();
      case ISpecialSuppressionCommentTemplate.XML_INDEX:
        return template.acceptXMLComment();
      default:
        return false;
    }
  }
}
