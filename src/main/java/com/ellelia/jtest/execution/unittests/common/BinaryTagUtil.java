/*
 * Converts class-file annotation records into the CommonTagUtil.IAnnotation view so CommonTagUtil
 * can parse them. adapt turns the JVM type descriptor into a dotted name and every annotation
 * element into a name/string pair.
 */
package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.jtest.common.Pair;
import com.ellelia.jtest.context.api.IClassFile;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class BinaryTagUtil {
  static CommonTagUtil.IAnnotation adapt(IClassFile.IClassHelper.Annotation annotation) {
    String description = adaptClassName(annotation.description);
    List<Pair<String, String>> pairs = annotation.details.stream().map(detail -> new Pair<>(detail.name, detail.value.toString()))
        .collect(Collectors.toList());
    return new BinaryAnnotation(description, pairs);
  }

  private static String adaptClassName(String className) {
    // Descriptor form: "Lorg/junit/jupiter/api/Tag;" becomes "org.junit.jupiter.api.Tag", and
    // names not wrapped in L and ; are returned unchanged.
    if (className.startsWith("L") && className.endsWith(";")) {
      return className.substring(1, className.length() - 1).replace('/', '.');
    }
    return className;
  }

  static class BinaryAnnotation implements CommonTagUtil.IAnnotation {

    private final String _fullyQualifiedName;
    private final List<Pair<String, String>> _pairs;

    BinaryAnnotation(String fullyQualifiedName, List<Pair<String, String>> pairs) {
      _fullyQualifiedName = fullyQualifiedName;
      _pairs = pairs;
    }

    @Override
    public Optional<String> getValue() {
      return _pairs.stream().findFirst().map(Pair::getSecond);
    }

    @Override
    public Collection<Pair<String, String>> values() {
      return _pairs;
    }

    @Override
    public String getFullyQualifiedName() {
      return _fullyQualifiedName;
    }
  }
}
