package com.ellelia.jtest.parser.java.xast.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeParameter;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.java.xast.IXAST;
import com.ellelia.jtest.parser.java.xast.XASTNode;
import com.ellelia.jtest.parser.java.xast.XBodyDeclaration;
import com.ellelia.jtest.parser.java.xast.XJavadoc;
import com.ellelia.jtest.parser.java.xast.XJavadocTag;
import com.ellelia.jtest.parser.java.xast.XJavadocTagName;
import com.ellelia.jtest.parser.java.xast.XJavadocTagType;
import com.ellelia.jtest.parser.java.xast.XJavadocTagValue;
import com.ellelia.jtest.parser.java.xast.XNodeLocation;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Static helpers that build javadoc text for AST declarations and split javadoc strings into
 * header, tags and tag parts.
 */
public class JavadocUtil {

    /**
     * Only static members, so no instances.
     */
    private JavadocUtil() {
    }
  
  /**
   * Get javadoc for a given declaration node and its javadoc node.<br>
   * 
   * (Note that javadoc param will be sorted to match the order specified in the
   * method declaration, only for method declaration.)
   * 
   * @param declaration      AST node of class/interface/enum/field/method
   * @param javadoc          javadoc node of declaration
   * @param include_parent_exception include all sub-exception types of thrown exception type
   * @param replace_user_header  specify to replace existing javadoc header
   * @param user_header     if above is true and this is non-null the replacing header
   * @param complete_tag        if to add missing javadoc tags
   * @param extra_tags          array of custom helper tags to add to javadoc
   * @return javadoc in string form without any out-of-order sorting.
   */
  public static String getJavadoc(IXASTNode declaration, XJavadoc javadoc, boolean include_parent_exception, boolean replace_user_header, String user_header, boolean complete_tag, String[] extra_tags) {
    // The javadoc's own start line takes precedence over the declaration's when a javadoc exists.
    // Its indentation is used for every generated line.
    IXLine line = declaration.getStartLineNode();
    String javadoc_header = ""; 
    if (javadoc != null) {
      line = javadoc.getStartLineNode();
      if (line == null) return null;
      //if we have a javadoc, save the original header
      IXJavadocHeader header = javadoc.getHeader();
      if (header != null)
        javadoc_header = header.getOriginalHeaderString(); 
    } 
    if (line == null) return null;
    String indent = line.getIndentation();
    // The original header is kept unless replacement is requested and a header is given. A given
    // header is trimmed.
    if (replace_user_header && user_header != null) {
      String trimmed_header = user_header.trim();
      javadoc_header = trimmed_header.length() > 0 ? toStarLines(indent, trimmed_header) : "";
    }
    
    List<IXJavadocTag> tags = new ArrayList<IXJavadocTag>();
    if (javadoc != null) {
      tags = javadoc.getTags();
    }
    List<IXJavadocTag> missing_tags = new ArrayList<IXJavadocTag>();
    // Computes the required tags that no existing tag covers; this is done only for body
    // declarations with completion requested.
    if (complete_tag && (declaration instanceof IXBodyDeclaration)) {
      List<IXJavadocTag> completeTags = getCompleteJavadocTags((XBodyDeclaration) declaration, include_parent_exception);
      Iterator<IXJavadocTag> completeIterator = completeTags.iterator();
      while (completeIterator.hasNext()) {
        // j counts the existing tags scanned before a match. Reaching tags.size() means no match,
        // so the tag is missing.
        int j = 0;
        IXJavadocTag completeTag = completeIterator.next();
        String sCompleteTagTypeName = completeTag.getType().getType();
        
        Iterator<IXJavadocTag> tagsIterator = tags.iterator();
        while (tagsIterator.hasNext()) {
          IXJavadocTag currentTag = tagsIterator.next();
          String sCurrentTagTypeName = currentTag.getType().getType();
          if (sCompleteTagTypeName.equals(sCurrentTagTypeName)) {
            // For @param, @throws and @exception, the names must match as well, and a null name on
            // either side never matches. Other types match on type alone, so one existing @return
            // covers the required one.
            if ("@param".equals(sCompleteTagTypeName) || "@throws".equals(sCompleteTagTypeName) || "@exception".equals(sCompleteTagTypeName)) {
              IXJavadocTagName completeTagName = completeTag.getName();
              IXJavadocTagName cur_tname = currentTag.getName();
              if (completeTagName != null && cur_tname != null) {
                String sCompleteTagName = completeTagName.getName();
                String sCurrentTagName = cur_tname.getName();
                if (sCompleteTagName.equals(sCurrentTagName)) break;
              }
            } else {
              break;
            }
          }
          j++;
        }
        if (j >= tags.size()) {
          missing_tags.add(completeTag);
        }
      }
    }

    // Output order: opening line, header, existing tags verbatim, missing tags, extra tags,
    // closing line.
    StringBuffer javadocStr = new StringBuffer();
    javadocStr.append("/**").append(IStringConstants.LINE_SEPARATOR);
    javadocStr.append(javadoc_header);
    
    List<String> tag_str_list = new ArrayList<String>();
    Iterator<IXJavadocTag> iter = tags.iterator();
    while (iter.hasNext()) {
      IXJavadocTag tag = iter.next();
      tag_str_list.add(tag.getOriginalTagString());
    }

    iter = missing_tags.iterator();
    while (iter.hasNext()) {
      IXJavadocTag tag = iter.next();
      // Generated lines look like indent + " * @param x", so sortParams is called with withStar
      // true.
      tag_str_list.add(indent + " * " + tag.toString() + IStringConstants.LINE_SEPARATOR);
    }
    
    if (extra_tags == null) extra_tags = UString.NO_LINES;
    for (int i = 0; i < extra_tags.length; i++) {
      tag_str_list.add(indent + " * " + extra_tags[i] + IStringConstants.LINE_SEPARATOR);
    }
    
    String[] tag_str_array = tag_str_list.toArray(new String[tag_str_list.size()]);
    if (declaration.getNodeType() == IXASTNode.METHOD_DECLARATION) {
      //the order of <param> is ordered according the parameter definition
      sortParams((IXMethodDeclaration) declaration, tag_str_array, true);
    }
    
    for (int i = 0; i < tag_str_array.length; i++) {
      javadocStr.append(tag_str_array[i]);
    }
    
    javadocStr.append(indent).append(" */");
    return javadocStr.toString();
  }
  
  /**
   * Add user defined tag into javadoc.
   * @param declaration
   * @param tag
   * @return complete javadoc declaration
   */
  public static final String addUserTagInJavadoc(XBodyDeclaration declaration, String tag) {
    return getJavadoc(declaration, declaration.getJavadoc(), false, false, null, false, new String[] {tag} );
  }
  
  /**
   * Get the complete javadoc for a given declaration node. <br>
   * <br>
   * which let developer know the methods thrown exception information.<br>
   * <br>
   * e.g. for declaration[public void test() throws java.io.IOException,
   * java.lang.RuntimeException ] <br>
   * the complete javadoc should be: <br>
   * <code>
   *   /** <br>
   *   * \@throws java.io.IOException <br>
   *   * \@throws java.lang.RuntimeException <br>
   *   * / <br>
   * </code>
   * 
   * (Note that javadoc param will be sorted to match the order specified in the
   * method declaration, only for method declaration.)
   * 
   * @param declaration
   * @param include_parent_exception -- include all sub-exception types of thrown exception type
   * @param extra_tags  array of javadoc tags to be added at the end
   * @return javadoc in string form without any out-of-order sorting.
   */
  public static final String getCompleteJavadoc(XBodyDeclaration declaration, boolean include_parent_exception, String[] extra_tags) {
    // With a null header the original one is kept, even though replacement is requested.
    return getCompleteJavadoc(declaration, include_parent_exception, null, extra_tags);
  }
  
  /**
   * Get the complete javadoc tags for a given declaration node. <br>
   * <br>
   * for declaration[public void test() throws java.io.IOException <br>
   * the complete javadoc tags should be: <br>
   * #=declaration: <br>
   * <code>
   *   /** <br>
   *   * \@throws java.io.IOException <br>
   *   * / <br>
   * </code>
   * #=returned: <br>
   * List contains \@throws java.io.IOException
   * 
   * @param declaration
   * @param include_parent_exception -- include all sub-exception types of thrown exception type
   * @return list of IXJavadocTag
   */

  public static final List<IXJavadocTag> getCompleteJavadocTags(XBodyDeclaration declaration, boolean include_parent_exception) {
    List<IXJavadocTag> list = new ArrayList<IXJavadocTag>();
    // Created tags take the declaration's existing javadoc as parent. isUnused is off and
    // type-parameter tags are on.
    setCompleteJavadocTags(list, declaration, declaration.getJavadoc(), include_parent_exception, false, true);
    return list;
  }
  
  /**
   * Get javadoc header content
   * @param javadoc javadoc string
   * @return String of content
   */
  public static final String getHeaderContent(String javadoc) {
    return toJavadocContent(javadoc, true, false);
  }

  /**
   * Get complete javadoc contents for given declaration node
   * @param declaration -- JavaDeclaration
   * @param include_parent_exception -- include all sub-exception types of thrown exception type
   * @param user_header String of user header
   * @param extra_tags array of javadoc tags to be added at the end
   * @return JavaDoc doc string with its sourceStrok (prettyPrint of source javadoc with user updates)
   */
  public static final String getCompleteJavadoc(XBodyDeclaration declaration, boolean include_parent_exception, String user_header, String[] extra_tags) {
    return getJavadoc(declaration, declaration.getJavadoc(), include_parent_exception, true, user_header, true, extra_tags);
  }

  /**
   * Generate Javadoc Header and Javadoc Body
   * @param declaration declaration according which javadoc tags shall be generated
   * @param header JavaDoc Header
   * @param tags JavaDoc Tags
   * @return JavaDoc doc string
   */
  public static final String generateJavadoc(XBodyDeclaration declaration, String header, String[] tags) {
    return getJavadoc(declaration, declaration.getJavadoc(), false, true, header, false, tags);
  }

  /**
   * Get the complete javadoc contents for IXBodyDeclaration.<br>
   * 
   * For example, if a  method declaration is <br>
   * <code>
   * public void foo(int x) throws ArithmeticException { ... } <br>
   * </code>
   * then the javadoc returned would be <br>
   * <code>
   * &#47;&#42;&#42; <br>
   * &#42; &#92;&#64;param x <br>
   * &#42; &#92;&#64;throws java.lang.ArithmeticException <br>
   * &#42;&#47; <br>
   * </code>
   * 
   * @param declaration the declaration node we are inspecting
   * @param include_parent_exception -- include all sub-exception types of thrown exception type
   * @return complete javadoc
   */
  public static String getCompleteJavadoc(XBodyDeclaration declaration, boolean include_parent_exception) {
    return getCompleteJavadoc(declaration, include_parent_exception, UString.NO_LINES);
  }
  
  /**
   * Get javadoc content, both header and tags
   * @param javadoc Javadoc string
   * @return String of javadoc content
   */
  public static final String getJavadocContent(String javadoc) {
    return toJavadocContent(javadoc, true, true);
  }

  public static void sortParams( IXMethodDeclaration declaration, String[] tag_str_array, boolean withStar ) {
    List<IXSingleVariableDeclaration> parameters = declaration.parameters();
   
    // Gathers all @param entries into one contiguous run first; -1 means there are none.
    int startIndex = groupParams( tag_str_array, withStar );
    if( startIndex == -1 ) return;
    
    int lastIndex = startIndex;
    for( int i = startIndex; i < tag_str_array.length; i++ ) {
      String tag = tag_str_array[ i ];
      // With stars an entry counts as @param if it contains "@param" anywhere; without stars it
      // must start with it.
      if( ( withStar || tag.startsWith( "@param" ) ) && ( !withStar || tag.indexOf( "@param" ) != -1 ) ) {
        lastIndex = i;
      } else {
        break;
      }
    }
    // Pairwise exchange over the run only. Entries naming no declared parameter compare as ordered
    // with everything.
    for( int i = startIndex; i <= lastIndex; i++ ) {
      String tag_1 = tag_str_array[ i ];
      for( int j = i + 1; j <= lastIndex; j++ ) {
        String tag_2 = tag_str_array[ j ];
        if( !paramOrdered( parameters, tag_1, tag_2, withStar ) ) {
          arraySwap( tag_str_array, i, j );
          tag_1 = tag_str_array[ i ];
        }
      }
    }
  }
  
  public static final String toJavadoc( String indentation, String header, String[] tags ) {
    if( header == null ) header = ""; 
    if( tags == null ) tags = UString.NO_LINES;
    if( indentation == null ) indentation = ""; 
    
    // Null arguments are treated as empty. The header is trimmed, and the separator follows it
    // only when it is non-empty.
    StringBuffer comment = new StringBuffer( header.trim() );
    if( comment.length() > 0 ) comment.append( IStringConstants.LINE_SEPARATOR );
    for( int i = 0; i < tags.length; i++ ) {
      comment.append( tags[i] ).append( IStringConstants.LINE_SEPARATOR );
    }
    String body = comment.toString().trim();
    comment = new StringBuffer( "/**" ).append( IStringConstants.LINE_SEPARATOR ).append( toStarLines( indentation, body ) );
    comment.append( indentation ).append( " */" );
    return comment.toString();
  }

  // One " * " line for each line of the text, trimmed and indented.
  private static String toStarLines( String indentation, String text ) {
    StringBuilder lines = new StringBuilder();
    for( String line : UString.toLines( text ) ) {
      lines.append( indentation ).append( " * " ).append( line.trim() ).append( IStringConstants.LINE_SEPARATOR );
    }
    return lines.toString();
  }
  
  //convert javadoc string to a content string. 
  public static String toJavadocContent( String javadoc, boolean get_header, boolean get_tag ) {
    if( javadoc == null || !( javadoc.startsWith( "/*" ) && javadoc.endsWith( "*/" ) ) ) return null;
    StringBuffer body = new StringBuffer( javadoc.substring( 2, javadoc.length() - 2 ) );
    while( body.length() > 0 && body.charAt( 0 ) == '*' ) {
      body.deleteCharAt( 0 );
    }
    while( body.length() > 0 && body.charAt( body.length() - 1 ) == '*' ) {
      body.deleteCharAt( body.length() - 1 );
    }

    String[] lines = UString.toLines( body.toString() );
    StringBuffer content = new StringBuffer();
    boolean start_tag = false;
    for( int i = 0; i < lines.length; i++ ) {
      String ln = lines[ i ]; 
      int j = 0;
      int size = ln.length();
      // Afterwards, j points one past the first non-blank character, or equals the length on a
      // blank line.
      for( j = 0; j < size; j++ ) {
        if( Character.isWhitespace(ln.charAt(j)) == false ) {
          j++;
          break;
        }
      }

      String ln_str = ln;
      // A leading '*' and everything before it are cut off. A line whose only non-blank character
      // is its last one, such as "  *", becomes empty. Other lines are kept whole, including their
      // indentation.
      if( j >= ln.length() ) {
        ln_str = "";
      } else if( j < ln.length() && ln.charAt( j - 1 ) == '*' ) { 
        ln_str = ln.substring( j );
      }
      // Once a line starts with '@', every later line counts as tag text, even if it has no '@'.
      if( start_tag == false && ln_str.trim().startsWith( "@" ) ) start_tag = true; 
      if( ( get_header && start_tag == false ) || ( get_tag && start_tag == true ) ) {
        // Lines are joined with "\n", not the platform separator.
        content.append( ln_str ).append( "\n" );
      }
    }
    return content.toString(); 
  }
  
  /**
   * The raw typeParameters list needs the unchecked suppression.
   */
  @SuppressWarnings("unchecked")
  public static void setCompleteJavadocTags(List<IXJavadocTag> complete_list, XASTNode declaration, XJavadoc javadoc, boolean include_parent_exception, boolean isUnused, boolean includeTypeParameterTags) {
    if (declaration == null) return;
    
    if (declaration.getNodeType() == IXASTNode.METHOD_DECLARATION) {
      IXMethodDeclaration mdecl = (IXMethodDeclaration) declaration;
      List<IXSingleVariableDeclaration> params = mdecl.parameters();

      Iterator<IXSingleVariableDeclaration> iter = params.iterator();
      while (iter.hasNext()) {
        IXSingleVariableDeclaration param = iter.next();
        String name = param.getName().getIdentifier();
        IXJavadocTag param_tag = createJavadocTag(declaration.getXAST(), javadoc, "@param", name, null);
        complete_list.add(param_tag);
        IXType type = param.getType();
        // Only when isUnused is set does a parameterized parameter type add a second @param named
        // by its angle-bracket text.
        if (type.isParameterizedType() && isUnused) {
          IXParameterizedType ptype = (IXParameterizedType) type;
          IXAngleBracketBlock bracket_type = ptype.getAngleBracketBlock();

          IXJavadocTag pparam_tag = createJavadocTag(declaration.getXAST(), javadoc, "@param", bracket_type.toString(), null);
          complete_list.add(pparam_tag);
        }
      }
      
      // add type parameters
      List typeParameters = mdecl.typeParameters();
      for( Object typeParameter : typeParameters ) {
        if( typeParameter instanceof IXTypeParameter ) {
          IXSimpleName name = ((IXTypeParameter)typeParameter).getName();
          if( name != null ) {
            String bracketName = '<' + name.getIdentifier() + '>';
            IXJavadocTag param_tag = createJavadocTag( declaration.getXAST(), javadoc, "@param", bracketName, null );
            complete_list.add( param_tag );
          }
        }
      }
      
      IXType return_type = mdecl.getReturnType2(); 
      // void is recognized by its printed type name.
      if (return_type != null && !"void".equals(return_type.toString())) {
        IXJavadocTag tag = createJavadocTag(declaration.getXAST(), javadoc, "@return", null, return_type.toString());
        complete_list.add(tag);
        
        // add return type parameters
        IXTypeBinding tb = return_type.resolveBinding();
        // For <T> T get(), the @param <T> from the type parameter list is not added a second
        // time.
        if (!XASTNodeUtil.isNullBinding(tb) && includeTypeParameterTags && tb.isTypeVariable()){
          String bracketType = '<' + tb.getName() + '>';
          boolean listed = false;
          for (IXJavadocTag listedTag : complete_list) {
            if (listedTag.getName() != null && bracketType.equals(listedTag.getName().getName())) listed = true;
          }
          if (!listed) {
            IXJavadocTag pparm_type = createJavadocTag(declaration.getXAST(), javadoc, "@param", bracketType, null);
            complete_list.add(pparm_type);
          }
        }
      }
      
      List<IXType> thrownExceptionsTypes = mdecl.thrownExceptionsTypes();
      // Deduplicates by qualified name across all thrown types, so each exception gets at most one
      // @throws.
      Set<String> throw_set = new HashSet<String>();
      for (IXType thrownType : thrownExceptionsTypes) {
        IXTypeBinding tb = thrownType.resolveBinding();
        if(! XASTNodeUtil.isNullBinding(tb)) {
          Set<IXTypeBinding> set = new HashSet<IXTypeBinding>();
          set.add(tb);
          // The set is replaced by the hierarchy list, so the thrown type itself appears only if
          // that list contains it. HashSet order leaves the tag order within one thrown type
          // unspecified.
          if (include_parent_exception) {
            List<IXTypeBinding> list = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            set.clear();
            set.addAll(list);
          }
          Iterator<IXTypeBinding> loop = set.iterator();
          while (loop.hasNext()) {
            IXTypeBinding ttb = loop.next();
            if (!XASTNodeUtil.isNullBinding(ttb)) {
              String tname = ttb.getQualifiedName();
              if (!throw_set.contains(tname)) {
                IXJavadocTag tag = createJavadocTag(declaration.getXAST(), javadoc, "@throws", tname, null);
                complete_list.add(tag);
                throw_set.add(tname);
              }
            }
          }
        }
      }
    }
  }
  
  public static boolean paramOrdered(List<IXSingleVariableDeclaration> parameters, String tag_1, String tag_2, boolean withStar) {
    int index_1 = getParamIndex(parameters, tag_1, withStar);
    int index_2 = getParamIndex(parameters, tag_2, withStar);

    // Entries that name no declared parameter never force a swap. Equal indexes return false.
    if(index_1 == -1 || index_2 == -1) return true;

    if(index_1 < index_2) {
      return true;
    } else {
      return false;
    }
  }  
  
  public static int groupParams( String[] tag_str_array, boolean withStar ) {
    int paramIndex = -1;
    int startIndex = -1;
    for( int i = 0; i < tag_str_array.length; i++ ) {
      String tag = tag_str_array[ i ];
      // Each later @param entry is swapped to just after the run's end. For example, [P, A, B, Q]
      // becomes [P, Q, B, A], so the order of other tags may change.
      if( ( withStar || tag.startsWith("@param") ) && ( !withStar || tag.indexOf( "@param" ) != -1 ) ) {
        if( paramIndex == -1 ) {
          startIndex = i;
          paramIndex = i;
        } else if( paramIndex == i - 1 ) {
          paramIndex = i;
        } else {
          paramIndex++;
          arraySwap( tag_str_array, paramIndex, i );
        }
      }
    }
    // Index of the first @param entry, or -1.
    return startIndex;
  }
  
  //convert javadoc string to a tag block string. 
  public static final String getTagContent( String javadoc ) {
    return toJavadocContent( javadoc, false, true );
  }
  
  public static int getParamIndex(List<IXSingleVariableDeclaration> parameters, String tag, boolean withStar) {
    if( withStar ){
      int sp=tag.indexOf( "@param" );
      if( sp >= 0 )
        tag = tag.substring( sp + "@param".length() ).trim();
    } else {
      // Without stars the tag must start with "@param"; the first six characters are dropped
      // unchecked.
      tag = tag.substring( "@param".length() ).trim();
    }
    for (int i = 0; i < parameters.size(); i++) {
      IXSingleVariableDeclaration xsvd = parameters.get(i);
      String name = xsvd.getName().getIdentifier();
      // Only the first whitespace-separated word is compared. For example, " * @param count the
      // number" gives "count".
      String[] tag_array = tag.split("[\\s]");
      if (tag_array.length > 0) {
        tag = tag_array[0];
        if (tag.equals(name)) return i;
      }
    }
    return -1;
  }  
  
  public static void arraySwap(Object[] array, int index_1, int index_2) {
    Object tmp = array[index_1];
    array[index_1] = array[index_2];
    array[index_2] = tmp;
  }
  
  public final static IXJavadocTag createJavadocTag( IXAST xast, XJavadoc javadoc, String type, String name, String value ) {
    // All parts share one zero location, so created tags map to no source position.
    XNodeLocation location = new XNodeLocation( 0, false, 0, false, 0, false );
    XJavadocTag tag = new XJavadocTag( xast, javadoc, location, false );
    if( type != null ) {
      XJavadocTagType ttype = new XJavadocTagType( xast, tag, location, false );
      ttype.setType( type );
      tag.setType( ttype );
    }
    if( name != null ) {
      XJavadocTagName tname = new XJavadocTagName( xast, tag, location, false );
      tname.setName( name );
      tag.setName( tname );
    }
    if( value != null ) {
      XJavadocTagValue tvalue = new XJavadocTagValue( xast, tag, location, false );
      tvalue.setValue( value );
      tag.setValue( tvalue );
    }
    return tag;
  }

  /**
   * Type, name and value parts of one tag line; any part may be null.
   */
  public static class TagElements {

    public final TagInfo tag;
    public final TagInfo name;
    public final TagInfo value;

    public TagElements( TagInfo tag, TagInfo name, TagInfo value ) {
      this.tag = tag;
      this.name = name;
      this.value = value;
    }

    /**
     * Null text gives a null part instead of a TagInfo.
     */
    public static TagElements create(
        String tag, int tagStartPos,
        String name, int nameStartPos,
        String value, int valueStartPos ) {

      return new TagElements(
          tag != null ? new TagInfo( tag, tagStartPos ) : null,
          name != null ? new TagInfo( name, nameStartPos ) : null,
          value != null ? new TagInfo( value, valueStartPos ) : null
      );
    }

    @Override
    public boolean equals( Object o ) {
      if( this == o ) return true;
      if( o == null || getClass() != o.getClass() ) return false;
      TagElements that = (TagElements) o;
      return Objects.equals( tag, that.tag ) &&
             Objects.equals( name, that.name ) &&
             Objects.equals( value, that.value );

    }

    @Override
    public int hashCode() {
      return Objects.hash( tag, name, value );
    }

    @Override
    public String
    toString() {
      return "TagElements{" +
             "tag='" + tag + '\'' +
             ", name='" + name + '\'' +
             ", value='" + value + '\'' +
             '}';
    }

  }

  /**
   * One tag part and the position in the line where its search started.
   */
  public static class TagInfo {

    public final String text;
    public final int startPos;

    public TagInfo( String text, int startPos ) {
      // The text must be non-null and is trimmed. startPos is not adjusted, so for a value it may
      // point at leading blanks.
      this.text = text.trim();
      this.startPos = startPos;
    }

    @Override
    public boolean
    equals( Object o ) {
      if( this == o ) return true;
      if( o == null || getClass() != o.getClass() ) return false;
      TagInfo tagInfo = (TagInfo) o;
      return startPos == tagInfo.startPos && Objects.equals( text, tagInfo.text );
    }

    @Override
    public int
    hashCode() {
      return Objects.hash( text, startPos );
    }

    @Override
    public String
    toString() {
      return "TagInfo{" +
             "text='" + text + '\'' +
             ", startPos=" + startPos +
             '}';
    }

    private static final Object UNMATCHED_COV_WORKAROUND = new Object();

  }


  /**
   * Splits JavaDoc's line containing tag into tag's elements: tag, name, value. Position of elements is also
   * calculated, but it doesn't include position of the line containing the tag. Analysis begins at
   * <code>startPosition</code> in the <code>line</code> and stops at <code>endPosition</code>.
   * <pre>Example(*** is PDoc's prefix):
   *    ***@test  ParameterName   test quick documentation description
   *    ⤷name ^        ^            ^
   *         tag
   *
   *</pre>
   */
  public static TagElements findTagElements( String line, int startPosition, int endPosition ) {
    // Each part is searched from one past the end of the previous part, and a missing part makes
    // all later parts null. For example, in "@param x desc", "@param" at 0 and "x" at 7 leave
    // "desc" from 9.
    TagInfo tagType = findNextTagElement( line, startPosition, endPosition );
    TagInfo tagName = findNextTagElement( line, tagType, endPosition );
    TagInfo tagValue = findValueTagElement( line, tagName, endPosition );
    return new TagElements( tagType, tagName, tagValue );
  }

  private static int startPos( TagInfo tagInfo ) {
    // The next search starts one character past the element's text. With no element it starts at
    // 0.
    return tagInfo != null ? tagInfo.startPos + tagInfo.text.length() + 1 : 0;
  }

  private static int len( TagInfo tagInfo ) {
    return tagInfo != null ? tagInfo.text.length() + 1 : 0;
  }

  private static TagInfo findValueTagElement( String line, TagInfo previousTag, int endPosition ) {
    if( previousTag == null ) return null;

    int startPosition = startPos( previousTag );
    if( startPosition >= endPosition ) return null;


    // The value is the whole rest of the range, trimmed and not split further.
    String substring = line.substring( startPosition, endPosition );
    if( substring.trim().length() > 0 ) {
      return new TagInfo( substring, startPosition );
    } else {
      return null;
    }
  }

  private static TagInfo findNextTagElement( String line, TagInfo previousElement, int endPositionInLine ) {
    return previousElement == null
           ? null
           : findNextTagElement( line, startPos( previousElement ), endPositionInLine );
  }

  private static TagInfo findNextTagElement( String line, int startPositionInLine, int endPositionInLine ) {
    // An empty range has no element. Both positions must lie within the line.
    if( startPositionInLine >= endPositionInLine )
      return null;

    int startPositionIndex = startPositionInLine;
    while( startPositionIndex < endPositionInLine && Character.isWhitespace( line.charAt( startPositionIndex ) ) ) {
      startPositionIndex++;
    }
    boolean bIsBraceOpen = false;

    for( int i = startPositionIndex; i < endPositionInLine; i++ ) {
      // Whitespace inside parentheses does not end the element, so "foo(int a)" stays one element.
      if( line.charAt( i ) == '(' ) {
        bIsBraceOpen = true;
      } else if( line.charAt( i ) == ')' ) {
        bIsBraceOpen = false;
      } else if( !bIsBraceOpen && Character.isWhitespace( line.charAt( i ) ) ) {
        return new TagInfo( line.substring( startPositionIndex, i ), startPositionIndex );
      }
    }
    // A range of only blanks gives null. Otherwise the element runs to the range end.
    if( startPositionIndex >= endPositionInLine ) return null;
    return new TagInfo( line.substring( startPositionIndex, endPositionInLine ), startPositionIndex );
  }

}
