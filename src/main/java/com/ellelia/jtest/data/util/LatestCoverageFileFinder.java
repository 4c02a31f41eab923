package com.ellelia.jtest.data.util;

import com.ellelia.jtest.data.api.IReportData;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LatestCoverageFileFinder {

    /**
     * Finds the newest Jtest coverage file, taken to be the file whose
     * name sorts last.
     *
     * @param listRI report data list with one, the newest information
     * @return the newest coverage file, or null if none is found
     */
    public static File findLatestCoverageFile( List<IReportData> listRI ){
        if( listRI == null || listRI.isEmpty() ){
            Logger.getLogger().warn( "Got empty IReportData list" );
            return null;
        }
        // More than one entry only logs a warning; the others are ignored.
        if( listRI.size() != 1 ){
            Logger.getLogger().warn( MessageFormat.format( "Got invalid IReportData list size={0}." +
                "Considering only the first one!", Integer.valueOf( listRI.size() ) ) );
        }
        Set<String> files = listRI.get( 0 ).getFiles();
        if( files == null || files.isEmpty() ){
            Logger.getLogger().warn( "Got null or empty files list" );
            return null;
        }
        // Copied into a list because the set gives no order to sort by.
        List<String> sortedFiles = new ArrayList<String>( files );
        // Plain String order, not numeric or by date: "cov_9.xml" sorts after "cov_10.xml", so the
        // names must sort in time order.
        Collections.sort( sortedFiles );
        return new File( sortedFiles.get( sortedFiles.size() - 1 ) );
    }
}
