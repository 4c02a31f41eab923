/*
 * Decides whether a parse-tree node matches the node choices a user made in a NodeComponent.
 * accept clears the inherited _accept flag, passes an IXASTNode to the private visit, and returns
 * the flag. visit switches on the node type and either assigns or ORs in choice flags for names,
 * keywords, modifiers, operators, brackets, comments, whitespace, literals and more, then ORs in
 * the generic token choices, so a node is accepted when any choice it maps to is on.
 * isMethodReturnType serves both the simple-name and primitive-type cases to add the return-type
 * choice.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;

import wizard.rule.NodeComponent;

/**
 * Filter to choose nodes according to user's choices in NodeComponent 
 *
 */
public final class JavaTextChooser extends JtestTextAbstractChooser implements IJtestLogger 
{
  /**
   * Creates a JavaTextChooser to choose nodes
   *  according to user's choices in {@code nc}
   *  
   * @param nc NodeComponent 
   */
  public JavaTextChooser(final NodeComponent nc) 
  {
    // Passes nc straight to the superclass; this class declares no fields of its own, so every
    // flag that visit reads or writes lives outside this file.
    super(nc);
  }

  /**
   * Works through side effects on _accept: each case either assigns it, replacing any earlier
   * value, or ORs into it, and the block after the switch ORs in the token choices. Because accept
   * clears _accept first, one assignment and one OR give the same result unless a case sets it
   * more than once. Returns false for a null node without touching _accept, though accept never
   * passes null.
   */
  private boolean visit(final IXASTNode node)
  {
    if(node == null) return false;

    // Types with no case fall to the empty default and so get only the token choices added after
    // the switch.
    int type = node.getNodeType();
    
    switch(type)
    {
      case IXASTNode.SIMPLE_NAME:
        {
          IXSimpleName simple_name = (IXSimpleName) node;
          
          IXASTNode simple_parent = simple_name.getParent();          
          
          // A simple name whose parent has node type MEMBER_VALUE_PAIR gets only the annotation
          // member choice, plus the identifier choice below. It skips the type, method, variable
          // and label tests.
          if(simple_parent != null && simple_parent.getNodeType() == IXASTNode.MEMBER_VALUE_PAIR) {
            _accept = _accept_annotation_member;
          } else {
            // distinguish classes from interfaces, enums and annotations
            if( simple_name.isType() )
            {
              IXBinding binding = simple_name.resolveBinding();
              
              // The kind tests form an else-if chain, so at most one kind choice is set; a type
              // name that is none of interface, class, enum or annotation leaves _accept false
              // here and can still match the array, return-type, identifier or token choices.
              if( simple_name.isInterface() ) {
                _accept = _accept_interface;
              } else if( simple_name.isClass() ) {
                _accept = _accept_class;
              } else if( simple_name.isEnum() ) {
                _accept = _accept_enum;
              } else if( simple_name.isAnnotation() ) {
                _accept = _accept_annotation;
              }
                
              // These checks must stay after the kind assignment above, because that assignment
              // overwrites _accept. The binding is tested against the null binding before getKind,
              // and only kind TYPE is cast to IXTypeBinding for the array test.
              if(!XASTNodeUtil.isNullBinding(binding)) {
                if( binding.getKind() == IXBinding.TYPE ) {
                  IXTypeBinding tb = (IXTypeBinding) binding;
                  if( tb.isArray() ) {
                    _accept |= _accept_array;
                  }
                }
              } 
              
              // Example: for a class name for which isMethodReturnType holds, _accept becomes the
              // class choice, then ORs in the return-type choice, then the identifier and token
              // choices, so selecting any one of those accepts the name.
              if (isMethodReturnType(node)) {
                _accept |= _accept_return_type;
              }
                                        
            }
  
            else if( simple_name.isMethod() )
            {
              _accept = _accept_method;
            }    
  
            // distinguish enum constant, field, local_variable and parameter
            else if( simple_name.isVariable() )
            {
              // Order matters: enum constant is tested before field and field before parameter, so
              // a name that reports more than one of these kinds gets only the first; any other
              // variable counts as a local variable.
              if( simple_name.isEnumConstant() ) {
                  _accept = _accept_enum_constant;
                
              } else if( simple_name.isField() ) {
                  _accept = _accept_field;
                
              } else if( simple_name.isDerivedFromParameter() ) {
                  _accept = _accept_parameter;
                
              } else {
                  _accept = _accept_local_variable;
              } 
            }
            
            
            else if( simple_name.isLabel() )
            {
              _accept = _accept_label;
            }
                    
          }
          // Added after the whole if-else, so every simple name, including annotation member names
          // and names whose kind matched none of the tests, also matches the identifier choice.
          _accept |= _accept_identifier_constant;      
        }
        break;
        
      case IXASTNode.SIMPLE_TYPE: {
          IXSimpleType var_simple_type = (IXSimpleType) node;
          // A simple type that is not var sets nothing here and is matched only through the token
          // choices added after the switch.
          if (var_simple_type.isVar()) {
            _accept = _accept_var;
          }
      }
      break;
      
      case -116:
        {
          IXSyntaxKeyword syntax_keyword = (IXSyntaxKeyword) node;
          String keyword = syntax_keyword.getKeyword();
          
          // The keyword text is compared exactly and case-sensitively, so each listed word maps to
          // one choice. Text not in the list is printed to standard error with its file name and
          // leaves _accept unchanged, yet the node still gets the token choices.
          if( "break".equals(keyword) ) {
              _accept = _accept_break;
          } else if( "case".equals(keyword) ) {
              _accept = _accept_case;
          } else if( "catch".equals(keyword) ) {
              _accept = _accept_catch;
          } else if( "continue".equals(keyword) ) {
              _accept = _accept_continue;
          } else if( "default".equals(keyword) ) {
              _accept = _accept_default;
          } else if( "do".equals(keyword) ) {
              _accept = _accept_do;
          } else if( "while".equals(keyword) ) {
              _accept = _accept_while;
          } else if( "for".equals(keyword) ) {
              _accept = _accept_for;
          } else if( "if".equals(keyword) ) {
              _accept = _accept_if;
          } else if( "else".equals(keyword) ) {
              _accept = _accept_else;
          } else if( "goto".equals(keyword) ) {
              _accept = _accept_goto;
          } else if( "return".equals(keyword) ) {
              _accept = _accept_return;
          } else if( "switch".equals(keyword) ) {
              _accept = _accept_switch;
          } else if( "try".equals(keyword) ) {
              _accept = _accept_try;
          } else if( "instanceof".equals(keyword) ) {
              _accept = _accept_instanceof_key;
          } else if( "throw".equals(keyword) ) {
              _accept = _accept_throw_statement;
          } else if( "class".equals(keyword) ) {
              _accept = _accept_class_key;
          } else if( "record".equals(keyword) ) {
              _accept = _accept_record_key;
          } else if( "interface".equals(keyword) ) {
              _accept = _accept_interface_key;
          } else if( "extends".equals(keyword) ) {
              _accept = _accept_extends_key;
          } else if( "implements".equals(keyword) ) {
              _accept = _accept_implements_key;
          } else if( "throws".equals(keyword) ) {
              _accept = _accept_throws_key;
          } else if( "new".equals(keyword) ) {
              _accept = _accept_new_key;
          } else if( "finally".equals(keyword) ) {
            _accept = _accept_finally;
          } else if( "assert".equals(keyword) ) {
              _accept = _accept_assert;
          } else if( "import".equals(keyword) ) {
              _accept = _accept_import_key;
          } else if( "package".equals(keyword) ) {
              _accept = _accept_package_key;
          } else if( "@interface".equals(keyword) ) {
              _accept = _accept_annotation_interface_key;
          } else if( "enum".equals(keyword) ) {
              _accept = _accept_enum_key;
          } else if( "super".equals(keyword) ) {
              // The super text shares _accept_super_key with the separate case further down that
              // ORs in the same choice.
              _accept = _accept_super_key;
          } else if( "module".equals(keyword) ) {
            _accept = _accept_module;
          } else {
              System.err.println( "unknown keyword:" + keyword + //$NON-NLS-1$
                  '[' + syntax_keyword.getFileName() + ']' );
          }
      }
      break;

      case -146:
      case -115:
        _accept = _accept_modifier_keywords; // intentionally no accumulation of bit flag
        break;

      case IXASTNode.MODIFIER:
        {
          IXModifier modifier;
          int flag;
          
          modifier=(IXModifier)node;
          flag=modifier.getModifierType();
          // An else-if chain: at most one modifier choice is added, the first in this order whose
          // XModifierUtil test holds for flag, so if flag carried several modifier bits only the
          // earliest listed one would count.
          if( XModifierUtil.isPublic(flag) ) {
              _accept |= _accept_public;
          } else if( XModifierUtil.isProtected(flag) ) {
              _accept |= _accept_protected;
          } else if( XModifierUtil.isPrivate(flag) ) {
              _accept |= _accept_private;
          } else if( XModifierUtil.isAbstract(flag) ) {
              _accept |= _accept_abstract;
          } else if( XModifierUtil.isFinal(flag) ) {
              _accept |= _accept_final;
          } else if( XModifierUtil.isNative(flag) ) {
              _accept |= _accept_native;
          } else if( XModifierUtil.isStatic(flag) ) {
              _accept |= _accept_static;
          } else if( XModifierUtil.isSynchronized(flag) ) {
              _accept |= _accept_synchronized;
          } else if( XModifierUtil.isTransient(flag) ) {
              _accept |= _accept_transient;
          } else if( XModifierUtil.isVolatile(flag) ) {
              _accept |= _accept_volatile;
          } else if (XModifierUtil.isStrictfp(flag)) {
              _accept |= _accept_strictfp;
          }
        }
        break;
              
      case -112:
        IXOperator op = (IXOperator) node;
        String symbol = op.getSymbol();
        
        // Symbols are compared as whole strings, so the order of this chain does not affect the
        // result: "<<=" reaches only the shift-left-assign choice, never "<" or "<<". The "?" and
        // "." symbols map to the same question mark and dot choices that the separate question
        // mark and dot cases use.
        if( "=".equals(symbol) ) {
            _accept = _accept_assign;
        } else  if( "++".equals(symbol) ) {
            _accept = _accept_inc;
        } else  if( "--".equals(symbol) ) {
            _accept = _accept_dec;
        } else  if( "%=".equals(symbol) ) {
            _accept = _accept_mod_equal;
        } else  if( "&=".equals(symbol) ) {
            _accept = _accept_bitwise_and_equal;
        } else  if( "*=".equals(symbol) ) {
            _accept = _accept_mul_equal;
        } else  if( "/=".equals(symbol) ) {
            _accept = _accept_div_equal;
        } else  if( "+=".equals(symbol) ) {
            _accept = _accept_plus_equal;
        } else  if( "-=".equals(symbol) ) {
            _accept = _accept_minus_equal;
        } else  if( "<<=".equals(symbol) ) {
            _accept = _accept_shift_left_equal;
        } else  if( ">>=".equals(symbol) ) {
            _accept = _accept_shift_right_equal;
        } else  if( ">>>=".equals(symbol) ) {
            _accept = _accept_shift_unsigned_right_equal;
        } else  if( "^=".equals(symbol) ) {
            _accept = _accept_xor_equal;
        } else  if( "|=".equals(symbol) ) {
            _accept = _accept_bitwise_or_equal;
        } else  if( "&".equals(symbol) ) {
            _accept = _accept_bitwise_and;
        } else  if( "^".equals(symbol) ) {
            _accept = _accept_xor;
        } else  if( "|".equals(symbol) ) {
            _accept = _accept_bitwise_or;
        } else  if( "~".equals(symbol) ) {
            _accept = _accept_complement;
        } else  if( "!=".equals(symbol) ) {
            _accept = _accept_not_equal;
        } else  if( "<=".equals(symbol) ) {
            _accept = _accept_lt_and_eq;
        } else  if( "<".equals(symbol) ) {
            _accept = _accept_lt;
        } else  if( ">=".equals(symbol) ) {
            _accept = _accept_gt_and_eq;
        } else  if( ">".equals(symbol) ) {
            _accept = _accept_gt;
        } else  if( "==".equals(symbol) ) {
            _accept = _accept_equal;
        } else  if( "!".equals(symbol) ) {
            _accept = _accept_not;
        } else  if( "&&".equals(symbol) ) {
            _accept = _accept_conditional_and;
        } else  if( "||".equals(symbol) ) {
            _accept = _accept_conditional_or;
        } else if ( "?".equals(symbol) ) {
            _accept = _accept_qmark; 
        } else  if( ".".equals(symbol) ) {
            _accept = _accept_dot;
        } else  if( "-".equals(symbol) ) {
            _accept = _accept_minus;
        } else  if( "%".equals(symbol) ) {
            _accept = _accept_mod;
        } else  if( "+".equals(symbol) ) {
            _accept = _accept_plus;
        } else  if( "*".equals(symbol) ) {
            _accept = _accept_mul;
        } else  if( "/".equals(symbol) ) {
            _accept = _accept_divide;
        } else  if( "<<".equals(symbol) ) {
            _accept = _accept_shift_left;
        } else  if( ">>".equals(symbol) ) {
            _accept = _accept_shift_right;
        } else  if( ">>>".equals(symbol) ) {
            _accept = _accept_shift_unsigned_right;
        } else {
            // An unrecognized symbol is logged with info and leaves _accept false, but the token
            // choices after the switch are still added.
            info( "Unknown symbol: " + symbol );
        }
        break;
        
      case -111:
        IXQMark qmark = (IXQMark) node;
        IXASTNode qmark_parent = qmark.getParent();
        // A question mark whose parent has node type WILDCARD_TYPE matches the class and interface
        // choices instead of the question mark choice.
        if (qmark_parent != null && qmark_parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
          _accept |= _accept_class;
          _accept |= _accept_interface;
        } else {
          _accept = _accept_qmark;
        }
        break;

      case -110:
        _accept = _accept_colon;
        break;
               
      case -109:
        _accept = _accept_comma;
        break;
               
      case -108:
        _accept = _accept_dot;
        break;
        
      case -107:
        _accept = _accept_semi_colon;
        break;
        
      case -106:
        IXBracket bracket = (IXBracket) node;
        // isOpenScope selects between the paired open and close choices; parentheses, braces and
        // angle brackets below are split the same way.
        if( bracket.isOpenScope() ) {
            _accept = _accept_open_bracket;
        } else {
            _accept = _accept_close_bracket;
        }
        break;
        
      case -105:
        IXParenthesis parenthesis;
        parenthesis = (IXParenthesis) node;
        
        if( parenthesis.isOpenScope() ) {
            _accept = _accept_optn_parenthesis;
        } else {
            _accept = _accept_close_parenthesis;
        }
        break;
        
      case -104:
        IXBrace brace = (IXBrace) node;
        if( brace.isOpenScope() ) {
            // The initializer choice further down is ORed rather than assigned, so this
            // opening-brace choice still counts for the same node.
            _accept = _accept_open_brace;
            // an opening brace of a block in a non-static initializer
            IXASTNode brace_parent = brace.getParent();
            // The initializer choice is added only when the parent has node type BLOCK and that
            // parent's parent is an IXInitializer that is not static.
            if(brace_parent != null 
                && brace_parent.getNodeType() == IXASTNode.BLOCK) {
              brace_parent = brace_parent.getParent();
              if(brace_parent.getNodeType() == IXASTNode.INITIALIZER)
              {
                IXInitializer initializer = (IXInitializer) brace_parent;
                // Static initializers are excluded here; a separate case ORs in the static
                // initializer choice.
                if(!initializer.isStaticInitializer())
                  _accept |= _accept_initializer;
              }
            }
        } else {
            _accept = _accept_close_brace;
        }
        break;
        
      case IXASTNode.JAVADOC:
        _accept = _accept_javadoc_comment;
        break;
        
      case -118:
        _accept = _accept_javadoc_tag;
        break;
        
      case -132:
        _accept = _accept_javadoc_tag_name;
        break;
        
      case -133:
        _accept = _accept_javadoc_tag_value;
        break;
        
      case -131:
        _accept = _accept_javadoc_tag_type;
        break;
        
      case -117:
        _accept = _accept_javadoc_header;
        break;
        
      case -145:
        _accept = _accept_javadoc_ref_separator;
        break;

      case -135:
        _accept = _accept_comment_line;
        break;
        
      case -119:
        _accept = _accept_c_style_comment;
        break;
        
      case -120:
        _accept = _accept_single_line_comment;
        break;
        
      case -102:
        _accept = _accept_newline;
        break;
        
      case -101:
        _accept = _accept_tab;
        break;
        
      case -100:
        _accept = _accept_space;
        break;
        
      case IXASTNode.BOOLEAN_LITERAL:
        _accept |= _accept_boolean_constant;
        break;
        
      case IXASTNode.STRING_LITERAL:
        _accept = _accept_string_constant;
        break;
        
      case IXASTNode.CHARACTER_LITERAL:
        _accept = _accept_char_constant;
        break;
        
      case IXASTNode.NUMBER_LITERAL:
        _accept = _accept_number_constant;
        break;
        
      case -114:
        _accept |= _accept_this_key;
        break;
        
      case -113:
        _accept |= _accept_super_key;
        break;
        
      case IXASTNode.PRIMITIVE_TYPE:
        _accept = _accept_primitive;
        
        // A primitive type can match both the primitive and the return-type choice; for a method
        // declared as int size(), the int qualifies, while a constructor never does because
        // isMethodReturnType rejects constructors.
        if(isMethodReturnType(node))
          _accept |= _accept_return_type;
        break;
        
      case IXASTNode.NULL_LITERAL:
        _accept |= _accept_null;
        break;
        
      case -130:
        // intentionally accumulate
        _accept |= _accept_static_initializer;
        break;
        
      case -129:
        // intentionally accumulate
        _accept |= _accept_synchronized_statement;
        break;
        
      case -127:
        _accept = _accept_wild_card;
        break;
        
      case -121:
        _accept = _accept_line;
        break;
        
      case IXASTNode.COMPILATION_UNIT:
        _accept = _accept_compilation_unit;
        break;
       
      case -140 : 
        IXAngleBracket angle_bracket = (IXAngleBracket) node;
        if( angle_bracket.isOpenScope() ) {
            _accept = _accept_open_angle_bracket;
        } else {
            _accept = _accept_close_angle_bracket;
        }
        break;
        
      case -144:
          _accept = _accept_annotation_sign;
          break;
          
      case -143:
        _accept = _accept_varargs;
        break;
        
      case -142:
        // Uses the same static choice as the static modifier test above, but assigns it instead of
        // ORing it in.
        _accept = _accept_static;
        break;
        
      case -149:
        _accept = _accept_coloncolon;
        break;
        
      case -148:
        _accept = _accept_lambda;
        break;

     case -147:
        _accept = _accept_multiple_bounds; 
        break;
        
        
      default: ;
    }
    // end of switch
    
    // every node except lines and comment lines is a token
    if (type != -121 && type != -135) {
      // The three choices nest, each a subset of the one before: a node for which
      // isNonWhitespaceNode is false matches only the token choice, and a non-whitespace node for
      // which isNonCommentNode is false matches the first two but not the third.
      _accept |= _accept_token;
      if( node.isNonWhitespaceNode() ) { // all non whitespace nodes
        _accept |= _accept_non_whitespace_token;
        if( node.isNonCommentNode() ) { // all non whitespace nonComment nodes
            _accept |= _accept_non_whitespace_and_comment_token; 
        }
      }  
    }    
    
    return _accept;
  } // end of method visit
  
  
  /*
   * Supports wildcard operation
   */
  @Override
  public boolean accept(final Object node) {
    // with no bits selected only a null node is accepted
    if (_bits == 0) { 
      // This reverses the usual rule further down, where a null node is always rejected once any
      // bit is selected.
      if (node == null)
        return true;
      else
        return false;
    }
      
    
    if (node == null)
      return false;
    
    // Cleared before each visit because visit ORs into _accept in several places; without the
    // reset, a match on an earlier node would leak into this one. An object that is not an
    // IXASTNode skips visit and is rejected.
    _accept = false;
    
    if( node instanceof IXASTNode ) {
      visit((IXASTNode)node);
    }
    
    return _accept;
  }
  
  /**
   * Indicates whether given node is a method return type
   */
  private static boolean isMethodReturnType(final IXASTNode node) {
    if(node == null) return false;
    IXType rtype = null;
    IXASTNode n = node;
    
    // the loop tries to derive parent node of type IXType until parent node isn't
    // IXType.
    //
    // For primitive types, code will execute only first iteration of the loop.
    // For complex name return types, code can execute many iterations of the loop.
    while(n != null && n instanceof IXType) {
      // rtype ends as the outermost IXType in the unbroken chain of ancestors; if node itself is
      // not an IXType, the loop never runs, rtype stays null and the result is false.
      rtype = (IXType) n;
      n = n.getParent();
    }
    
    if(rtype != null) {
      IXASTNode parent = rtype.getParent();
      // The outermost type counts only when its parent has node type METHOD_DECLARATION, that
      // declaration is not a constructor, and the type is the declared return type itself rather
      // than, for example, a parameter type of the same method.
      if(parent != null && parent.getNodeType() == IXASTNode.METHOD_DECLARATION) {
        IXMethodDeclaration mdecl = (IXMethodDeclaration) parent;
        // The outermost type found above is compared with getReturnType2 using equals, so the test
        // fails when the climb ends on some other type under the same declaration; constructors
        // are rejected before the comparison.
        if(!mdecl.isConstructor() && rtype.equals(mdecl.getReturnType2()))
          return true;
      }
    }
    return false;  
  }
 
}
