/*
 * Records an annotation's descriptor and its named attribute values as ASM walks the annotation,
 * then converts the finished collectors into IAnnotation objects. Plain values and enum values are
 * stored as strings in one flat attribute list, and each nested annotation gets its own child
 * collector. The static create methods read what was collected, so they belong after ASM has
 * finished visiting.
 */
package com.ellelia.jtest.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.IAnnotation;
import com.ellelia.jtest.instrumentation.data.implementation.AnnotationAttribute;
import com.ellelia.jtest.instrumentation.data.implementation.AnnotationData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.objectweb.asm.AnnotationVisitor;

public class AnnotationCollectorVisitor extends AnnotationVisitor {

    private final String desc;
    private final List<IAnnotation.IAnnotationAttribute> _annotationDataList = new ArrayList<>();
    private List<AnnotationCollectorVisitor> _annotations = new ArrayList<>();

    /**
     * @param apiVersion ASM API version
     * @param descriptor annotation descriptor
     */
    public AnnotationCollectorVisitor(int apiVersion, String descriptor) {
        super(apiVersion);
        desc = descriptor;
    }

    @Override
    public void visit(String name, Object value) {
        // Because visitArray returns this visitor, array elements arrive here with a null name, as
        // ASM does for array values, and are dropped by this check; only named, non-null values
        // are kept, stored through toString.
        if (name != null && value != null) {
            _annotationDataList.add(new AnnotationAttribute(name, value.toString()));
        }
    }

    @Override
    public void visitEnum(String name, String desc, String value) {
        // Stores only the enum constant's name; the enum type descriptor in this parameter hides
        // the field and is not recorded.
        if (name != null && value != null) {
            _annotationDataList.add(new AnnotationAttribute(name, value.toString()));
        }
    }

    @Override
    public AnnotationVisitor visitAnnotation(String name, String desc) {
        // The child uses this visitor's ASM api level, and its attributes go into the child rather
        // than into this list.
        AnnotationCollectorVisitor annotationCollectorVisitor = new AnnotationCollectorVisitor(api, desc);
        _annotations.add(annotationCollectorVisitor);
        return annotationCollectorVisitor;
    }

    @Override
    public AnnotationVisitor visitArray(String name) {
        return this;
    }

    /**
     * @return annotation descriptor
     */
    String getDesc() {
        return desc;
    }

    /**
     * @return collected annotation attributes
     */
    List<IAnnotation.IAnnotationAttribute> getAttributes() {
        return _annotationDataList;
    }

    /**
     * @return list of embeeded annotations
     */
    public List<AnnotationCollectorVisitor> getEmbeededAnnotations() {
        return _annotations;
    }

    /**
     * Create {@link IAnnotation} for given {@link AnnotationCollectorVisitor}
     * 
     * @param annotationCollectorVisitors list of collectors for annotations
     * @return list of {@link IAnnotation}
     */
    public static List<IAnnotation> create(List<AnnotationCollectorVisitor> annotationCollectorVisitors) {
        List<IAnnotation> annotations = new ArrayList<>();
        // Output is flat and one level deep: each annotation is followed by its direct nested
        // annotations, whose own nested ones are not expanded. For @A(b=@B(c=@C)) the result is A,
        // B, without C.
        annotationCollectorVisitors.stream().forEach(a -> {
            IAnnotation iAnnotation = create(a);
            annotations.add(iAnnotation);
            List<AnnotationCollectorVisitor> embeededAnnotations = a.getEmbeededAnnotations();
            List<IAnnotation> embeeded = embeededAnnotations.stream().map(AnnotationCollectorVisitor::create).collect(Collectors.toList());
            annotations.addAll(embeeded);
        });
        return annotations;
    }

    /**
     * Create {@link IAnnotation} for given {@link AnnotationCollectorVisitor}
     * 
     * @param annotationCollectorVisitor collector for annotation
     * @return {@link IAnnotation}
     */
    public static IAnnotation create(AnnotationCollectorVisitor annotationCollectorVisitor) {
        // Nested annotations are left out here; only the list overload adds them.
        return new AnnotationData(annotationCollectorVisitor.getDesc(), annotationCollectorVisitor.getAttributes());
    }
}
