package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.FastJavaNodeLookup;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.util.cf.Signature;
import com.ellelia.xtest.common.filters.IFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities to perform common operations related to <code>IXASTNode</code>.
 */
public final class XASTNodeUtil implements IJtestLogger
{
  /**
   * Constructor is private.
   */
  private XASTNodeUtil(){}

  /**
   * Check if this binding is null
   * @param binding Binding
   * @return true binding is null
   */
  public static boolean isNullBinding( IXBinding binding )
  {
    return (null == binding);
  }

  /**
   * Get string name for given node type.
   * Given node type can be:
   * <li> JDK ASTNode types (i.e. ASTNode.CATCH_CLAUSE)
   * <li> or internal Jtest node types (i.e. TAB, BRACE)
   * 
   * @param type Node type
   * @return Name for node type
   * @throws IllegalArgumentException if the node type is not known
   */
  public static String getTypeName( int type )
  {
    String type_name = "Unknown Type";    
    
    // Positive values are JDK ASTNode type constants and negative values are Jtest node types.
    // Values without a case throw, including DIMENSION to SWITCH_EXPRESSION, -103, -124 and -128.
    switch(type)
    {
    case IXASTNode.ANONYMOUS_CLASS_DECLARATION:
      type_name = "ANONYMOUS_CLASS_DECLARATION";
      break;
    case IXASTNode.ARRAY_ACCESS:
      type_name = "ARRAY_ACCESS";
      break;
    case IXASTNode.ARRAY_CREATION:
      type_name = "ARRAY_CREATION";
      break;
    case IXASTNode.ARRAY_INITIALIZER:
      type_name = "ARRAY_INITIALIZER";
      break;
    case IXASTNode.ARRAY_TYPE:
      type_name = "ARRAY_TYPE";
      break;
    case IXASTNode.ASSERT_STATEMENT:
      type_name = "ASSERT_STATEMENT";
      break;
    case IXASTNode.ASSIGNMENT:
      type_name = "ASSIGNMENT";
      break;
    case IXASTNode.BLOCK:
      type_name = "BLOCK";
      break;
    case IXASTNode.BOOLEAN_LITERAL:
      type_name = "BOOLEAN_LITERAL";
      break;
    case IXASTNode.BREAK_STATEMENT:
      type_name = "BREAK_STATEMENT";
      break;
    case IXASTNode.CAST_EXPRESSION:
      type_name = "CAST_EXPRESSION";
      break;
    case IXASTNode.CATCH_CLAUSE:
      type_name = "CATCH_CLAUSE";
      break;
    case IXASTNode.CHARACTER_LITERAL:
      type_name = "CHARACTER_LITERAL";
      break;
    case IXASTNode.CLASS_INSTANCE_CREATION:
      type_name = "CLASS_INSTANCE_CREATION";
      break;
    case IXASTNode.COMPILATION_UNIT:
      type_name = "COMPILATION_UNIT";
      break;
    case IXASTNode.CONDITIONAL_EXPRESSION:
      type_name = "CONDITIONAL_EXPRESSION";
      break;
    case IXASTNode.CONSTRUCTOR_INVOCATION:
      type_name = "CONSTRUCTOR_INVOCATION";
      break;
    case IXASTNode.CONTINUE_STATEMENT:
      type_name = "CONTINUE_STATEMENT";
      break;
    case IXASTNode.DO_STATEMENT:
      type_name = "DO_STATEMENT";
      break;
    case IXASTNode.EMPTY_STATEMENT:
      type_name = "EMPTY_STATEMENT";
      break;
    case IXASTNode.EXPRESSION_STATEMENT:
      type_name = "EXPRESSION_STATEMENT";
      break;
    case IXASTNode.FIELD_ACCESS:
      type_name = "FIELD_ACCESS";
      break;
    case IXASTNode.FIELD_DECLARATION:
      type_name = "FIELD_DECLARATION";
      break;
    case IXASTNode.FOR_STATEMENT:
      type_name = "FOR_STATEMENT";
      break;
    case IXASTNode.IF_STATEMENT:
      type_name = "IF_STATEMENT";
      break;
    case IXASTNode.IMPORT_DECLARATION:
      type_name = "IMPORT_DECLARATION";
      break;
    case IXASTNode.INFIX_EXPRESSION:
      type_name = "INFIX_EXPRESSION";
      break;
    case IXASTNode.INITIALIZER:
      type_name = "INITIALIZER";
      break;
    case IXASTNode.JAVADOC:
      type_name = "JAVADOC";
      break;
    case IXASTNode.LABELED_STATEMENT:
      type_name = "LABELED_STATEMENT";
      break;
    case IXASTNode.METHOD_DECLARATION:
      type_name = "METHOD_DECLARATION";
      break;
    case IXASTNode.METHOD_INVOCATION:
      type_name = "METHOD_INVOCATION";
      break;
    case IXASTNode.NULL_LITERAL:
      type_name = "NULL_LITERAL";
      break;
    case IXASTNode.NUMBER_LITERAL:
      type_name = "NUMBER_LITERAL";
      break;
    case IXASTNode.PACKAGE_DECLARATION:
      type_name = "PACKAGE_DECLARATION";
      break;
    case IXASTNode.PARENTHESIZED_EXPRESSION:
      type_name = "PARENTHESIZED_EXPRESSION";
      break;
    case IXASTNode.POSTFIX_EXPRESSION:
      type_name = "POSTFIX_EXPRESSION";
      break;
    case IXASTNode.PREFIX_EXPRESSION:
      type_name = "PREFIX_EXPRESSION";
      break;
    case IXASTNode.PRIMITIVE_TYPE:
      type_name = "PRIMITIVE_TYPE";
      break;
    case IXASTNode.QUALIFIED_NAME:
      type_name = "QUALIFIED_NAME";
      break;
    case IXASTNode.RETURN_STATEMENT:
      type_name = "RETURN_STATEMENT";
      break;
    case IXASTNode.SIMPLE_NAME:
      type_name = "SIMPLE_NAME";
      break;
    case IXASTNode.SIMPLE_TYPE:
      type_name = "SIMPLE_TYPE";
      break;
    case IXASTNode.SINGLE_VARIABLE_DECLARATION:
      type_name = "SINGLE_VARIABLE_DECLARATION";
      break;
    case IXASTNode.STRING_LITERAL:
      type_name = "STRING_LITERAL";
      break;
    case IXASTNode.SUPER_CONSTRUCTOR_INVOCATION:
      type_name = "SUPER_CONSTRUCTOR_INVOCATION";
      break;
    case IXASTNode.SUPER_FIELD_ACCESS:
      type_name = "SUPER_FIELD_ACCESS";
      break;
    case IXASTNode.SUPER_METHOD_INVOCATION:
      type_name = "SUPER_METHOD_INVOCATION";
      break;
    case IXASTNode.SWITCH_CASE:
      type_name = "SWITCH_CASE";
      break;
    case IXASTNode.SWITCH_STATEMENT:
      type_name = "SWITCH_STATEMENT";
      break;
    case IXASTNode.SYNCHRONIZED_STATEMENT:
      type_name = "SYNCHRONIZED_STATEMENT";
      break;
    case IXASTNode.THIS_EXPRESSION:
      type_name = "THIS_EXPRESSION";
      break;
    case IXASTNode.THROW_STATEMENT:
      type_name = "THROW_STATEMENT";
      break;
    case IXASTNode.TRY_STATEMENT:
      type_name = "TRY_STATEMENT";
      break;
    case IXASTNode.TYPE_DECLARATION:
      type_name = "TYPE_DECLARATION";
      break;
    case IXASTNode.TYPE_DECLARATION_STATEMENT:
      type_name = "TYPE_DECLARATION_STATEMENT";
      break;
    case IXASTNode.TYPE_LITERAL:
      type_name = "TYPE_LITERAL";
      break;
    case IXASTNode.VARIABLE_DECLARATION_EXPRESSION:
      type_name = "VARIABLE_DECLARATION_EXPRESSION";
      break;
    case IXASTNode.VARIABLE_DECLARATION_FRAGMENT:
      type_name = "VARIABLE_DECLARATION_FRAGMENT";
      break;
    case IXASTNode.VARIABLE_DECLARATION_STATEMENT:
      type_name = "VARIABLE_DECLARATION_STATEMENT";
      break;
    case IXASTNode.WHILE_STATEMENT:
      type_name = "WHILE_STATEMENT";
      break;
    case IXASTNode.INSTANCEOF_EXPRESSION:
      type_name = "INSTANCEOF_EXPRESSION";
      break;
    case IXASTNode.LINE_COMMENT:
      type_name = "LINE_COMMENT";
      break;
    case IXASTNode.BLOCK_COMMENT:
      type_name = "BLOCK_COMMENT";
      break;
    case IXASTNode.TAG_ELEMENT:
      type_name = "TAG_ELEMENT";
      break;
    case IXASTNode.TEXT_ELEMENT:
      type_name = "TEXT_ELEMENT";
      break;
    case IXASTNode.MEMBER_REF:
      type_name = "MEMBER_REF";
      break;
    case IXASTNode.METHOD_REF:
      type_name = "METHOD_REF";
      break;
    case IXASTNode.METHOD_REF_PARAMETER:
      type_name = "METHOD_REF_PARAMETER";
      break;
    case IXASTNode.ENHANCED_FOR_STATEMENT:
      type_name = "ENHANCED_FOR_STATEMENT";
      break;
    case IXASTNode.ENUM_DECLARATION:
      type_name = "ENUM_DECLARATION";
      break;
    case IXASTNode.ENUM_CONSTANT_DECLARATION:
      type_name = "ENUM_CONSTANT_DECLARATION";
      break;
    case IXASTNode.TYPE_PARAMETER:
      type_name = "TYPE_PARAMETER";
      break;
    case IXASTNode.PARAMETERIZED_TYPE:
      type_name = "PARAMETERIZED_TYPE";
      break;
    case IXASTNode.QUALIFIED_TYPE:
      type_name = "QUALIFIED_TYPE";
      break;
    case IXASTNode.WILDCARD_TYPE:
      type_name = "WILDCARD_TYPE";
      break;
    case IXASTNode.NORMAL_ANNOTATION:
      type_name = "NORMAL_ANNOTATION";
      break;
    case IXASTNode.MARKER_ANNOTATION:
      type_name = "MARKER_ANNOTATION";
      break;
    case IXASTNode.SINGLE_MEMBER_ANNOTATION:
      type_name = "SINGLE_MEMBER_ANNOTATION";
      break;
    case IXASTNode.MEMBER_VALUE_PAIR:
      type_name = "MEMBER_VALUE_PAIR";
      break;
    case IXASTNode.ANNOTATION_TYPE_DECLARATION:
      type_name = "ANNOTATION_TYPE_DECLARATION";
      break;
    case IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION:
      type_name = "ANNOTATION_TYPE_MEMBER_DECLARATION";
      break;
    case IXASTNode.MODIFIER:
      type_name = "MODIFIER";
      break;
    case IXASTNode.UNION_TYPE:
      type_name = "UNION_TYPE";
      break;
    case IXASTNode.YIELD_STATEMENT:
      type_name = "YIELD_STATEMENT";
      break;
    case IXASTNode.TEXT_BLOCK:
      type_name = "TEXT_BLOCK";
      break;
      
      // Jtest defined nodes (i.e. not provided by JDK)
    case -101:
      type_name = "TAB";
      break;
    case -100:
      type_name = "SPACE";
      break;
    case -102:
      type_name = "NEWLINE";
      break;
    case -104:
      type_name = "BRACE";
      break;
    case -105:
      type_name = "PARENTHESIS";
      break;
    case -106:
      type_name = "BRACKET";
      break;
    case -107:
      type_name = "SEMI_COLON";
      break;
    case -108:
      type_name = "DOT";
      break;
    case -109:
      type_name = "COMMA";
      break;
    case -110:
      type_name = "COLON";
      break;
    case -111:
      type_name = "Q_MARK";
      break;
    case -112:
      type_name = "OPERATOR";
      break;      
    case -113:
      type_name = "SUPER_KEYWORD";
      break;
    case -114:
      type_name = "THIS_KEYWORD";
      break;
    case -115:
      type_name = "MODIFIER_KEYWORD";
      break;
    case -116:
      type_name = "SYNTAX_KEYWORD";
      break;
    case -117:
      type_name = "JAVADOC_HEADER";
      break;
    case -118:
      type_name = "JAVADOC_TAG";
      break;
    case -119:
      type_name = "C_STYLE_COMMENT";
      break;
    case -120:
      type_name = "SINGLE_LINE_COMMENT";
      break;
    case -121:
      type_name = "LINE";
      break;
    case -122:
      type_name = "METHOD_ACCESS";
      break;
    case -123:
      type_name = "SUPER_METHOD_ACCESS";
      break;
    case -125:
      type_name = "ELSE_STATEMENT";
      break;
    case -126:
      type_name = "FINALLY_BLOCK";
      break;
    case -127:
      type_name = "WILD_CARD";
      break;
    case -129:
      type_name = "SYNCHRONIZED_STATEMENT_KEYWORD";
      break;
    case -130:
      type_name = "STATIC_INITIALIZER_KEYWORD";
      break;
    case -131:
      type_name = "JAVADOC_TAG_TYPE";
      break;
    case -132:
        type_name = "JAVADOC_TAG_NAME";
        break;
    case -133:
        type_name = "JAVADOC_TAG_VALUE";
        break;
    case -134:
        type_name = "ARGUEMENTS";
        break;
    case -135:
        type_name = "COMMENT_LINE";
        break;

    // Every value without a case ends up here. Callers passing an arbitrary int must be ready for
    // IllegalArgumentException.
    default:
      throw new IllegalArgumentException( "Unkown node type " + type );
    }
    
    return type_name;
  }
  
  /**
   * Get next node starting on matching node
   * 
   * @param unit compilation unit to get the associated FastNodeLookup implementation
   * @param sp start position for the search
   * @param find_type Node types to find
   * @param ignore_types The nodes which are not looked into.
   * @return Next node starting on matching node
   */  
  public static IXASTNode getNextNode( IXCompilationUnit unit, int sp, int[] find_type, int[] ignore_types )
  {
    IXASTNode newNode = null;
    
    // A null unit is logged as an error and gives null instead of throwing.
    if (unit == null) {
      StaticLogger.error("Cannot get next node for null");
      return null;
    }

    // get resource of the compilation unit
    IFile resource = unit.getResource();
    // The fast lookup is keyed by the resource's name only.
    String file_name = resource.getName();    
    newNode = unit.getFastNodeLookup().getNextNode(file_name, sp, find_type, ignore_types);

    
    return newNode;
  }

  /**
   * Get the first node of the given types found after position <code>sp</code> up to the end of the file
   * 
   * @param unit  The compilation unit to search in
   * @param sp  The position after which the search starts
   * @param node_types    The node types to find
   * @return an IXASTNode of one of the <code>node_types</code> or null if not found
   */
  public static IXASTNode getNextNode(IXCompilationUnit unit, int sp, int[] node_types) {
    IXASTNode node = null;
    
    if (unit == null) {
      StaticLogger.error("Cannot get next node for null");
      return null;
    }

    // The search range runs from just after sp to the last character of the file content.
    String content = unit.getFileContent();
    
    int len = content.length();
    // Moving past sp excludes position sp itself from the range. The length is computed after the
    // shift, so the range still ends at the last character. With content length 100 and sp 9, the
    // range is 10..99 and len is 90.
    sp ++;
    // If sp was at or past the last character, len becomes zero or negative. A negative len makes
    // findNodes return an empty list, so this method returns null. An sp of -1 searches the whole
    // file.
    len -= sp;
    
    List nodes = findNodes(unit, sp, len, node_types);
    // The first element is taken as the nearest match, relying on findNodes ordering its results
    // from start toward end.
    if (nodes != null && nodes.size() > 0) {
       node = (IXASTNode)nodes.get(0);
    }
    
    return node;
  }

  /**
   * Returns the previous node according to the given criterions starting the search from the given start position
   * @param unit to get the associated FastNodeLookup implementation
   * @param start_pos start position for the search.
   * @param find_type node type to find.
   * @param ignore_types node types that are not of interest
   * @return IXASTNode or null if no node was found. 
   */
  public static IXASTNode getPreviousNode( IXCompilationUnit unit, int start_pos, int[] find_type, int[] ignore_types )
  {
    IXASTNode newNode = null;
    
    // A null unit is logged and gives null, as in getNextNode.
    if (unit == null) {
      StaticLogger.error("Cannot get previous node for null");
      return null;
    }
    
    // get resource of the compilation unit
    IFile resource = unit.getResource();
    String file_name = resource.getName();
    newNode = unit.getFastNodeLookup().getPreviousNode(file_name, start_pos, find_type, ignore_types);

    return newNode;
  }

  /**
   * Find all nodes between start and length for given type
   * Search is to start at begin and proceed toward end
   * @param unit - compilation unit where source should be searched
   * @param sp - start position to begin search 
   * @param len - length to search 
   * @param check_types - list of types to find
   * @return List of IXASTNodes which are contained in range that match given check_types list:
   * <b>WARNING</b> returns all nodes which <b>occur</b> during length not just those which start at
   */
  public static List findNodes( IXCompilationUnit unit, int sp, int len, int[] check_types )
  {
    // Delegates with no filter, so only position and type select nodes.
    return findNodes( unit, sp, len, check_types, null );
  }

  /**
   * Finds nodes in the given range and type, and that match the given filter
   * 
   * @param filter additional filter to select nodes in the given range. <code>null</code> to ignore.
   * @return list of found nodes, empty if unit is null or the range is negative
   */
  public static List<? extends IXASTNode> findNodes( IXCompilationUnit unit, int sp, int len, int[] check_types,
                                  IFilter filter )
  {
    List<? extends IXASTNode> node_list = new ArrayList<IXASTNode>();

    // A null unit, negative start or negative length yields an empty list rather than null.
    // Callers may call size() without a null check.
    if (unit == null || sp < 0 || len < 0) {
      return node_list ;
    }
    
    FastJavaNodeLookup lookup = unit.getFastNodeLookup();
    // ep is the inclusive end: sp 10 and len 5 give the range 10..14.
    int ep = sp + len - 1;
    // ep is negative only for sp 0 and len 0, and that range is widened to the single position 0.
    // For len 0 at any other sp, ep stays at sp-1 and is passed on unchanged.
    if( ep < 0 ) {
      ep = sp;
    }
    IFile resource = unit.getResource();
    node_list = lookup.findNodes( resource.getName() , sp, ep, check_types , filter  ); 

    return node_list;
  }

  /**
   * Finds nodes in the given range and type, not contained <b>on</b> any boundaries
   * @return a possibly empty list
   * @see #findNodes(IXCompilationUnit, int, int, int[])
   */
  public static List findSubNodes( IXCompilationUnit unit, int sp, int len, int[] node_types)
  {
    return findSubNodes( unit, sp, len, node_types, null);   
  }  

  /**
   * Finds nodes in the given range and type, not contained <b>on</b> any boundaries and that match the given filter
   * @return a possibly empty list
   * @see #findNodes(IXCompilationUnit, int, int, int[], IFilter)
   */
  public static List findSubNodes( IXCompilationUnit unit, int sp, int len, int[] node_types, IFilter filter)
  {
    // With a null unit or a negative range this list is empty and nothing is removed.
    List list = findNodes( unit, sp, len, node_types, filter);
    if( list.size() > 0 )
    {
      IXASTNode first = (IXASTNode) list.get( 0 ) ;
      // The first node is tested against both boundaries, and the last remaining node against the
      // end. The end test uses the inclusive end sp+len-1, as findNodes does. For sp 10 and len 5,
      // a first node starting at 10 or ending at 14, or a last node ending at 14, is dropped.
      if( first.getStartPosition() == sp ||
          first.getEndPosition() == sp + len - 1 )
      {
        list.remove( 0 ) ;
      }
    }
    if( list.size() > 0 )
    {
      IXASTNode last = (IXASTNode) list.get( list.size() - 1 ) ;
      if( last.getEndPosition() == sp + len - 1 )
      {
        list.remove( list.size() - 1 ) ;
      }
    }
    return list ;
  }
  
  /**
   * Check if the node starting at index <code>sp</code> in given source code is inside a node of type <code>type</code>.
   * This uses the <b>enclosing</b> relationship between source code nodes, not the normal AST node navigation. 
   * 
   * @param unit where to search as specified in <code>IXCompilationUnit</code>
   * @param sp start of the <b>child</b> node as a character index in the source code 
   * @param type type of the enclosing node
   * @return true if the node starting at <code>sp</code> is enclosed by a node of type <code>type</code>,
   *         false also for negative <code>sp</code>
   */
  public static boolean isEnclosingNode( IXCompilationUnit unit, int sp, int type ) {
    // A negative sp returns false without consulting the lookup. unit must be non-null, since it
    // is dereferenced right after this check.
    if( sp < 0) {
      return false;
    }
    FastJavaNodeLookup lookup = unit.getFastNodeLookup();
    IFile resource = unit.getResource();
    String sName = resource.getName();
    boolean ret = lookup.isEnclosingType( sName, sp, type );
    return ret ;
  }
  
  /**
   * Get a method definition in the form <code>name(type1,type2)</code>
   * 
   * @param mname The method name
   * @param param_binding  The parameter bindings, or null
   * @param with_qualified_args  True for arguments to be qualified
   * @return String representing method definition, or null if it cannot be created
   */
  public static String toMethodDefinition(String mname, IXTypeBinding [] param_binding, boolean with_qualified_args) {
    
    // A null or blank name gives null. Surrounding whitespace is kept in a non-blank name.
    if( mname == null || "".equals( mname.trim() ) ) {
      return null;      
    }
    
    String mdef = mname.concat( "(" );
    
    String list = "";
    
    // A null param_binding is treated as no parameters, giving "name()".
    for( int i = 0; param_binding != null && i < param_binding.length; i++) {
      
      String type = null;
      // Names come from each parameter's declaration binding. If any is missing, the whole
      // definition is null rather than a partial one.
      IXTypeBinding ptb = param_binding[i].getTypeDeclarationBinding();
      if (ptb == null) {
        StaticLogger.debug("Cannot get declaration binding for: " + param_binding[i] + ". Method definition is null");
        return null;
      }
      
      if( with_qualified_args ) {
        type = ptb.getQualifiedName();
      } else {
        type = ptb.getName();
      }
      
      // type variables are wrapped in angle brackets
      if( ptb.isTypeVariable() ) { 
        // Example: foo with parameters String and type variable T, qualified, gives
        // "foo(java.lang.String,<T>)".
        type = "<".concat( type ).concat( ">");
      }
      
            
      list = list.concat( type ).concat(",");
      
    }
    
    // Each type was appended with a trailing comma, and the last one is dropped here: "int,<T>,"
    // becomes "int,<T>". With no parameters the list stays empty and nothing is cut.
    if( list.length() > 0 ) {
      list = list.trim();
      list = list.substring(0, list.length() -1);
    }
    
    return mdef.concat( list ).concat( ")") ;
     
  }

  /**
   * Get the method definition for a given <code>XMethodBinding</code>
   * @param xMethodBinding method binding
   * @param with_qualified_args  True for arguments to be qualified
   * @return the jtests normalized method definition
   */
  public static String getMethodDefinition( IXMethodBinding xMethodBinding , boolean with_qualified_args)
  {
    if( xMethodBinding == null ) {
      return null; 
    }
    
    // Names are taken from the declaration binding, not the given one. Without a declaration
    // binding the result is null.
    xMethodBinding = xMethodBinding.getMethodDeclarationBinding();
    if (xMethodBinding == null) {
      return null;
    }

    String md = toMethodDefinition(xMethodBinding.getName(), xMethodBinding.getParameterTypes(), with_qualified_args);
    
    return md ;
    
  }

  /**
   * Utility to obtain the Jtest normalized signature from method binding, as a fully qualified method signature. 
   * 
   * @param mb The method binding
   * @return the jtests normalized method signature, as a fully qualified name
   */
  public static String getMethodSignatureFromMethodBinding( IXMethodBinding mb )
  {
    // Parameter types are qualified by default.
    return getMethodSignatureFromMethodBinding( mb, true);
  }
  
  /**
   * Utility to obtain the jtests normalized signature from method binding
   * 
   * @param mb The method binding
   * @param fully_qualified_name If true, the parameter types will use qualified names
   * @return the jtests normalized method signature
   */
  public static String getMethodSignatureFromMethodBinding( 
                                                            IXMethodBinding mb,
                                                            boolean fully_qualified_name
                                                             )
  {
    // mb must not be null, since it is dereferenced before any check. A missing declaration
    // binding gives null.
    mb = mb.getMethodDeclarationBinding();
    if (mb == null) {
      return null;
    }

    IXTypeBinding[] params = mb.getParameterTypes();

    // Null parameter types become an empty array, so a parameterless signature is still built.
    String[] param_str_array = new String[0];

    if( params != null ) {
      param_str_array = new String[params.length];
      for (int i = 0; i < params.length; i++) {
        IXTypeBinding param_type = params[i].getTypeDeclarationBinding();
        // Unlike toMethodDefinition, a missing parameter declaration binding does not abort. A
        // null entry is passed on to Signature instead.
        if (param_type == null) {
          param_str_array[i] = null;
        } else {
          param_str_array[i] = fully_qualified_name ? param_type.getQualifiedName() : param_type.getName();
        }
      }
    }

    return Signature.parameterTypesToMethodSignature(param_str_array);

  }   

}
