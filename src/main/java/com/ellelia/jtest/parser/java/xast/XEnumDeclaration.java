/*
 * Wraps a JDT enum declaration and lays out its tokens for the source tree. parse2 consumes them
 * in source order: javadoc, modifiers, the enum keyword, the name, an optional implements clause
 * with its commas, the open brace, the constants with the commas between them, an optional
 * trailing comma and semicolon, the body declarations, and the close brace. Each valid brace,
 * comma or semicolon found gets the enum's type binding. accept0 replays the same order for
 * visitors, placing each comma after the item it follows. The acceptor callbacks let symbol and
 * keyword parsers register commas, keywords and the semicolon on this node.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;

public class XEnumDeclaration extends XAbstractTypeDeclaration implements IXEnumDeclaration, ISemiColonAcceptor, ISyntaxKeywordAcceptor, ICommaAcceptor {

   /* fields */

   private List<XComma> _enumConstantCommas = new ArrayList<XComma>();
   private List _enumConstants = null;
   private List _enumConstantsWithComment = null;
   private List _enumConstantsWithCommentAndWhitespaces = null;
   private XSyntaxKeyword _enumKeyword = null;
   /**
    * A comma after the last constant, as in "A, B, ;".
    */
   private IXComma _optionalExtraComma = null;
   private XSyntaxKeyword _optionalImplementsKeyword = null;
   private XSemiColon _semiColon = null;
   private List<XComma> _superInterfaceCommas = new ArrayList<XComma>();
   private List _superInterfaceTypes = null;

   /* end fields */

   /* methods */

   XEnumDeclaration(IXAST ast, XASTNode parent, EnumDeclaration ed) {
      super(ast, parent, ed);
   }

   /**
    * Super-interface commas are filled first, then constant commas, and anything extra becomes the
    * trailing comma. With three interfaces: 3 > 1 and 3 > 2 accept two commas, and 3 > 3 moves on.
    * Two constants then accept one comma, and a further comma becomes _optionalExtraComma.
    */
   @Override
   public void addComma(XComma comma) {
      if (superInterfaceTypes().size() > _superInterfaceCommas.size() + 1) {
         _superInterfaceCommas.add(comma);
      } else if (enumConstants().size() > _enumConstantCommas.size() + 1) {
         _enumConstantCommas.add(comma);
      } else {
         _optionalExtraComma = comma;
      }
   }

   @Override
   public void addNodeToLeadingWhitespaceAndComment(IXASTNode node) {
      addNodeToLeadingSkipCStyle(node);
   }

   @Override
   public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
      // Any keyword other than "enum" is stored as the implements keyword.
      if ("enum".equals(syntaxKeyword.getKeyword())) {
         _enumKeyword = syntaxKeyword;
      } else {
         _optionalImplementsKeyword = syntaxKeyword;
      }
   }

   public final List enumConstants() {
      initEnumConstants();
      return _enumConstants;
   }

   /**
    * Computed once with the _semiColon present at the first call; a semicolon set later does not
    * change the cached list.
    */
   public final List enumConstantsWithComment() {
      if (_enumConstantsWithComment == null) {
         _enumConstantsWithComment = InternalParserUtil.bodyWithComment(enumConstants(), _semiColon);
      }
      return _enumConstantsWithComment;
   }

   /**
    * Cached once from _semiColon at the first call, in the same way as enumConstantsWithComment.
    */
   final public List enumConstantsWithCommentAndWhitespaces() {
      if (_enumConstantsWithCommentAndWhitespaces == null) {
         _enumConstantsWithCommentAndWhitespaces = InternalParserUtil.bodyWithCommentAndWhitespaces(enumConstants(), _semiColon);
      }
      return _enumConstantsWithCommentAndWhitespaces;
   }

   /**
    * Returns the field itself. parse2 assigns a fresh list, so a reference taken before parsing is
    * not the list that parsing fills.
    */
   public final List getCommasInEnumConstantList() {
      return _enumConstantCommas;
   }

   public final List getCommasInOptionalSuperInterfaceList() {
      return _superInterfaceCommas;
   }

   public final EnumDeclaration getEnumDeclaration() {
      return (EnumDeclaration) getASTNode();
   }

   @Override
   public final XSyntaxKeyword getEnumKeyword() {
      return _enumKeyword;
   }

   @Override
   public IXASTNode getFirstNonWhitespaceToken() {
      // The first token is the modifiers' first token when there are modifiers, otherwise the enum
      // keyword.
      return _optionalExtendedModifierKeyword != null ? _optionalExtendedModifierKeyword.getFirstNonWhitespaceToken() : _enumKeyword;
   }

   @Override
   public IXASTNode getLastNonWhitespaceToken() {
      // Null until parse2 has found a valid close brace.
      return _closeBrace;
   }

   @Override
   public final int getNodeType() {
      return ENUM_DECLARATION;
   }

   @Override
   public final XSyntaxKeyword getOptionalImplementsKeyword() {
      return _optionalImplementsKeyword;
   }

   public final IXComma getOptionalTrailingCommaInEnumConstantList() {
      return _optionalExtraComma;
   }

   @Override
   public final XSemiColon getSemiColon() {
      return _semiColon;
   }

   @Override
   public void setSemiColon(XSemiColon semiColon) {
      _semiColon = semiColon;
   }

   public final List superInterfaceTypes() {
      initSuperInterfaceTypes();
      return _superInterfaceTypes;
   }

   /* end methods */

   @Override
   final RecordPosition parse2(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {

      // javadoc
      if (getJavadoc() != null) {
         current_position = parse(resolver, getJavadoc(), this, current_position, null, false, false, -1);
      }

      // modifiers and annotations
      if (modifiers().size() > 0) {
         _optionalExtendedModifierKeyword = XKeywordParser.parseXExtendedModifierKeyword(resolver, current_position, this, modifiers(), getModifiers());

         if ( (_optionalExtendedModifierKeyword != null) && _optionalExtendedModifierKeyword.isValid()) {
            _optionalExtendedModifierKeyword.setTypeBinding(resolveBinding());
         }
      }

      // enum keyword
      _enumKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "enum");

      // name
      XSimpleName type_name = getName_2();
      if (type_name != null) {
         type_name.setDecl(true);

         type_name.setType(true, true, false, false, false);
         current_position = parse(resolver, type_name, this, current_position, null, false, false, -1);
      }

      // super interfaces
      List super_interfaces = superInterfaceTypes();
      if ( (super_interfaces != null) && (super_interfaces.size() > 0)) {
         // A provisional keyword at the next position, ten characters long for "implements"; it is
         // cleared if it turns out invalid, so the getter returns null.
         _optionalImplementsKeyword = new XSyntaxKeyword(getXAST(), this, new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false, "implements".length(), true), false);
         current_position = parse(resolver, getOptionalImplementsKeyword(), this, current_position, "implements", false, false, -1);

         if (!_optionalImplementsKeyword.isValid()) {
            _optionalImplementsKeyword = null;
         }

         int len = super_interfaces.size();
         // Commas are parsed only between interfaces (i + 1 < len), so three interfaces give at
         // most two. A missing or invalid comma is skipped, not recorded.
         _superInterfaceCommas = new ArrayList<XComma>();
         for (int i = 0; i < len; i++) {
            XType super_interface = (XType) super_interfaces.get(i);

            if (super_interface != null) {
               current_position = parse(resolver, super_interface, this, current_position, null, false, false, -1);
            }

            if (i + 1 < len) {
               XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, this, false);
               if ( (comma != null) && comma.isValid()) {
                  comma.setTypeBinding(resolveBinding());
                  _superInterfaceCommas.add(comma);
               }
            }
         }
      }

      // open brace
      _openBrace = XSymbolParser.parseXBrace(resolver, current_position, this, this, true, true);

      if (_openBrace != null && _openBrace.isValid()) {
         _openBrace.setTypeBinding(resolveBinding());
      }

      // initialize body declarations before the enum constants
      List bodies = bodyDeclarations();

      // enum constants
      List enum_constants = enumConstants();
      if ( (enum_constants != null) && (enum_constants.size() > 0)) {
         int len = enum_constants.size();
         _enumConstantCommas = new ArrayList<XComma>();
         for (int i = 0; i < len; i++) {
            XEnumConstantDeclaration enum_constant = (XEnumConstantDeclaration) enum_constants.get(i);

            if (enum_constant != null) {
               current_position = parse(resolver, enum_constant, this, current_position, null, false, false, -1);
            }

            if (i + 1 < len) {
               // Constant separators take _openBrace as their parent, unlike the interface commas,
               // which take this node.
               XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, _openBrace, false);
               if ( (comma != null) && comma.isValid()) {
                  comma.setTypeBinding(resolveBinding());
                  _enumConstantCommas.add(comma);
               }
            }
         }

         // After the last constant, one more comma parse with the final flag true picks up an
         // optional trailing comma.
         XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, _openBrace, true);
         if ( (comma != null) && comma.isValid()) {
            comma.setTypeBinding(resolveBinding());
            _optionalExtraComma = comma;
         }
      }

      // semicolon
      XSemiColon semi_colon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, true);
      if ( (semi_colon != null) && semi_colon.isValid()) {
         semi_colon.setTypeBinding(resolveBinding());
         _semiColon = semi_colon;
      }
      // body declarations

      bodies = bodyDeclarations();
      int current_len = bodies.size();
      if (current_len > 0) {
         int offset = 0;

         // Parsing an entry can add to the list; offset is the growth during the last step, and
         // the update skips that many indexes. For example, with two bodies, if parsing index 0
         // makes the size 3, the next index is 2 and index 1 is not parsed.
         for (int i = 0; i < bodies.size(); i = i + offset, i++) {
            XASTNode n = (XASTNode) bodies.get(i);
            current_position = parse(resolver, n, _openBrace, current_position, null, false, false, -1);
            offset = bodies.size() - current_len;
            current_len = bodies.size();
         }
      }

      // close brace
      _closeBrace = XSymbolParser.parseXBrace(resolver, current_position, this, _openBrace, false, true);
      if (_closeBrace != null && _closeBrace.isValid()) {
         _closeBrace.setTypeBinding(resolveBinding());
      }

      return current_position;
   }

   @Override
   protected void accept0(XASTVisitor visitor,
                          IXNode.VisitType visit_type) {
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         acceptChild(visitor, getJavadoc(), visit_type);
         acceptChild(visitor, getOptionalExtendedModifierKeyword(), visit_type);
         acceptChild(visitor, getEnumKeyword(), visit_type);
         acceptChild(visitor, getName(), visit_type);

         // superinterface types
         acceptChild(visitor, getOptionalImplementsKeyword(), visit_type);

         List super_interfaces = superInterfaceTypes();
         if ( (super_interfaces != null) && (super_interfaces.size() > 0)) {
            Iterator iter = super_interfaces.iterator();
            // Commas are interleaved: after each interface the next stored comma, if any, is
            // visited, so a shorter comma list just ends the pairing early.
            Iterator commas = getCommasInOptionalSuperInterfaceList().iterator();
            while (iter.hasNext()) {
               acceptChild(visitor, (XASTNode) iter.next(), visit_type);
               if (commas.hasNext()) {
                  acceptChild(visitor, (XASTNode) commas.next(), visit_type);
               }
            }
         }

         acceptChild(visitor, getOpenBrace(), visit_type);

         List enum_constants = enumConstants();
         if ( (enum_constants != null) && (enum_constants.size() > 0)) {
            Iterator iter = enum_constants.iterator();
            Iterator commas = getCommasInEnumConstantList().iterator();
            while (iter.hasNext()) {
               acceptChild(visitor, (XASTNode) iter.next(), visit_type);
               if (commas.hasNext()) {
                  acceptChild(visitor, (XASTNode) commas.next(), visit_type);
               }
            }
         }

         // After the constants, visiting goes on to the trailing comma and semicolon, then the
         // bodies, then the close brace.
         acceptChild(visitor, getOptionalTrailingCommaInEnumConstantList(), visit_type);
         acceptChild(visitor, getSemiColon(), visit_type);

         acceptChildren(visitor, bodyDeclarations(), visit_type);

         acceptChild(visitor, getCloseBrace(), visit_type);
      }

      visitor.endVisit(this);
   }

   @Override
   protected XNodeLocation getLocationWithoutJavadoc() {
      // With no javadoc, this is the full location. Otherwise it starts at the modifiers if
      // present, or else at the enum keyword.
      return getJavadoc() == null ? getLocation() : _optionalExtendedModifierKeyword != null ? _optionalExtendedModifierKeyword.getLocation() : _enumKeyword.getLocation();
   }

   @Override
   protected XSimpleName initName() {
      // Marks the inherited name as a type declaration and returns null when the superclass finds
      // no name.
      XSimpleName xSimpleName = super.initName();
      if(xSimpleName == null){
         return null;
      }else{
        xSimpleName.setDecl(true);
        xSimpleName.setType(true, true, false, false, false);
        return xSimpleName;
      }
   }

   @Override
   protected void postParse(XJavaResolver resolver, RecordPosition current_position) {
      XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword, this);
   }

   /* private methods */

   private void initEnumConstants() {
      // Builds a wrapper for each JDT constant and records its position. For three constants the
      // calls are (0, true, false), (1, false, false) and (2, false, true). An enum with no
      // constants gets an empty list, not null.
      if (_enumConstants == null) {
         _enumConstants = new ArrayList();
         List enum_contants = getEnumDeclaration().enumConstants();
         int size = enum_contants.size();
         for (int i = 0; i < size; i++) {
            EnumConstantDeclaration ec = (EnumConstantDeclaration) enum_contants.get(i);
            XEnumConstantDeclaration xec = (XEnumConstantDeclaration) getXAST().getXASTNode(this, ec);
            xec.setEnumConstantIndex(i, i == 0, i == size - 1);
            _enumConstants.add(xec);
         }
      }
   }

   private void initSuperInterfaceTypes() {
      if (_superInterfaceTypes == null) {
         // Loaded once; parse2 and accept0 both check the result for null before use.
         _superInterfaceTypes = getXAST().getXASTNodeList(this, getEnumDeclaration().superInterfaceTypes());
      }
   }

   /* end private methods */

}
