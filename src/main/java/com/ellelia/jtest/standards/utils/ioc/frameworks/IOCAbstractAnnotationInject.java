/*
 * Decides whether a variable fragment under analysis is filled by injection, using lists of fully
 * qualified annotation names read from preferences. A subclass constructor supplies a property-key
 * suffix, and each of the three lists stays empty when its key is absent. checkField matches a
 * field's own annotations against the field list. checkMethod first matches the method's
 * annotations and then each parameter's annotations, and in both cases it also needs a parameter
 * traced by a follower into the fragment. Names come from resolved annotation bindings, so an
 * annotation that cannot be resolved never matches.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXExtendedModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Utility class which helps finding nodes which are annotated with configured annotations
 * and assignment of these nodes is made elsewhere, like Spring.
 */
public abstract class IOCAbstractAnnotationInject implements IIOCAnnotationInject {
  protected static final String INJECTED_METH_ANN_PROPERTY_PREFIX = "jtest.injected.method.annotations";
  protected static final String INJECTED_FIELD_ANN_PROPERTY_PREFIX = "jtest.injected.field.annotations";
  protected static final String INJECTED_PARAM_ANN_PROPERTY_PREFIX = "jtest.injected.parameter.annotations";

  /**
   * Each array holds fully qualified annotation names; an empty array means nothing of that kind
   * counts as injected.
   */
  protected String[] _injectedMethod = new String[0];
  protected String[] _injectedField = new String[0];
  protected String[] _injectedParameter = new String[0];
  private static final String IS_PARAMETER = "isParameter";
  /**
   * Options passed to StandardsUtil.followWithVariable on every trace; every constructor path sets
   * isParameter to true before any check can run.
   */
  private final Map<String, Object> options = new HashMap<String, Object>();

  public IOCAbstractAnnotationInject() {
    options.put(IS_PARAMETER, true);
  }

  /**
   * Keys are the prefix, a dot and the suffix, so suffix "spring" reads
   * "jtest.injected.field.annotations.spring", and a value "a.B,c.D" becomes {"a.B", "c.D"}.
   * Entries are not trimmed, so each must equal a qualified name exactly.
   */
  public IOCAbstractAnnotationInject(IJtestApplicationContext context, String suffix) {
    // Runs the default constructor first so the follower options exist before any check.
    this();
    final Properties preferences = context.getPreferences();
    final String METH_ANN_PROPERTY = INJECTED_METH_ANN_PROPERTY_PREFIX + "." + suffix;
    final String FIELD_ANN_PROPERTY = INJECTED_FIELD_ANN_PROPERTY_PREFIX + "." + suffix;
    final String PARAM_ANN_PROPERTY = INJECTED_PARAM_ANN_PROPERTY_PREFIX + "." + suffix;
    final String meth_annotations = preferences.getProperty(METH_ANN_PROPERTY);
    final String field_annotations = preferences.getProperty(FIELD_ANN_PROPERTY);
    final String param_annonations = preferences.getProperty(PARAM_ANN_PROPERTY);

    if (meth_annotations != null) {
      _injectedMethod = meth_annotations.split(",");
    }

    if (field_annotations != null) {
      _injectedField = field_annotations.split(",");
    }
    if (param_annonations != null) {
      _injectedParameter = param_annonations.split(",");
    }
  }

  /**
   * Returns true on the first field annotation whose qualified name is in the field list; fields
   * get no data-flow tracing.
   */
  public boolean checkField(IXFieldDeclaration field) {
    List anns = field.getAnnotations();
    List annsList = Arrays.asList(_injectedField);
    for (Iterator it = anns.iterator(); it.hasNext();) {
      IXAnnotation ann = (IXAnnotation)it.next();
      String qName = getQNameAnnotation(ann);
      if (qName != null && annsList.contains(qName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A matching method annotation is not enough on its own: processMethod must also find a
   * parameter that reaches the fragment, or the loop goes on to later annotations.
   */
  public boolean checkMethod(IXVariableDeclarationFragment fragment, IXMethodDeclaration meth) {
    List anns = meth.getAnnotations();
    List annsList = Arrays.asList(_injectedMethod);
    for (Iterator it = anns.iterator(); it.hasNext();) {
      IXAnnotation ann = (IXAnnotation)it.next();
      String qName = getQNameAnnotation(ann);
      if (qName != null && annsList.contains(qName) && processMethod(fragment, meth)) {
        return true;
      }
    }

    // check parameters
    if (!(_injectedParameter.length < 1)) {
      // This block runs only when a parameter list is configured, and annsList is reused to hold
      // that list.
      annsList = Arrays.asList(_injectedParameter);
      List params = meth.parameters();
      for (Iterator pit = params.iterator(); pit.hasNext();) {
        IXSingleVariableDeclaration param = (IXSingleVariableDeclaration)pit.next();
        IXExtendedModifierKeyword kwp = param.getOptionalExtendedModifierKeyword();
        // A parameter with no modifier keyword has no annotations to match, so it is skipped.
        if (kwp == null)
          continue;
        anns = kwp.getAnnotations();
        for (Iterator ait = anns.iterator(); ait.hasNext();) {
          IXAnnotation apara = (IXAnnotation)ait.next();
          String qNameParam = getQNameAnnotation(apara);
          // Only the parameter that carries the matching annotation is traced here, not every
          // parameter of the method.
          if (qNameParam != null && annsList.contains(qNameParam) && processParameter(fragment, param)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns null when the annotation binding or its type binding cannot be resolved; callers treat
   * null as no match.
   */
  private static String getQNameAnnotation(IXAnnotation ann) {
    IXAnnotationBinding bind = ann.resolveAnnotationBinding();
    if (bind == null) {
      return null;
    }

    IXTypeBinding tBind = bind.getAnnotationType();
    if (tBind == null) {
      return null;
    }
    String qName = tBind.getQualifiedName2();
    return qName;
  }

  /**
   * Succeeds on the first parameter whose trace reaches the fragment; a method with no parameters
   * gives false.
   */
  private boolean processMethod(IXVariableDeclarationFragment fragment, IXMethodDeclaration meth) {
    List parameters_1 = meth.parameters();
    for (Iterator iter = parameters_1.iterator(); iter.hasNext();) {
      IXSingleVariableDeclaration param = (IXSingleVariableDeclaration)iter.next();
      if (processParameter(fragment, param)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each call builds a new follower, so assignment state from one parameter never carries over to
   * the next.
   */
  private boolean processParameter(IXVariableDeclarationFragment fragment, IXSingleVariableDeclaration param) {
    // follow the parameter to see whether it gets assigned to the fragment
    IOCFollowerVariable follower = new IOCFollowerVariable(fragment, param);
    StandardsUtil.followWithVariable(param, follower, options);
    // The follower collects its result during the walk, so it is read only after
    // followWithVariable returns.
    boolean resultFollower = follower.isAssigned();
    if (resultFollower) {
      return true;
    }
    return false;
  }
}
