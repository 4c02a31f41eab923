/*
 * Reports readObject and writeObject methods of serializable types whose declarations do not match
 * the exact form serialization expects. For each method declaration, the checker filters by name,
 * then by whether the enclosing type has java.io.Serializable among its super-interfaces. It then
 * picks the expected stream parameter type and the allowed exception list by which name matched,
 * and hands them to methodHasCorrectSignature. Any mismatch stores an error at the method name,
 * using message 1 for readObject and 2 for writeObject.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * ROWO Rule Implementation
 */
public class ROWO extends JavaRule
{
   /**
    * Head nodes type array
    */
   private static final int[] HEAD_NODE_TYPES = { IXASTNode.METHOD_DECLARATION };

   private static final String READ_OBJECT_METHOD = "readObject";
   private static final String WRITE_OBJECT_METHOD = "writeObject";

   /**
    * Throws clauses are compared by exact qualified name, so a subclass such as
    * java.io.FileNotFoundException or a broader type such as java.lang.Exception is not accepted.
    */
   private static final List<String> ALLOWED_READ_OBJECT_EXCEPTIONS = List.of( 
         "java.io.IOException", 
         "java.lang.ClassNotFoundException" );

   private static final List<String> ALLOWED_WRITE_OBJECT_EXCEPTIONS = List.of( 
         "java.io.IOException" );

   private static final List<Integer> ENCLOSING_TYPES_UNDER_CHECK = List.of(
         55,
         71,
         103);

   /**
    * Constructor
    */

   public ROWO(JtestRuleTemplate ruleTemplate)
   {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
   {
      headNode.setNodeChecker(new NodeChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   @Override
   protected int[] getHeadNodeTypes()
   {
      return HEAD_NODE_TYPES;
   }

   private class NodeChecker implements IJavaNodeChecker
   {

      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception
      {
         // Virtual nodes are never reported and are skipped before the cast and name lookup below.
         if (javaNode.isVirtualNode()) {
            return ICheckerType.FALSE;
         }

         IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) javaNode;
         IXSimpleName xSimpleName = xMethodDeclaration.getName();

         boolean bIsReadObjectMethod = xSimpleName.getIdentifier().equals(READ_OBJECT_METHOD);
         boolean bIsWriteObjectMethod = xSimpleName.getIdentifier().equals(WRITE_OBJECT_METHOD);
         // Any other method name ends the check here, before any binding is resolved.
         if (!(bIsReadObjectMethod || bIsWriteObjectMethod)) {
            return ICheckerType.FALSE;
         }

         IXAbstractTypeDeclaration xAbstractTypeDeclaration = javaNode.getEnclosingType2();
         IXTypeBinding xTypeBinding = xAbstractTypeDeclaration.resolveBinding();
         // Methods with these names in a type that is not serializable are left alone, since
         // serialization does not call them there.
         if (!xTypeBinding.isSuperInterfaceContain(IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE, true)) {
            return ICheckerType.FALSE;
         }

         // For readObject the single parameter must be ObjectInputStream; for writeObject it must
         // be ObjectOutputStream.
         String sFirstParamQualifiedName = bIsReadObjectMethod ? IJavaCommonTypeNames.JAVA_IO_OBJECT_INPUT_STREAM
               : IJavaCommonTypeNames.JAVA_IO_OBJECT_OUTPUT_STREAM;

         List<String> allowedExceptions = bIsReadObjectMethod ? ALLOWED_READ_OBJECT_EXCEPTIONS
               : ALLOWED_WRITE_OBJECT_EXCEPTIONS;

         // very strict rule:
         // if our method declaration doesn't match EXACTLY what should be there, sign the error
         // all methods should be private, non-static, non-synchronized, not have illegal exceptions

         if (methodHasCorrectSignature(xMethodDeclaration, sFirstParamQualifiedName, allowedExceptions)) {
            return ICheckerType.FALSE;
         }

         // here signature is not correct, so report
         node.setAttribute("ERROR",
            new JtestError(
               getPosition(xSimpleName),
               getErrorMessage(bIsReadObjectMethod ? 1 : 2, xSimpleName.getIdentifier())));
         return ICheckerType.TRUE;
      }

      /**
       * Returns true only when every check passes. The first failing check returns false, so the
       * caller reports one error per method however many problems it has.
       */
      private boolean methodHasCorrectSignature(IXMethodDeclaration xMethodDeclaration,
         String firstParamQualifiedName,
         List<String> allowedExceptions)
      {
         // if there is not exactly one parameter for this method, then report it
         if (xMethodDeclaration.parameters().size() != 1) {
            return false;
         }

         IXSingleVariableDeclaration xSingleVariableDeclaration = xMethodDeclaration.parameters()
            .get(0);

         IXTypeBinding xTypeBinding = xSingleVariableDeclaration.getType().resolveBinding();
         // The comparison is by qualified name, so a parameter typed as a subclass or supertype of
         // the expected stream fails.
         if (!xTypeBinding.getQualifiedName().equals(firstParamQualifiedName)) {
            return false;
         }

         // has to have void return type
         if (!xMethodDeclaration.hasVoidReturnType()) {
            return false;
         }

         // has to be private
         if (!XModifierUtil.isPrivate(xMethodDeclaration.getModifiers())) {
            return false;
         }

         // cannot be one of these
         if (XModifierUtil.isStatic(xMethodDeclaration.getModifiers()) ||
            XModifierUtil.isAbstract(xMethodDeclaration.getModifiers()) ||
            XModifierUtil.isSynchronized(xMethodDeclaration.getModifiers()) ||
            XModifierUtil.isNative(xMethodDeclaration.getModifiers()) ||
            XModifierUtil.isStrictfp(xMethodDeclaration.getModifiers())) {
            return false;
         }

         // ensure the throws statement has correct exception
         List<IXType> xThrownExceptionTypes = xMethodDeclaration.thrownExceptionsTypes();

         // More declared exceptions than allowed names must include a duplicate or an unlisted
         // type, so this check rejects early. For example, writeObject throwing IOException twice
         // gives 2 > 1 and fails.
         if (xThrownExceptionTypes.size() > allowedExceptions.size()) {
            return false;
         }

         // Each thrown type must resolve, and its qualified name must be in the allowed list. An
         // empty throws clause passes, since allMatch on an empty stream is true. For example,
         // readObject throwing IOException and ClassNotFoundException passes, while IOException
         // and Exception fails here.
         return xThrownExceptionTypes.stream().allMatch(ixType ->
            !isNullBinding(ixType.resolveBinding()) && allowedExceptions.contains(ixType.resolveBinding().getQualifiedName()));
      }
   }
}
