/*
 * Builds paths relative to the directory that holds the running jar, and lists the style names
 * found in its styles folder.
 */
package org.brivono.madhelix.utils;

import java.io.File;
import java.util.ArrayList;

public class PathUtils {
    public static String getMainJarPath() {
        // The whole class path is treated as one path, so this names the jar only when the class
        // path has a single entry.
        return new File(System.getProperty("java.class.path")).getAbsolutePath();
    }

    public static String getParentDirPath() {
        return new File(getMainJarPath()).getParent();
    }

    public static String getStylesDirPath() {
        return getParentDirPath() + File.separator + "styles";
    }

    public static String getMidiDirPath() {
        return getParentDirPath() + File.separator + "midi";
    }

    public static String getHistoryPath() {
        return getParentDirPath() + File.separator + "history.xml";
    }

    public static String getPrefsPath() {
        return getParentDirPath() + File.separator + "preferences.xml";
    }

    public static String[] getStyles() {
        ArrayList<String> styleList = new ArrayList<>();
        // File.list returns null when the directory is missing or cannot be read.
        String[] fileNames = new File(getStylesDirPath()).list();

        try {
            // A null list makes this loop throw, and the catch then leaves the result empty.
            for(String f : fileNames) {
                // The match is case-sensitive.
                if(f.endsWith(".xml")) {
                    // Strips the four-character extension, so rock.xml gives rock.
                    styleList.add(f.substring(0, f.length() - 4));
                }
            }

            // Sort the style names
            styleList.sort((String x, String y) -> x.compareTo(y));
        } catch (Exception e){
            System.err.println("Error loading styles");
        }

        // Returns an empty array, never null, when no styles are found or listing fails.
        return styleList.toArray(new String[styleList.size()]);
    }
}
