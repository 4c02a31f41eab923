/*
 * Leaf token for the this keyword that remembers the qualifier expression of its this reference,
 * or null when unqualified. Visiting has no children, and parse0 only calls
 * traceAccessToRemovedMethod and returns the position it received. The token is created and
 * positioned by its owner, for example through XKeywordParser.parseXThisKeyword.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;

public class XThisKeyword extends XKeyword implements IExtendedTokenLeaf, ITokenOnLine, IXThisKeyword {

   public XThisKeyword(final IXAST xast, final XASTNode parent, final XNodeLocation location,
                       final IXExpression qualifier, final boolean is_set_init_valid) {
      super(xast, parent, location, is_set_init_valid);

      _optionalQualifier = qualifier;

   }

   @Override
   public int getNodeType() {
      return -114;
   }

   @Override
   public final IXExpression getOptionalExpression() {
      return _optionalQualifier;
   }

   private final IXExpression _optionalQualifier;

   @Override
   protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
      visitor.visit(this);

      visitor.endVisit(this);
   }

   @Override
   protected RecordPosition parse0(final XJavaResolver resolver,
                                   final RecordPosition current_position) {
      traceAccessToRemovedMethod();
      return current_position;
   }
}
