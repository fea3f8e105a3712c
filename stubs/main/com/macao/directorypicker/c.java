// Stand-in for the directory picker library: the keys of its Intent extras that the app uses.
package com.macao.directorypicker;

public class c {
    /** The request code. */
    public static final String a = "request_code";
    /** A boolean option; the stand-in takes it and ignores it. */
    public static final String e = "option";
    /** The start folder; "" for external storage. */
    public static final String g = "start_folder";
    /** The chosen folder's absolute path, in the result. */
    public static final String h = "chosen_folder";
}
