/*
 * Parses class bytes into an ASM tree and tells whether any method carries one of a given set of
 * annotations; the JUnit 4 and TestNG detectors share it.
 */
package shaded.com.parasoft.instrumentation.core.processors.test.detector;

import java.util.List;
import java.util.Set;

import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.tree.AnnotationNode;
import shaded.org.objectweb.asm.tree.ClassNode;
import shaded.org.objectweb.asm.tree.MethodNode;

class MethodAnnotationDetector {

    static boolean detectAnnotationsInClassMethods(byte[] abClazz, Set<String> annotations) {
        ClassReader cr = new ClassReader(abClazz);

        ClassNode classNode = new ClassNode();
        // Flag 0 reads the whole class, code included, although only method annotations are
        // examined afterwards.
        cr.accept(classNode, 0);

        @SuppressWarnings("unchecked")
        List<MethodNode> methods = (List<MethodNode>)classNode.methods;

        for (MethodNode method : methods) {
            if (isAnnotationPresent(method, annotations)) {
                // Stops at the first matching method; the remaining methods are not checked.
                return true;
            }
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    private static boolean isAnnotationPresent(MethodNode methodNode, Set<String> annotations) {
        List<AnnotationNode> visibleAnnotations = (List<AnnotationNode>)methodNode.visibleAnnotations;

        // ASM leaves this list null for a method with no runtime-visible annotations;
        // CLASS-retention annotations sit in a separate list and are never checked.
        if (visibleAnnotations == null) {
            return false;
        }

        for (AnnotationNode annotationNode : visibleAnnotations) {
            // Matches by exact descriptor, so set entries must use ASM's form, for example
            // Lorg/junit/Test; rather than a dotted class name.
            if (annotations.contains(annotationNode.desc)) {
                return true;
            }
        }

        return false;
    }

}
