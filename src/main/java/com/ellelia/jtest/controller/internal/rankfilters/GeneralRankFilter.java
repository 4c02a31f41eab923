/*
 * Ranks file inputs within each project-and-namespace group and keeps the top ones, while other
 * inputs are kept unranked. process builds the kept list and the excluded count; getFiltered then
 * runs further exclude filters over that kept list, so it reflects only the latest process call.
 */
package com.ellelia.jtest.controller.internal.rankfilters;

import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.xtest.common.api.ITestableInput;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, in each package, the first files of a ranking: the largest ({@link RankAlgorithm#SIZE}) or the most
 * recently modified ({@link RankAlgorithm#DATE}), at most the given number a package. Inputs that are no files
 * are kept as they are.
 */
public class GeneralRankFilter {

  public enum RankAlgorithm {
    SIZE, DATE
  }

  private final RankAlgorithm _algorithm;
  private final int _iLimitPerPackage;
  private final List<ITestableInput> _kept = new ArrayList<ITestableInput>();
  private int _iExcluded = 0;

  public GeneralRankFilter(RankAlgorithm algorithm, Integer limitPerPackage) {
    _algorithm = algorithm;
    // A null limit keeps one file per package.
    _iLimitPerPackage = limitPerPackage == null ? 1 : limitPerPackage.intValue();
  }

  public void process(Collection<ITestableInput> inputs) {
    // Each call starts over, so results never mix inputs of earlier calls.
    _kept.clear();
    _iExcluded = 0;
    Map<String, List<IFile>> byPackage = new LinkedHashMap<String, List<IFile>>();
    for (ITestableInput input : inputs) {
      if (input instanceof IFile) {
        IFile file = (IFile)input;
        // The key joins project and namespace, so one namespace in two projects forms two groups;
        // the LinkedHashMap keeps packages in first-seen order.
        String sPackage = file.getProjectName() + ":" + file.getNamespace();
        byPackage.computeIfAbsent(sPackage, k -> new ArrayList<IFile>()).add(file);
      } else {
        _kept.add(input);
      }
    }
    // Reversed so the highest size or latest date comes first; List.sort is stable, so ties keep
    // their input order.
    Comparator<IFile> ranking = Comparator.comparingLong(this::rank).reversed();
    for (List<IFile> files : byPackage.values()) {
      files.sort(ranking);
      // For example, a limit of 3 on a package of 5 files keeps the top 3 and adds 2 to the
      // excluded count.
      int iKept = Math.min(_iLimitPerPackage, files.size());
      _kept.addAll(files.subList(0, iKept));
      _iExcluded += files.size() - iKept;
    }
  }

  private long rank(IFile file) {
    File resource = file.getResource();
    // A file without a resource ranks 0, so it sorts last.
    if (resource == null) {
      return 0;
    }
    return _algorithm == RankAlgorithm.DATE ? resource.lastModified() : resource.length();
  }

  public int getNumberOfExcluded() {
    return _iExcluded;
  }

  /**
   * @return the files kept by the ranking that every given filter scopes
   */
  public Collection<ITestableInput> getFiltered(List<IExcludeFilter<IFile>> filters) {
    List<ITestableInput> result = new ArrayList<ITestableInput>(_kept.size());
    for (ITestableInput input : _kept) {
      boolean bScoped = true;
      // Non-file inputs always pass; for a file the loop stops at the first filter that rejects
      // it, so later filters neither see it nor count it as excluded.
      if (input instanceof IFile) {
        for (IExcludeFilter<IFile> filter : filters) {
          if (!filter.isScoped((IFile)input)) {
            bScoped = false;
            break;
          }
        }
      }
      if (bScoped) {
        result.add(input);
      }
    }
    return result;
  }
}
