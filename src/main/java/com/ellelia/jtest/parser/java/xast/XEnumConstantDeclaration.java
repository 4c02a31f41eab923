/*
 * Wraps a JDT enum constant declaration and builds its name, argument list, optional anonymous
 * class body and bindings on first use, caching each one. parse1 reads the tokens in source order:
 * javadoc, modifiers and annotations, the constant name, an optional parenthesized argument list,
 * then an optional class body, advancing one RecordPosition through each step. accept0 visits the
 * children in that same order. The enclosing XEnumDeclaration supplies the constant's position
 * through setEnumConstantIndex. Constructor and variable bindings are resolved at most once each,
 * under a lock, and the first context file used decides them.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.EnumConstantDeclaration;

public class XEnumConstantDeclaration extends XBodyDeclaration implements IXEnumConstantDeclaration {
   /* fields */

   private List _arguments;
   /**
    * Filled by initName, which also marks the name as a declared variable, so callers see those
    * flags even before parse1 runs.
    */
   private XSimpleName _constantName = null;
   /**
    * Zero-based position among the enum's constants; with three constants the last one gets index
    * 2, and the value stays 0 until setEnumConstantIndex is called.
    */
   private int _iIndex;
   private boolean _bIsFirstIndex = false;
   private boolean _bIsLastIndex = false;
   /**
    * Volatile because initializeMethodBinding and initializeVariableBinding read these flags
    * outside the lock; once a flag reads true, the binding written before it is visible as well.
    */
   private volatile boolean _isMethodBindingSet = false;
   private volatile boolean _isVariableBindingSet = false;
   /**
    * Parallel to _arguments: each expression is wrapped in an XMethodArgument holding its
    * zero-based index, and stays null whenever _arguments is null.
    */
   private List _methodArguments;
   private IXMethodBinding _methodBinding = null;
   private XAnonymousClassDeclaration _optionalAnonymousClassDeclaration = null;
   /**
    * Stays null for a constant written without parentheses, such as a bare "RED".
    */
   private XParenthesizedBlock _parenthesizedScope;
   private IXVariableBinding _variableBinding = null;
   /**
    * Set on the first call to getParenthesizedBlock, so the source scan there happens only once
    * and later calls return the stored block unchanged.
    */
   private boolean _parenthesizedScopeSet = false;

   /* end fields */

   /* methods */

   XEnumConstantDeclaration(IXAST ast, XASTNode parent, EnumConstantDeclaration ecd) {
      super(ast, parent, ecd);
   }

   public final List arguments() {
      initArguments();
      return _arguments;
   }

   /**
    * Returns null when the constant has no class body.
    */
   @Override
   public final XAnonymousClassDeclaration getAnonymousClassDeclaration() {
      initAnonymousClassDeclaration();
      return _optionalAnonymousClassDeclaration;
   }

   public final EnumConstantDeclaration getEnumConstantDeclaration() {
      return (EnumConstantDeclaration) getASTNode();
   }

   /**
    * Highlights only the identifier, not any javadoc or modifiers in front of it.
    */
   @Override
   public final INodeLocation getHighlightPosition() {
      return getName().getHighlightPosition();
   }

   public int getIndex() {
      return _iIndex;
   }

   public final XSimpleName getName() {
      initName();
      return _constantName;
   }

   @Override
   public final int getNodeType() {
      return ENUM_CONSTANT_DECLARATION;
   }

   /**
    * Only the identifier is output, so both RED and RED(1) { ... } give "RED".
    */
   @Override
   public final String getOutputString() {
      return getName().getIdentifier();
   }

   @Override
   public void addNodeToLeadingWhitespaceAndComment(IXASTNode node) {
      addNodeToLeadingSkipCStyle(node);
   }

   /**
    * On the first call, scans the source after the name and skips whitespace. If the first other
    * character is '(', or the text ends first, it builds a block around the arguments. If any
    * other character comes first, it returns the current field, which may be null. For "RED (1)" a
    * block is built; for "RED ," the field is returned as it is.
    */
   @Override
   public final XParenthesizedBlock getParenthesizedBlock() {
      if (!_parenthesizedScopeSet) {
         _parenthesizedScopeSet = true;
         String content = getXAST().getContent();
         // Skip creating the block when another token follows the name
         for (int index = getName().getLocation().getEndPosition() + 1; index < content.length(); index++) {
            char charAt = content.charAt(index);
            if (Character.isWhitespace(charAt)) {
               continue;
            } else if (charAt == '(') {
               break;
            } else {
               // The flag is already set, so later calls also return this value without scanning
               // again.
               return _parenthesizedScope;
            }
         }
         // Reached after a '(' or at the end of the content; the new block shares the argument
         // list that arguments() returns.
         _parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this);
         _parenthesizedScope.setParenthesizedArgumentList(arguments());
      }
      return _parenthesizedScope;
   }

   public final boolean isFirstEnumConstant() {
      return _bIsFirstIndex;
   }

   public final boolean isLastEnumConstant() {
      return _bIsLastIndex;
   }

   /**
    * Shares the lazy setup with arguments(), so either call fills both lists.
    */
   public final List methodArguments() {
      initArguments();
      return _methodArguments;
   }

   /**
    * Uses the inherited _contextFile, but only if parse1 or an earlier call has not already cached
    * a binding.
    */
   public final IXMethodBinding resolveConstructorBinding() {
      initializeMethodBinding(_contextFile);
      return _methodBinding;
   }

   public final IXVariableBinding resolveVariable() {
      initializeVariableBinding(_contextFile);
      return _variableBinding;
   }

   /**
    * Each parse call starts where the previous one ended, so the steps must follow source order.
    * The bindings are resolved first with the resolver's file, so later resolve calls return those
    * cached values.
    */
   @Override
   final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
      IJavaFile contextFile = resolver.getIContextJavaFile();

      initializeMethodBinding(contextFile);
      initializeVariableBinding(contextFile);

      // javadoc
      if (getJavadoc() != null) {
         current_position = parse(resolver, getJavadoc(), this, current_position, null, false, false, -1);
      }

      // modifiers and annotations
      if (modifiers().size() > 0) {
         _optionalExtendedModifierKeyword = XKeywordParser.parseXExtendedModifierKeyword(resolver, current_position, this, modifiers(), getModifiers());

         // Bindings go onto the modifier keyword only when it parsed as valid.
         if ( (_optionalExtendedModifierKeyword != null) && _optionalExtendedModifierKeyword.isValid()) {
            _optionalExtendedModifierKeyword.setMethodBinding(resolveConstructorBinding());
            _optionalExtendedModifierKeyword.setVariableBinding(resolveVariable());
         }
      }

      // name
      XSimpleName type_name = getName();
      if (type_name != null) {
         type_name.setDecl(true);

         type_name.setVariable(true, false, true);
         current_position = parse(resolver, type_name, this, current_position, null, false, false, -1);
      }

      // XParenthesizedBlock
      XParenthesizedBlock parenthesizedScope;
      // A provisional block placed at the next position with length 1. It is parsed with both true
      // flags and kept only if it comes out valid, so a constant without parentheses leaves
      // _parenthesizedScope unchanged.
      parenthesizedScope = new XParenthesizedBlock(getXAST(),
                                                   this,
                                                   new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false, 1, false));
      parenthesizedScope.setParenthesizedArgumentList(arguments());
      current_position = parse(resolver, parenthesizedScope, this, current_position, null, true, true, -1);
      if (parenthesizedScope.isValid()) {
         _parenthesizedScope = parenthesizedScope;
      }

      // anonymous class
      if (getAnonymousClassDeclaration() != null) {
         current_position = parse(resolver, getAnonymousClassDeclaration(), this, current_position, null, false, true, -1);
      }

      return current_position;
   }

   @Override
   protected XNodeLocation getLocationWithoutJavadoc() {
      // With no javadoc, this is the whole node's location. Otherwise it starts at the modifiers
      // if there are any, or else at the name.
      return getJavadoc() == null ? getLocation() : _optionalExtendedModifierKeyword != null ? _optionalExtendedModifierKeyword.getLocation() : getName().getLocation();
   }

   @Override
   public IXASTNode getFirstNonWhitespaceToken() {
      return _optionalExtendedModifierKeyword != null ? _optionalExtendedModifierKeyword.getFirstNonWhitespaceToken() : getName();
   }

   @Override
   public IXASTNode getLastNonWhitespaceToken() {
      // The end token is taken from the first part present, checking the class body, then the
      // parenthesized block, then the name; it is null only when all three are missing.
      if (getAnonymousClassDeclaration() != null) {
         return getAnonymousClassDeclaration().getLastNonWhitespaceToken();
      } else if (_parenthesizedScope != null) {
         return _parenthesizedScope.getLastNonWhitespaceToken();
      } else {
         return getName() != null ? getName().getLastNonWhitespaceToken() : null;
      }
   }

   /**
    * Called by XEnumDeclaration.initEnumConstants with (i, i == 0, i == size - 1), so a lone
    * constant is both first and last.
    */
   final void setEnumConstantIndex(int iIndex,
                                   boolean bIsFirst,
                                   boolean bIsLast) {
      _iIndex = iIndex;
      _bIsFirstIndex = bIsFirst;
      _bIsLastIndex = bIsLast;
   }

   /* end methods */

   @Override
   protected void accept0(XASTVisitor visitor,
                          IXNode.VisitType visit_type) {
      // Children are visited only when visit returns true, but endVisit runs in every case.
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         acceptChild(visitor, getJavadoc(), visit_type);
         acceptChild(visitor, getOptionalExtendedModifierKeyword(), visit_type);
         acceptChild(visitor, getName(), visit_type);
         // May build the parenthesized block lazily if it has not been built yet.
         acceptChild(visitor, getParenthesizedBlock(), visit_type);
         acceptChild(visitor, getAnonymousClassDeclaration(), visit_type);
      }

      visitor.endVisit(this);
   }

   @Override
   protected void postParse(XJavaResolver resolver, RecordPosition current_position) {
      XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword, this);
   }

   /* private methods */

   private void initAnonymousClassDeclaration() {
      // A missing class body yields null, which is not cached, so the lookup runs again on each
      // call.
      if (_optionalAnonymousClassDeclaration == null) {
         _optionalAnonymousClassDeclaration = (XAnonymousClassDeclaration) getXAST().getXASTNode(this, getEnumConstantDeclaration().getAnonymousClassDeclaration());
         if (_optionalAnonymousClassDeclaration != null) {
            IXName name = getName();
            if (name != null) {
               // Gives the anonymous class the constant's simple name, using the last segment when
               // the name is qualified.
               if (name.isQualifiedName()) {
                  _optionalAnonymousClassDeclaration.setName(((IXQualifiedName) name).getName());
               } else {
                  _optionalAnonymousClassDeclaration.setName((XSimpleName) name);
               }
            }
         }
      }
   }

   private void initArguments() {
      if (_arguments == null) {
         // If this lookup yields null, both _arguments and _methodArguments stay null.
         _arguments = getXAST().getXASTNodeList(this, getEnumConstantDeclaration().arguments());
         if (_arguments != null) {
            Iterator iter = _arguments.iterator();
            _methodArguments = new ArrayList();
            int index = 0;
            while (iter.hasNext()) {
               // Each expression is reparented to its wrapper, so the tree becomes constant, then
               // argument, then expression. For RED(1, "a") the wrappers get indexes 0 and 1.
               XExpression exp = (XExpression) iter.next();
               XMethodArgument arg = new XMethodArgument(getXAST(), this, exp.getLocation(), exp, index);
               index++;
               exp.setParent(arg);
               _methodArguments.add(arg);
            }
         }
      }
   }

   private void initializeMethodBinding(IJavaFile contextFile) {
      if (!_isMethodBindingSet) {
         // Double-checked locking: the flag is tested again inside the lock so only one thread
         // resolves the binding.
         synchronized (this) {
            if (!_isMethodBindingSet) {
               _methodBinding = (IXMethodBinding) BindingUtil.getBinding(getIParserPreferences(), contextFile, getEnumConstantDeclaration().resolveConstructorBinding());
               // The flag is set even when the result is null, so a missing binding is not looked
               // up again.
               _isMethodBindingSet = true;
            }
         }
      }
   }

   /**
    * Same double-checked caching as initializeMethodBinding, applied to the variable binding.
    */
   private void initializeVariableBinding(IJavaFile contextFile) {
      if (!_isVariableBindingSet) {
         synchronized (this) {
            if (!_isVariableBindingSet) {
               _variableBinding = (IXVariableBinding) BindingUtil.getBinding(getIParserPreferences(), contextFile, getEnumConstantDeclaration().resolveVariable());
               _isVariableBindingSet = true;
            }
         }
      }
   }

   private void initName() {
      if (_constantName == null) {
         _constantName = (XSimpleName) getXAST().getXASTNode(this, getEnumConstantDeclaration().getName());
         _constantName.setDecl(true);
         _constantName.setVariable(true, false, true);
      }
   }

   /* end private methods */

}
