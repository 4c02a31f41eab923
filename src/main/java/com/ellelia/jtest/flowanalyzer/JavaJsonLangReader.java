/*
 * Builds model atoms for Java language elements from JSON and stores them. readObject reads the
 * element's "id" and "kind", wraps the whole JSON object in a LanguageElementCreationProcessor,
 * and asks JavaModelFactory for the matching element. storeObject then puts any non-null result
 * into LanguageModelRepository.
 */
package com.ellelia.jtest.flowanalyzer;

import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.xtest.flowanalysis.api.model.LanguageElementCreationProcessor;
import com.ellelia.xtest.language.api.IModelAtom;
import com.ellelia.xtest.language.api.JsonLangReader;
import com.ellelia.xtest.language.api.models.LanguageModelRepository;

import org.json.JSONObject;

/**
 * Creates model elements using a JSON-based source of data.
 */
public class JavaJsonLangReader extends JsonLangReader {

  /**
   * Shared single instance; the private constructor keeps other code from creating more.
   */
  public static final JavaJsonLangReader INSTANCE = new JavaJsonLangReader();

  private JavaJsonLangReader() {}

  @Override
  public IModelAtom readObject(JSONObject languageElementJson) throws Exception {
    // org.json getString throws if the key is absent, so an element without "id" or "kind" fails
    // here.
    String langElementKey = languageElementJson.getString("id");
    String langElementType = languageElementJson.getString("kind");
    LanguageElementCreationProcessor elementCreationProcessor =
        new LanguageElementCreationProcessor(languageElementJson);
    IModelAtom modelAtom = JavaModelFactory.getLanguageModelElement(elementCreationProcessor,
        langElementType, langElementKey);
    return modelAtom;
  }

  @Override
  public void updateObject(IModelAtom atom, JSONObject languageElementJson) {
    // Nothing to update for Java elements.
  }

  @Override
  public void storeObject(IModelAtom modelAtom) {
    // A null atom is skipped, so nothing is stored for it.
    if (modelAtom != null) {
      LanguageModelRepository.store(modelAtom);
    }
  }
}
