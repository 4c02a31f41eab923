/*
 * Parses class bytes with ASM and checks runtime-visible annotations against a set of type
 * descriptors in internal form. One check covers methods and then the class itself, the other
 * covers methods only, and both stop at the first match.
 */
package com.ellelia.jtest.instrumentation.core.processors.test.detector;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Utility class detecting annotations on a class and its methods
 * 
 */
class MethodAnnotationDetector {

  @SuppressWarnings("unchecked")
  static boolean detectAnnotationsInClass(byte[] abClazz, Set<String> annotations) {

    final ClassReader cr = new ClassReader(abClazz);
    final ClassNode classNode = new ClassNode();
    // Flag 0 reads the full class, method bodies included, although only annotations are used.
    cr.accept(classNode, 0);

    List<MethodNode> methods = classNode.methods;
    for (MethodNode methodNode : methods) {
      boolean annotationPresent = isAnnotationPresent(methodNode, annotations);
      if (annotationPresent) {
        return true;
      }
    }

    // Reached only when no method matched, so class-level annotations serve as the fallback.
    List<AnnotationNode> visibleAnnotations = classNode.visibleAnnotations;
    if (visibleAnnotations == null)
      return false;
    for (AnnotationNode annotationNode : visibleAnnotations) {
      if (annotations.contains(annotationNode.desc)) {
        return true;
      }
    }
    return false;

  }

  /**
   * Like detectAnnotationsInClass, but only method annotations count.
   */
  @SuppressWarnings("unchecked")
  static boolean detectAnnotationsInClassMethods(byte[] abClazz, Set<String> annotations) {
    final ClassNode classNode = new ClassNode();
    new ClassReader(abClazz).accept(classNode, 0);
    for (MethodNode methodNode : classNode.methods) {
      if (isAnnotationPresent(methodNode, annotations)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A null list means the method has no runtime-visible annotations. Set entries must be
   * descriptors rather than dotted class names, or contains never matches.
   */
  private static boolean isAnnotationPresent(MethodNode methodNode, Set<String> annotations) {
    List<AnnotationNode> visibleAnnotations = methodNode.visibleAnnotations;
    if (visibleAnnotations == null)
      return false;
    for (AnnotationNode annotationNode : visibleAnnotations) {
      if (annotations.contains(annotationNode.desc)) {
        return true;
      }
    }
    return false;
  }



}
