/*
 * Represents a Java char literal as a leaf node over the JDT CharacterLiteral, with no child nodes
 * to visit or parse. The escaped source text and the char value are read from JDT on demand and
 * cached. charValue falls back to matching the escaped text when JDT rejects it.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;

import org.eclipse.jdt.core.dom.CharacterLiteral;

/**
 * XCharacterLiteral: 字元常值<br>
 *
 * <br>
 */
public class XCharacterLiteral extends XExpression
  implements ILeaf, ITokenOnLine, IXCharacterLiteral
{
    ////////////////////////////////
    // 实例变量
    /////////////////////////////////
    private String _escapedValue = null;
    private char _charValue;
    /**
     * Flag guarding _charValue, because every char value, including (char)0, is valid, so the
     * field alone cannot mark "not yet computed".
     */
    private boolean _isCharSet = false;

    ///////////////////////////////
    // 构造子
    //////////////////////////////
    XCharacterLiteral( IXAST ast, XASTNode parent, CharacterLiteral cl )
    {
        super( ast, parent, cl );
    }

    ////////////////////////////
    // 实现抽象方法
    ////////////////////////////
    /**
     * 取得此XCharacterLiteral的CharacterLiteral
     */
    public final CharacterLiteral getCharacterLiteral()
    {
        return (CharacterLiteral) getASTNode();
    }

    public int getNodeType()
    {
        return CHARACTER_LITERAL;
    }

    /**
     * @see XExpression#accept0( XASTVisitor, IXNode.VisitType )
     **/
    protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
    {
        // As a leaf, it calls visit and endVisit with no children, whatever visit returns.
        visitor.visit( this );
        visitor.endVisit( this );
    }

    /**
     * 取得此Value之 String of Escaped Value
     */
    public final String getEscapedValue()
    {
        if ( _escapedValue == null )
        {
            _escapedValue = getCharacterLiteral().getEscapedValue();
        }
        return _escapedValue;
    }

    /**
     * 取得此char 值
     * CharacterLiteral.charValue 對 '\0' ~ '\7' 拋出 IllegalArgumentException 時, 由跳脫字串自行轉換
     */
    public final char charValue()
    {
        if (! _isCharSet)
        {
            try
            {
                // The flag is set only after JDT succeeds, so a thrown exception leaves the cache
                // empty.
                _charValue = getCharacterLiteral().charValue();
                _isCharSet = true;
            }
            catch(IllegalArgumentException e)
            {
                // The comparison is on the full quoted text, so only exactly '\0' to '\7' match.
                // For example '\3' gives (char)3, while a longer form such as '\07' does not match
                // and rethrows.
                String escaped_char = getEscapedValue();
                if    ("'\\0'".equals (escaped_char)) return ((char)0); //NULL
                else if ("'\\1'".equals (escaped_char)) return ((char)1); //START OF HEADING
                else if ("'\\2'".equals (escaped_char)) return ((char)2); //START OF TEXT
                else if ("'\\3'".equals (escaped_char)) return ((char)3); //END OF TEXT
                else if ("'\\4'".equals (escaped_char)) return ((char)4); //END OF TRANSMISSION
                else if ("'\\5'".equals (escaped_char)) return ((char)5); //ENQUIRY
                else if ("'\\6'".equals (escaped_char)) return ((char)6); //ACKNOWLEDGE
                else if ("'\\7'".equals (escaped_char)) return ((char)7); //BELL
                // Any other rejected literal rethrows the original JDT exception to the caller.
                throw e;
            }
        }
        // On this path _isCharSet is never set, so each later call runs JDT's conversion and the
        // lookup again.
        return _charValue;
    }

    /**
     * 解析此Class之子句柄
     * TOKENS<br>
     * <br>
     **/
    RecordPosition parse1( XJavaResolver resolver, RecordPosition current_position)
    {
        // A literal has no inner tokens to consume here, so the position is returned unchanged.
        return current_position;
    }

    ////////////////
    // MessageLog功能
    ///////////////
    public final String getOutputString()
    {
        // The log output is the single character itself, not its escaped source form.
        return String.valueOf(charValue());
    }

}
