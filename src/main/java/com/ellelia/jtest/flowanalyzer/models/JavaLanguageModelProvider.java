/*
 * Serves Java model data to the analyzer. getXmlModels maps each requested ModelAspectId to one or
 * more XML files under the models folder on the classpath. It returns their opened streams in the
 * fixed order of the checks. A file that cannot be found is logged and left out, so the array can
 * be shorter than expected or empty. The streams are returned open, so the caller owns and closes
 * them. createTaintedDataModelFactory picks a tainted-data factory from the rule group the matcher
 * accepts.
 */
package com.ellelia.jtest.flowanalyzer.models;

import com.ellelia.jtest.flowanalyzer.models.security.JavaTaintedDataCategory;
import com.ellelia.jtest.flowanalyzer.models.security.JavaTaintedDataModelFactory;
import com.ellelia.jtest.flowanalyzer.models.security.SensitiveDataModelFactory;
import com.ellelia.jtest.flowanalyzer.rules.section.SECURITY.SafelySerializeSensitiveDataModelFactory;
import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.language.api.models.ILanguageModelProvider;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JavaLanguageModelProvider implements ILanguageModelProvider {
  /**
   * Parameter keys read by loadNullReturners. Mapping a key to Boolean.FALSE turns off the
   * matching null-returners file.
   */
  public final static String PARAM_METHODS_CERTAIN_CAN_RETURN_NULL = "methodsCertainCanReturnNull";

  public final static String PARAM_METHODS_POSSIBLE_CAN_RETURN_NULL = "methodsPossibleCanReturnNull";

  public final static String PARAM_COLLECTIONS_METHODS_CAN_RETURN_NULL = "collectionsMethodsCanReturnNull";

  private final static String _JAVA_MODEL_FILE = "j2se.xml";

  private final static String _JAVA_MODEL_NONNULL_FILE = "java_se_nonnull.xml";
  private final static String _JAVA_MODEL_NONNULL_FILE_GENERATED = "java_se_nonnull_gen.xml";

  private final static String _BD_NP_NULL_RETURNERS_COLLECTIONS_XML = "null_returners_collections.xml";
  private final static String _BD_NP_NULL_RETURNERS_POSSIBLE_XML = "null_returners_possible.xml";
  private final static String _BD_NP_NULL_RETURNERS_CERTAIN_XML = "null_returners_certain.xml";

  private final static String _MODELS_LOCATION = "/com/ellelia/jtest/flowanalyzer/models/";

  @Override
  public InputStream[] getXmlModels( ModelAspectId[] aspects, Map<String, Object> parameters ) {
    // Wraps the array in a list so the checks below can use contains; aspects that no check tests
    // are ignored.
    List<ModelAspectId> aspectsList = new ArrayList<ModelAspectId>(Arrays.asList(aspects));
    List<InputStream> streams = new ArrayList<InputStream>();

    if (aspectsList.contains(ModelAspectId.RETURN_NULL_MODEL)) loadNullReturners(streams, parameters);
    if (aspectsList.contains(ModelAspectId.ENTRY_POINT_MODEL)) loadModelStream(streams, "entry_point.xml");
    // Several aspects share one file. Each file is tested by only one condition, so it is added at
    // most once per call, even if several of its aspects are requested.
    if (aspectsList.contains(ModelAspectId.MUTEX_MODEL) || aspectsList.contains(ModelAspectId.DOUBLE_LOCK) || aspectsList.contains(ModelAspectId.FORBIDDEN_METHOD_MODEL)) loadModelStream(streams, "trs.xml");
    if (aspectsList.contains(ModelAspectId.PROCESS_MODEL)) loadModelStream(streams, "process_stream_block.xml");
    if (aspectsList.contains(ModelAspectId.OPEN_RESOURCE_MODEL) ||
        aspectsList.contains(ModelAspectId.CLOSE_RESOURCE_MODEL) ||
        aspectsList.contains(ModelAspectId.ISCLOSED_RESOURCE_MODEL) ||
        aspectsList.contains(ModelAspectId.ISOPENED_RESOURCE_MODEL)) loadModelStream(streams, "res-all.xml");
    if (aspectsList.contains(ModelAspectId.TAINTING_METHOD_MODEL) ||
        aspectsList.contains(ModelAspectId.TAINTED_PARAMETER) ||
        aspectsList.contains(ModelAspectId.DANGEROUS_METHOD_MODEL) ||
        aspectsList.contains(ModelAspectId.VALIDATING_METHOD_MODEL)) loadModelStream(streams, "bd-security.xml");
    if (aspectsList.contains(ModelAspectId.PROPAGATION)) {}
    // PARAMETER_NON_NULL alone loads only the hand-written nonnull file. RETURN_NON_NULL loads
    // that file and also the generated one on the next line.
    if (aspectsList.contains(ModelAspectId.PARAMETER_NON_NULL) || aspectsList.contains(ModelAspectId.RETURN_NON_NULL)) loadModelStream(streams, _JAVA_MODEL_NONNULL_FILE);
    if (aspectsList.contains(ModelAspectId.RETURN_NON_NULL)) loadModelStream(streams, _JAVA_MODEL_NONNULL_FILE_GENERATED);
    if (aspectsList.contains(ModelAspectId.THROWS_MODEL) || aspectsList.contains(ModelAspectId.TERMINATOR_MODEL)) loadModelStream(streams, _JAVA_MODEL_FILE);
    if (aspectsList.contains(ModelAspectId.SIMULATION))  loadModelStream(streams, "simulation.xml");
    if (aspectsList.contains(ModelAspectId.FLOATING_POINT_MODELS)) loadModelStream(streams, "bd-sec-fpexc.xml");
    if (aspectsList.contains(ModelAspectId.CORRECT_WRITE_METHOD)) loadModelStream(streams, "api_argwrite.xml");
    if (aspectsList.contains(ModelAspectId.COLLECTIONS_SINGLETON) || aspectsList.contains(ModelAspectId.LIST_GET)) loadModelStream(streams, "collections_singleton.xml");
    if (aspectsList.contains(ModelAspectId.ASSERT_TRUE) || aspectsList.contains(ModelAspectId.ASSERT_NON_NULL)) loadModelStream(streams, "java_asserts.xml");
    // The array follows the check order. For example, RETURN_NULL_MODEL plus SIMULATION gives the
    // enabled null-returner files first, then simulation.xml.
    return streams.toArray(new InputStream[streams.size()]);
  }

  @Override
  public Class<? extends TaintedDataCategory> getTaintedDataCategoryEnum() {
    return JavaTaintedDataCategory.class;
  }

  @Override
  public LanguageTaintedDataModelFactory createTaintedDataModelFactory(ISimpleMatcher<?> groupMatcher) {
    // Groups are tested in order: SENS, then SSSD, then the generic Java factory. A matcher that
    // accepts both groups therefore gets the sensitive-data factory.
    if (groupMatcher.matches("BD.SECURITY.SENS#")){
      return new SensitiveDataModelFactory(groupMatcher);
    } else {
      if (groupMatcher.matches("BD.SECURITY.SSSD#")){
        return new SafelySerializeSensitiveDataModelFactory(groupMatcher);
      }
    }
    
    return new JavaTaintedDataModelFactory(groupMatcher);
  }

  /**
   * parameters must not be null. A missing key, or any value other than Boolean.FALSE (including
   * the string "false"), still loads the file. For example, {methodsCertainCanReturnNull: FALSE}
   * loads only the possible and collections files.
   */
  private void loadNullReturners(List<InputStream> streams, Map<String, Object> parameters) {
    if (!Boolean.FALSE.equals(parameters.get(PARAM_METHODS_CERTAIN_CAN_RETURN_NULL))) {
      loadModelStream(streams, _BD_NP_NULL_RETURNERS_CERTAIN_XML);
    }
    if (!Boolean.FALSE.equals(parameters.get(PARAM_METHODS_POSSIBLE_CAN_RETURN_NULL))) {
      loadModelStream(streams, _BD_NP_NULL_RETURNERS_POSSIBLE_XML);
    }
    if (!Boolean.FALSE.equals(parameters.get(PARAM_COLLECTIONS_METHODS_CAN_RETURN_NULL))) {
      loadModelStream(streams, _BD_NP_NULL_RETURNERS_COLLECTIONS_XML);
    }
  }

  private void loadModelStream(List<InputStream> streams, String sModelFileName) {
    // The leading slash in _MODELS_LOCATION makes the lookup absolute from the classpath root
    // rather than relative to this class's package.
    InputStream is = this.getClass().getResourceAsStream(_MODELS_LOCATION + sModelFileName);
    if (is != null) {
      streams.add(is);
    } else {
      // Logger here resolves to the package-private logger in this models package.
      Logger.INSTANCE.warn("Unable to read model file: " + sModelFileName);
    }
  }
}
