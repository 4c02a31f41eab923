package shaded.com.parasoft.instrumentation.core.processors.common;

import shaded.org.objectweb.asm.MethodVisitor;

/**
 * Empty methodVisitor which simply pass all methods.
 */
public class EmptyMV extends MethodVisitor {
   /**
    * Without a delegate every call is a no-op, ending the visitor chain.
    */
   public EmptyMV(final int api) {
      super(api);
   }
}
