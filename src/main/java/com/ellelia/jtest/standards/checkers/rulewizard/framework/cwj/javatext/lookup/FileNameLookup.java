/*
 * Gives, for a Java source node, the name of the file it belongs to with the part from the last
 * dot removed. The lookup hands the framework a single anonymous visitor, created once per lookup
 * instance and returned on every request. Each typed visit overload in that visitor passes its
 * node to one shared helper. The helper reads the node's file name, trims the extension and stores
 * the result on the enclosing lookup through setValue. Since every overload acts the same way, the
 * node's kind only decides whether this visitor produces a value for it.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXMultipleBoundSymbol;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

/**
 * Adds no state of its own beyond the visitor field; the file-name result lives wherever setValue
 * on the inherited lookup keeps it.
 */
public class FileNameLookup extends JavaTextLookup {

    /**
     * Passes the menu name to the parent unchanged; the constructor does no other setup.
     */
    public FileNameLookup(String menuName) {
        super(menuName);
    }

    /**
     * Returns the same visitor object on every call, so repeated lookups on one instance share it
     * and each write to the same outer lookup through setValue.
     */
    @Override
    protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
        return _visitor;
    }

    /**
     * Built when the instance is created, so it exists before any caller can ask for it. Being an
     * anonymous inner class, it keeps a reference to the FileNameLookup that created it and writes
     * results only to that instance.
     */
    private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor(){

        // Central step shared by every visit overload: reads the node's file name, trims
        // everything from the last dot onward, and stores the trimmed name.
        private void setFileName(IXASTNode node) {
            String fname = node.getFileName();
            // When the node has no file name, nothing is stored, so the lookup keeps whatever
            // value it held before this call.
            if (fname != null) {
                // The last dot is used so only the final extension goes: "a.b.java" gives index 3
                // and becomes "a.b".
                int index = fname.lastIndexOf('.');
                // Requiring index greater than 0 leaves names that start with their only dot
                // whole, so ".project" (index 0) stays ".project". A name with no dot, such as
                // "Makefile", gives -1 and also stays unchanged.
                if (index>0) {
                    fname = fname.substring(0, index);
                }
                // The qualified FileNameLookup.this is needed because this code runs inside the
                // anonymous visitor, so a plain this would refer to the visitor and not to the
                // lookup.
                FileNameLookup.this.setValue(fname);
            }
        }

        // Every overload below follows the same pattern: it stores the file name for the node it
        // receives and returns false. Only the node's type differs, so adding support for another
        // node kind means adding one more overload of this shape.
        public boolean visit(IXPrimitiveType node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXCharacterLiteral node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXStringLiteral node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXBooleanLiteral node) {
            setFileName(node);
            return false;
        }

        // A Javadoc node produces the file name just as a code token does, so a selection inside
        // documentation still gives a value.
        public boolean visit(IXJavadoc node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXNullLiteral node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXNumberLiteral node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXSimpleName node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXSuperKeyword node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXThisKeyword node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXJavadocHeader node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXJavadocTag node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXCStyleComment node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXSingleLineComment node) {
            setFileName(node);
            return false;
        }

        // Whitespace nodes such as spaces, tabs and newlines are also handled, so a selection that
        // falls on layout text still yields the file name.
        public boolean visit(IXSpace node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXTab node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXNewLine node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXBrace node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXParenthesis node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXBracket node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXColonColon node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXSimpleType node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXSemiColon node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXDot node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXComma node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXColon node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXQMark node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXOperator node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXModifierKeyword node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXSyntaxKeyword node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXModifier node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXWildcard node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXSynchronizedStatementKeyword node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXStaticInitializerKeyword node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXJavadocTagType node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXJavadocTagName node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXJavadocTagValue node) {
            setFileName(node);
            return false;
        }

        // A line node yields the same trimmed name as any token on that line, because only the
        // node's file name is read here.
        public boolean visit(IXLine node) {
            setFileName(node);
            return false;
        }

        // For a whole compilation unit, the result is the name of that unit's file without its
        // extension; for example, "Foo.java" gives "Foo".
        public boolean visit(IXCompilationUnit node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXCommentLine node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXAngleBracket node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXJavadocRefSeparator node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXVarargs node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXMultipleBoundSymbol node) {
            setFileName(node);
            return false;
        }

        public boolean visit(IXArrow node) {
            setFileName(node);
            return false;
        }

        // A record declaration is handled like the other node types here: it yields the file name,
        // and its components are not used to build the result.
        public boolean visit(IXRecordDeclaration node) {
            setFileName(node);
            return false;
        }
    };
}
