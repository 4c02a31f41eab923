/*
 * Turns literal, comment, Javadoc and a few statement nodes into a plain value stored through
 * setValue. Strings lose their surrounding quotes, characters become their int code, and small
 * integral number literals become Integer. Arrays, returns and yields store their expression
 * nodes. A simple name yields a value only as the name inside an annotation member-value pair.
 * Each handler returns false after at most one setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * 取表达式里的值，去掉双引号。 处理boolean 、String、具体的常量等
 * 如：BooleanLiteral[true]     Lookup结果为：true
 * 
 * StringLiteral["aa"]		Lookup结果为：aa
 * 
 * CharacterLiteral['a']	Lookup结果为：97（字符的int值）
 * 
 * NumberLiteral[122]		Lookup结果为：122
 */
public class ValueLookup extends JavaLookup {

    /**
     * @param menu ID
     */
    public ValueLookup(final String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        return _visitor;
    }

    private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
        @Override
        public boolean visit(final IXBooleanLiteral node) {
            ValueLookup.this.setBooleanValue(node.booleanValue());
            return false;
        }

        @Override
        public boolean visit(final IXStringLiteral node) {
            // The escaped value is the literal as written, quotes included, so dropping the first
            // and last character strips them: "aa" (length 4) becomes substring(1, 3) = aa, while
            // escape sequences such as \n stay as backslash text.
            String value = node.getEscapedValue();            
            int len = value.length();
            ValueLookup.this.setValue(value.substring(1,len-1));
            
            return false;
        }
        @Override
        public boolean visit(final IXTextBlock node) {
          
          // Unlike string literals, the text block's delimiters are not stripped, and the escaped
          // value is stored whole.
          ValueLookup.this.setValue(node.getEscapedValue());
                        
          return false;
      }

        @Override
        public boolean visit(final IXJavadocHeader node) {
            ValueLookup.this.setValue(node.getHeader());
            return false;
        }

        @Override
        public boolean visit(final IXJavadocTag node) {
          
            // The tag is stored through its toString form rather than a specific accessor.
            ValueLookup.this.setValue(node.toString());
            return false;
        }
        @Override
        public boolean visit(final IXJavadoc node) {
          
            ValueLookup.this.setValue(node.getBody());
            return false;
        }

      
        @Override
        public boolean visit(final IXCharacterLiteral node) {
            // The char is widened to its code, so 'a' stores 97 as an Integer rather than a
            // string.
            ValueLookup.this.setValue((int) node.charValue());
            return false;
        }

        @Override
        public boolean visit(final IXNumberLiteral node) {
          IXTypeBinding tb = node.resolveTypeBinding();
          // Only primitive int, short and byte literals are handled, and long, float, double or
          // unresolved literals set nothing at all.
          if(!ValueLookup.isNullBinding(tb) && (tb.isPrimitive() && (tb.isIntegerType() || tb.isShortType() || tb.isByteType()))) {
            String value = ValueLookup.getNumberLiteralToken(node);
            if(value != null) {
              try {
                // A token Integer.valueOf cannot parse, such as 0x1F or 1_000, throws
                // NumberFormatException and the raw token string is stored instead, so callers may
                // receive either an Integer or a String.
                ValueLookup.this.setValue(Integer.valueOf(value));//为了能按照数字形式进行匹配，且当前节点可以自动转换成int，故转换成Integer
              } catch(Exception e) {
                // the token can't be converted to integer
                ValueLookup.this.setValue(value);
              }//非整型保留其原串
            }
          }
          return false;
        }


      
        @Override
        public boolean visit(final IXArrayInitializer node) {
            // Stores the initializer's element expressions as returned, not their evaluated
            // values.
            ValueLookup.this.setValue(node.expressions());
            return false;
        }
        @Override
        public boolean visit(final IXReturnStatement node) {
            ValueLookup.this.setValue(node.getExpression());
            return false;
        }
        @Override
        public boolean visit(final IXCStyleComment node) {
            ValueLookup.this.setValue(node.getBody());
            return false;
        }
        @Override
        public boolean visit(final IXSingleLineComment node) {
            ValueLookup.this.setValue(node.getBody());
            return false;
        }
        @Override
        public boolean visit(final IXYieldStatement node) {
            ValueLookup.this.setValue(node.getExpression());
            return false;
        }
        @Override
        public boolean visit(final IXSimpleName node) {
          // set to property of annotation if any
          IXASTNode parent = node.getParent();
          // The parent is cast to IXMemberValuePair only for node type MEMBER_VALUE_PAIR, and the
          // pair's value node is set. A name under any other parent sets nothing here.
          if(parent.getNodeType() == IXASTNode.MEMBER_VALUE_PAIR) {
            // The pair's value node is stored, not the name, so visiting name in @Resource(name =
            // "user") yields the string literal node for "user".
            IXMemberValuePair mvp = (IXMemberValuePair)parent;
            ValueLookup.this.setValue(mvp.getValue());
          }
          //process other node types in other 'visit' methods
          return false;
        }
    };
}
