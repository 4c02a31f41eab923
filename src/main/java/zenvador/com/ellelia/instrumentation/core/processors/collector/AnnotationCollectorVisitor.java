/*
 * Gathers one annotation's descriptor and its simple and enum attribute values as strings, and
 * keeps a collector for each nested annotation. The static create methods turn collectors into
 * annotation data. The list form flattens one level, emitting each annotation followed directly by
 * its own nested ones.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.IAnnotation;
import com.ellelia.jtest.instrumentation.data.implementation.AnnotationAttribute;
import com.ellelia.jtest.instrumentation.data.implementation.AnnotationData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import zenvador.org.objectweb.asm.AnnotationVisitor;

public class AnnotationCollectorVisitor extends AnnotationVisitor {

  private final List<IAnnotation.IAnnotationAttribute> _annotationDataList = new ArrayList<>();

  private final String desc;

  private List<AnnotationCollectorVisitor> _annotations = new ArrayList<>();

  public AnnotationCollectorVisitor(int api, String desc) {
    super(api);
    this.desc = desc;
  }

  @Override
  public void visit(String name, Object value) {
    // An attribute with a null name or a null value is not recorded; each value is stored through
    // toString, so a number 5 becomes "5".
    if (name != null && value != null) {
      _annotationDataList.add(new AnnotationAttribute(name, value.toString()));
    }
  }

  @Override
  public void visitEnum(String name, String desc, String value) {
    if (name != null && value != null) {
      // Only the enum constant's name is stored; the enum type descriptor is not.
      _annotationDataList.add(new AnnotationAttribute(name, value.toString()));
    }
  }

  @Override
  public AnnotationVisitor visitAnnotation(String name, String desc) {
    // The nested collector keeps the nested annotation's own descriptor; the attribute name it
    // sits under is not stored.
    AnnotationCollectorVisitor annotationCollectorVisitor = new AnnotationCollectorVisitor(api, desc);
    _annotations.add(annotationCollectorVisitor);
    return annotationCollectorVisitor;
  }

  @Override
  public AnnotationVisitor visitArray(String name) {
    // Array elements are reported to this same collector rather than to a separate one.
    return this;
  }

  String getDesc() {
    return desc;
  }

  List<IAnnotation.IAnnotationAttribute> getAttributes() {
    return _annotationDataList;
  }

  public List<AnnotationCollectorVisitor> getEmbeededAnnotations() {
    return _annotations;
  }

  public static List<IAnnotation> create(List<AnnotationCollectorVisitor> annotationCollectorVisitors) {
    List<IAnnotation> annotations = new ArrayList<>();
    // Example: @A(x = @B(y = @C)) yields [A, B]; C is left out because create for a single
    // collector does not look at its nested ones.
    annotationCollectorVisitors.stream().forEach(annotationCollectorVisitor -> {
      IAnnotation iAnnotation = AnnotationCollectorVisitor.create(annotationCollectorVisitor);
      annotations.add(iAnnotation);
      List<AnnotationCollectorVisitor> embeededAnnotations = annotationCollectorVisitor.getEmbeededAnnotations();
      List<IAnnotation> embeeded = embeededAnnotations.stream().map(AnnotationCollectorVisitor::create).collect(Collectors.toList());
      annotations.addAll(embeeded);
    });
    return annotations;
  }

  public static IAnnotation create(AnnotationCollectorVisitor annotationCollectorVisitor) {
    return new AnnotationData(annotationCollectorVisitor.getDesc(), annotationCollectorVisitor.getAttributes());
  }
}
