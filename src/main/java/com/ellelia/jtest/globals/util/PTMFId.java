package com.ellelia.jtest.globals.util;

import java.util.Optional;

/**
 * Represents a Java program element identifier, which can be one of the following: <li>
 * Identifier of a project containing an element. <li>
 * Identifier of a type. <li>
 * Identifier of a method. <li>
 * Identifier of a field. <br>
 * <p>
 * Instances of this class are <i>immutable</i>.
 *
 */
public class PTMFId implements Comparable<PTMFId> {

  /**
   * ID entry separator: {@value}
   */
  public final static String ENTRY_SEPARATOR = "|";
  /**
   * An unescaped "|" is regex alternation and would split between every character, so the
   * separator is escaped here.
   */
  private final static String ENTRY_SEPARATOR_REGEX = "\\" + ENTRY_SEPARATOR; // regex needs escaping
  /**
   * The builder writes a null entry as "-", and parse maps "-" back to null.
   */
  private final static String EMPTY_ENTRY = "-";

  /**
   * Project ID (optional)
   */
  public final Optional<String> oProject;
  /**
   * Type ID (optional)
   */
  public final Optional<String> oType;
  /**
   * Method ID (optional)
   */
  public final Optional<String> oMethod;
  /**
   * Field ID (optional)
   */
  public final Optional<String> oField;
  /**
   * ID string: "Project|Type|Method|Field", without nulls. If any of project, type, method or field IDs are null, they're replaced with
   * <code>EMPTY_ENTRY</code>. ex. "-|org.test.PDemo|-|int a" -- unknown project, field "int a" in class org.test.PDemo
   */
  public final String sId; // ENTRY_SEPARATOR separated string of ids

  /**
   * ctor
   *
   * @param sProject
   * @param sType
   * @param sMethod
   * @param sField
   * @param sId
   */
  private PTMFId(String sProject, String sType, String sMethod, String sField, String sId) {
    // Private so that instances come only from parse or the builder. sId is stored as given and
    // not recomputed from the parts.
    oProject = Optional.ofNullable(sProject);
    oType = Optional.ofNullable(sType);
    oMethod = Optional.ofNullable(sMethod);
    oField = Optional.ofNullable(sField);
    this.sId = sId;
  }

  /**
   * Constructs a PTMFId object basing on the <code>sId</code> string ("Project|Type|Method|Field"). <code>PTMFId.sId</code> of the built object will
   * have exactly the same value of the passed string.<br>
   * Use {@link #builder} to build a PTMFId from project, type, method and field values.
   *
   * @param sId
   *          given id string e.g. "Project_1|org.test.PDemo|-|int a"
   * @return built PTMFId with {@link PTMFId#sId} of given value
   */
  public static PTMFId parse(String sId) {
    String[] aId = splitIdString(sId);
    // String.split drops trailing empty strings, so "P|T|M|" yields three parts and is rejected.
    // "P||M|F" keeps an empty type string rather than null. A "|" inside any entry also changes
    // the part count.
    if (aId.length != 4) {
      throw new IllegalArgumentException("Invalid PTMFId string: " + sId);
    }
    // The input is kept verbatim, so equality later compares the exact text that was parsed.
    return new PTMFId(
                      EMPTY_ENTRY.equals(aId[0]) ? null : aId[0],
                      EMPTY_ENTRY.equals(aId[1]) ? null : aId[1],
                      EMPTY_ENTRY.equals(aId[2]) ? null : aId[2],
                      EMPTY_ENTRY.equals(aId[3]) ? null : aId[3],
                      sId);
  }

  /**
   * @return Returns a new {@link PTMFId} builder that may be used to construct a {@link PTMFId} from project, type, method and field values.
   */
  public static PTMFIdBuilder builder() {
    return new PTMFIdBuilder();
  }

  /**
   * Removes all whitespace from the given method signature.
   *
   * @param sMethodSignature
   * @return signature without whitespace, or null for null input
   */
  public static String trimMethodSignature(String sMethodSignature) {
    if (sMethodSignature == null) {
      return null;
    }
    // For example, "run(int, long)" becomes "run(int,long)".
    return sMethodSignature.replaceAll("\\s+", "");
  }

  /**
   * @return Optional project id.
   */
  public Optional<String> getProject() {
    return oProject;
  }

  /**
   * @return Optional type id.
   */
  public Optional<String> getType() {
    return oType;
  }

  /**
   * @return Optional method id.
   */
  public Optional<String> getMethod() {
    return oMethod;
  }

  /**
   * @return Optional field id.
   */
  public Optional<String> getField() {
    return oField;
  }

  @Override
  public boolean equals(Object o) {
    // Equality, hash and ordering all use sId alone, and the Optional parts are not compared.
    if (o == null || !(o instanceof PTMFId)) {
      return false;
    }
    PTMFId ptmfId = ((PTMFId)o);
    return sId.equals(ptmfId.sId);
  }

  @Override
  public int hashCode() {
    return sId.hashCode();
  }

  @Override
  public int compareTo(PTMFId o) {
    // Ordering is lexicographic on the whole string, so the project entry dominates, then the
    // type.
    return sId.compareTo(o.sId);
  }

  /**
   * Returns {@link #ENTRY_SEPARATOR} separated string of <code>aEntry</code> strings, where null entries are
   * represented as the EMPTY_ENTRY
   *
   * @param aEntry
   * @return id string
   */
  private static String createIdsString(String... aEntry) {
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < aEntry.length; i++) {
      String sEntry = aEntry[i];
      // A separator goes before every entry but the first, also after an empty project ("").
      if (i > 0) {
        sb.append(ENTRY_SEPARATOR);
      }
      sb.append(sEntry == null ? EMPTY_ENTRY : sEntry); // add entry or EMPTY_ENTRY
    }
    return sb.toString();
  }

  /**
   * Splits <code>sIdString</code> into tokens using {@link PTMFId#ENTRY_SEPARATOR_REGEX} as the separator.
   *
   * @param sIdString
   * @return array of string being an individual entry of the string
   */
  private static String[] splitIdString(String sIdString) {
    return sIdString.split(ENTRY_SEPARATOR_REGEX);
  }

  
  /* ========================================================================= */
  /* Builder. */
  /* ========================================================================= */

  /**
   * Builder of the {@link PTMFId} class.<br>
   * <p>
   * Replaces empty/whitespace spaces in the method signature by a single - (dash). Adds the given project id, class id and field id, or EMPTY_ENTRY,
   * if any of the aforementioned are null.
   */
  public static class PTMFIdBuilder {

    private String _sProject = null;
    private String _sType = null;
    private String _sMethod = null;
    private String _sField = null;

    private final static String EMPTY_STRING = "";
    private final static String WHITESPACE_REGEX = "\\s+";

    /**
     * Sets the project id.
     *
     * @param sProject
     *          project id
     * @return this builder for further use
     */
    public PTMFIdBuilder project(String sProject) {
      _sProject = sProject;
      return this;
    }

    /**
     * Sets the type id.
     *
     * @param sType
     *          type id
     * @return this builder for further use
     */
    public PTMFIdBuilder type(String sType) {
      _sType = sType;
      return this;
    }

    /**
     * Sets the method signature. It is assumed that the method signature string has no method type id included. Method ids cannot be added directly to
     * the builder, but the PTMFId instance may be constructed using the {@link PTMFId#parse(String)} method.
     *
     * @param sMethod
     *          method signature, e.g. {@code run(java.lang.String)}
     * @return this builder for further use
     */
    public PTMFIdBuilder method(String sMethod) {
      if (sMethod != null) {
        // Each run of whitespace becomes a single dash: "run(int, long)" becomes "run(int,-long)".
        // Signatures already passed through trimMethodSignature are unchanged.
        sMethod = sMethod.replaceAll(WHITESPACE_REGEX, EMPTY_ENTRY);
      }
      _sMethod = sMethod;
      return this;
    }

    /**
     * Sets the field signature, e.g. {@code java.lang.String name}
     *
     * @param sField
     *          field signature
     * @return this builder for further use
     */
    public PTMFIdBuilder field(String sField) {
      _sField = sField;
      return this;
    }

    /**
     * @return Newly built PTMFId object, with {@link PTMFId#sId} built by concatenating elements taken from the builder, in the following way:
     *         {@code project|type|method|field}. If any of the fields of the built object are null, they will be replaced by EMPTY_ENTRY.
     */
    public PTMFId build() {
      // For example, type "org.test.A" and method "run()" with nothing else set give
      // "-|org.test.A|run()|-".
      final String sId = PTMFId.createIdsString(_sProject, _sType, _sMethod, _sField);
      return new PTMFId(_sProject, _sType, _sMethod, _sField, sId);
    }

  }

}
