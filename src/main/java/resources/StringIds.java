package resources;

import atws.app.R;

/**
 * The ids of the strings the code names.
 */
public class StringIds {
    public static final int openFileFailed = R.string.openFileFailed;
    public static final int fileNotFound = R.string.fileNotFound;
}
