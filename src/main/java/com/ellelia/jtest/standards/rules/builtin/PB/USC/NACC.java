/*
 * Reports top-level classes whose constructors, static fields, static methods, static member types
 * and member enums are all private. check, registered in build, runs on each type declaration and
 * exits early in several cases: an unresolved binding, an interface, a nested type, any
 * non-private constructor, or any non-private static member or member enum. Whatever passes every
 * test is reported at the type's name, with its identifier as the message argument.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.USC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.stream.Stream;

public class NACC extends JavaRule {

   public NACC(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
      head_node.setNodeChecker(this::check);
      head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[] {IXASTNode.TYPE_DECLARATION};
   }

   private CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode astNode) {
      IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration)astNode;
      IXTypeBinding xTypeBinding = xTypeDeclaration.resolveBinding();
      if (isNullBinding(xTypeBinding)) {
         return ICheckerType.FALSE;
      }
      if (xTypeBinding.isInterface()) {
         return ICheckerType.FALSE;
      }
      if (xTypeBinding.isNested()) {
         return ICheckerType.FALSE;
      }
      // check that all declared constructors are private
      if(!hasOnlyPrivateConstructors(xTypeBinding)) {
         return ICheckerType.FALSE;        
      }
      // Each helper returns true when some member of its kind is non-private. Member enums get
      // their own test, selected by isEnum rather than by the static modifier, so a non-private
      // enum blocks the report whatever modifiers its binding carries.
      if(hasAccessibleStaticEntries(xTypeBinding.getDeclaredFields())
         || hasAccessibleStaticEntries(xTypeBinding.getDeclaredMethods())
         || hasAccessibleStaticEntries(xTypeBinding.getDeclaredTypes())
         || hasAccessibleStaticEnum(xTypeBinding.getDeclaredTypes())) {
         return ICheckerType.FALSE; 
      }
      // The class has only private constructors and no accessible static members
      String sErrorMessage = getErrorMessage(1, xTypeDeclaration.getName().getIdentifier());
      // The error is placed on the type's name, not on the whole declaration.
      node.setAttribute("ERROR", new JtestError(getPosition(xTypeDeclaration.getName()), sErrorMessage));
      return ICheckerType.TRUE;
   }

   private boolean hasOnlyPrivateConstructors(IXTypeBinding xTypeBinding) {
      IXMethodBinding[] xMethodBindings = xTypeBinding.getDeclaredMethods();
      // Only constructors are tested. allMatch on an empty stream returns true, so a binding that
      // lists no constructors passes this step.
      return Stream.of(xMethodBindings).filter(IXMethodBinding::isConstructor).allMatch(this::isPrivate);
   }
   
   private boolean hasAccessibleStaticEntries(IXBinding[] xNodes) {
      // Example: the fields private static int a and public static int b leave two entries after
      // the filter, allMatch(isPrivate) is false, and the method returns true, so the class is not
      // reported. Non-static members are ignored. With no static members the stream is empty,
      // allMatch is true and the result is false.
      return !Stream.of(xNodes).filter(this::isStatic).allMatch(this::isPrivate); 
   }
   
   private boolean hasAccessibleStaticEnum(IXTypeBinding[] xBindings) {
      return !Stream.of(xBindings).filter(IXTypeBinding::isEnum).allMatch(this::isPrivate); 
   }
   
   private boolean isStatic(IXBinding xBodyDeclaration) {
      // Both predicates read only the binding's modifier flags, so they accept field, method and
      // type bindings alike.
      return XModifierUtil.isStatic(xBodyDeclaration.getModifiers());
   }

   private boolean isPrivate(IXBinding xBodyDeclaration) {
      return XModifierUtil.isPrivate(xBodyDeclaration.getModifiers());
   }
   
}
