/*
 * Extracts issue-tracking associations, such as type "bug" with id "12", from three sources: JUnit
 * 5 @Tag text in test events, Javadoc tags, and parsed annotation tag data. It writes them to an
 * IAttributedResult through IssueTrackingTagsUtil. Every path compares a lower-cased type against
 * a set of tracked types, which getIssueTrackingTags builds from the registered issue-tracking
 * services. createTagData turns @Tag and WorkItem annotations into TagData, which
 * doIterateOverAnnotations later records.
 */
package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.jtest.common.Pair;
import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.xtest.common.issuetracking.IssueTrackingTagsUtil;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.issuetracking.IIssueTrackingTagsService;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonTagUtil {
  static final String         JU5_TAG_SEPARATOR                       = ":";
  static final String         WORK_ITEM_TYPE_DEFAULT                  = "req";
  static final String         WORK_ITEM_TYPE                          = "type";
  static final String         WORK_ITEM_ID                            = "id";
  static final String         WORK_ITEM_URL                           = "url";
  static final String ANNOTATION_TAG_NAME               = "Tag";
  static final String ANNOTATION_TAG_FQN                = "org.junit.jupiter.api.Tag";
  static final String ANNOTATION_WORK_ITEM_NAME         = "WorkItem";
  static final String ANNOTATION_WORK_ITEM_FQN          = "com.ellelia.annotations.WorkItem";
  /**
   * Holds only the fully qualified names; createTagData also accepts the simple names "Tag" and
   * "WorkItem".
   */
  public static final String[] ANNOTATION_FQNAMES =
      new String[] {ANNOTATION_TAG_FQN, ANNOTATION_WORK_ITEM_FQN};

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
  
  public static void iterateOverTags(List<TestEvent.Tag> tags, Set<String> hsIssueTrackingTags, IAttributedResult attributedResult) {

    for (TestEvent.Tag tag : tags) {
      String tagText = tag.getText();
      if(tagText.isEmpty()) {
        continue;
      }
      // Captures the text inside the first pair of parentheses, stopping lazily at the first ")":
      // in @Tag("bug:12") the group is "bug:12" with its quotes.
      Matcher matcher = Pattern.compile("\\((.*?)\\)").matcher(tagText);
      if (!matcher.find()) {
        continue;
      }
      String group = matcher.group(1);
      if (group == null || group.isEmpty()) {
        continue;
      }
      // After quote removal, "bug:12" splits at its first colon into type "bug" and number "12";
      // text without a colon, or with an untracked type, is skipped.
      group = group.replaceAll("\"", "");
      int iSepIndex = group.indexOf(CommonTagUtil.JU5_TAG_SEPARATOR);
      if (iSepIndex < 0) {
        continue;
      }

      String sTagType = group.substring(0, iSepIndex).toLowerCase();
      if (!hsIssueTrackingTags.contains(sTagType)) {
        continue;
      }
      String sNumber = (group.substring(iSepIndex + 1));

      IssueTrackingTagsUtil.addAssociation(attributedResult, sTagType.toLowerCase(), sNumber);
    }
  }

  /**
   * Group 1 takes the leading run of non-whitespace, so "12,34 fixes crash" yields "12,34";
   * matches() fails only if the value holds a line terminator, because . excludes those.
   */
  private static final Pattern _PATTERN_TO_RETRIEVE_NUMBERS = Pattern.compile("(^[\\S]*).*");

  public static void iterateOverTags(IAttributedResult attributedResult, List<IXJavadocTag> xTags,
      Set<String> hsIssueTrackingTags) {

    for (IXJavadocTag xTag : xTags) {
      IXJavadocTagType xTagType = xTag.getType();
      // Javadoc types arrive with their "@", as in "@bug"; only the first "@" is removed before
      // the lower-cased lookup.
      String sTagType = xTagType.getType().replaceFirst("@", "");
      if (hsIssueTrackingTags.contains(sTagType.toLowerCase())) {
        IXJavadocTagValue xTagValue = xTag.getValue();
        if (xTagValue != null) {
          Matcher numbersTagMatcher = _PATTERN_TO_RETRIEVE_NUMBERS.matcher(xTagValue.getValue());
          if (numbersTagMatcher.matches()) {
            String sNumberTagMatcher = numbersTagMatcher.group(1);
            // Comma-separated ids each become their own association: "12,34" adds 12 and 34 under
            // the same type.
            String [] aNumbers = sNumberTagMatcher.split(",");
            for (String sNumber : aNumbers) {
              IssueTrackingTagsUtil.addAssociation(attributedResult, sTagType.toLowerCase(), sNumber);
            }
          }
        }
      }
    }

  }

  public static void iterateOverAnnotations(IAttributedResult attributedResult,
      List<ITestData.TagData> annotationTags, Set<String> hsIssueTrackingTags) {
    // A plain instance is used here, so the base addAssociation runs; a subclass must call
    // doIterateOverAnnotations on itself for its override to apply.
    new CommonTagUtil().doIterateOverAnnotations(attributedResult, annotationTags, hsIssueTrackingTags);
  }

  void doIterateOverAnnotations(IAttributedResult attributedResult,
      List<ITestData.TagData> annotationTags, Set<String> hsIssueTrackingTags) {
    if (annotationTags == null || annotationTags.isEmpty()) {
      return;
    }
    for (ITestData.TagData tag : annotationTags) {
      // Each entry's type and id go through the instance method, in list order.
      addAssociation(attributedResult, tag.sType, tag.sId);
    }
  }

  /**
   * Adds a single issue tracking association; an instance method so it can be overridden.
   */
  public void addAssociation(IAttributedResult attributedResult, String type, String id) {
    IssueTrackingTagsUtil.addAssociation(attributedResult, type, id);
  }

  public static Set<String> getIssueTrackingTags(IResultsServiceContext context) {
    // Uses every IIssueTrackingTagsService.Factory registered through ServiceUtil.
    return getIssueTrackingTags(context, ServiceUtil.getServices(IIssueTrackingTagsService.Factory.class));
  }

  public static Set<String> getIssueTrackingTags(IResultsServiceContext context, List<IIssueTrackingTagsService.Factory> factories) {
    TreeSet<String> hsIssueTrackingTags = new TreeSet<>();
    List<IIssueTrackingTagsService> services = new ArrayList<IIssueTrackingTagsService>();
    // Factories that return no service for this context are skipped; with no services the result
    // is an empty set.
    for (IIssueTrackingTagsService.Factory factory : factories){
      IIssueTrackingTagsService service = factory.getService(context);
      if (service != null) {
        services.add(service);
      }
    }
    for (IIssueTrackingTagsService service : services) {
      List<String> tags = service.getAvailableTags();
      if ((tags == null) || (tags.size() == 0)) {
        continue;
      }
      // Each service's tag list is lower-cased in place, so the lists the services returned are
      // changed; the TreeSet then merges duplicates across services and keeps them sorted.
      ListIterator<String> iterator = tags.listIterator();
      while (iterator.hasNext()) {
        String tag = iterator.next();
        iterator.set(tag.toLowerCase());
      }
      hsIssueTrackingTags.addAll(tags);
    }
    return hsIssueTrackingTags;
  }
  
  interface IAnnotation{
    Optional<String> getValue();
    Collection<Pair<String,String>> values();
    String getFullyQualifiedName();
  }
  public static ITestData.TagData createTagData(IAnnotation annotation, Set<String> hsIssueTrackingTags){
    String sFQName = annotation.getFullyQualifiedName();
    // Both the fully qualified and simple names are accepted; any other annotation returns null,
    // which callers such as BinaryOutcomeFinder filter out.
    if (ANNOTATION_TAG_FQN.equals(sFQName) || ANNOTATION_TAG_NAME.equals(sFQName)) {
      return parseTagAnnotation(annotation, hsIssueTrackingTags).orElse(null);
    }
    if (ANNOTATION_WORK_ITEM_FQN.equals(sFQName) || ANNOTATION_WORK_ITEM_NAME.equals(sFQName)) {
      return parseWorkItemAnnotation(annotation).orElse(null);
    }
    return null;
  }
  
  protected static Optional<ITestData.TagData> parseTagAnnotation(IAnnotation annotation, Set<String> hsIssueTrackingTags) {
    Optional<String> value = annotation.getValue();
    // A null returned inside map becomes an empty Optional: "bug:12" with "bug" tracked gives type
    // "bug", id "12" and no url, while "smoke", or "perf:1" with perf untracked, gives empty.
    return value.map(sValue -> {
      int iSepIndex = sValue.indexOf(JU5_TAG_SEPARATOR);
      if (iSepIndex < 0) {
        return null;
      }
      String sType = sValue.substring(0, iSepIndex).toLowerCase();
      if (!hsIssueTrackingTags.contains(sType)) {
        return null;
      }
      return new ITestData.TagData(sType, sValue.substring(iSepIndex + 1), null);
    });
  }

  private static Optional<ITestData.TagData> parseWorkItemAnnotation(IAnnotation annotation) {
    // Type defaults to "req"; keys match case-insensitively and a later repeated key overrides an
    // earlier one, e.g. (id="42") gives type "req", id "42", url null. Elements without an id
    // still yield tag data with a null id.
    String sType = WORK_ITEM_TYPE_DEFAULT;
    String sId = null;
    String sUrl = null;
    if (annotation.values().isEmpty()) {
      return Optional.empty();
    }
    for (Pair<String, String> pair : annotation.values()) {
      String sKey = pair.getFirst();
      if (WORK_ITEM_TYPE.equalsIgnoreCase(sKey)) {
        sType = pair.getSecond().toLowerCase();
      }
      else if (WORK_ITEM_ID.equalsIgnoreCase(sKey)) {
        sId = pair.getSecond();
      }
      else if (WORK_ITEM_URL.equalsIgnoreCase(sKey)) {
        sUrl = pair.getSecond();
      }
    }
    return Optional.of(new ITestData.TagData(sType, sId, sUrl));
  }
}
