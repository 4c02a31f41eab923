package com.ellelia.jtest.data.util;

import com.ellelia.jtest.data.api.IReportData;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Selects the latest coverage file from the files of the given report data.
 */
public class LatestCoverageFileFinder {

	public LatestCoverageFileFinder() {

	}

	public File findLatestCoverageFile(List<IReportData> reportData) {
		if (null==reportData || reportData.isEmpty()) {
			Logger.getLogger().warn("Got empty IReportData list");
			return null;
		}
		// Extra elements are logged and ignored; only index 0 is read.
		if (1 != reportData.size()) {
			Logger.getLogger().warn(MessageFormat.format(
					"Got invalid IReportData list size={0}.Considering only the first one!", reportData.size()));
		}

		// usually, only one element exists.
		Set<String> files = reportData.get(0).getFiles();

		if (null == files || files.isEmpty()) {
			Logger.getLogger().warn("Got null or empty files list");
			return null;
		}

		// sort files in list by filenames, then get the last one
		List<String> sortedFiles = new ArrayList<String>(files);
		// The sort compares whole path strings lexicographically, so the last entry is the latest
		// only if names order by time; for example "x_10" sorts before "x_9".
		Collections.sort(sortedFiles);
		return new File(sortedFiles.get(sortedFiles.size() - 1));
	}
}
