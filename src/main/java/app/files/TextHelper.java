package app.files;

import java.util.ArrayList;

public class TextHelper {

    /**
     * The extension of the URL's last path segment, with its dot and without query or fragment:
     * ".../a.mp4?tag=12" gives ".mp4". A name without a dot gives "".
     */
    public static String getExtension(String url) {
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
    }

    /**
     * The segment URIs of an m3u8 playlist, in order: every line that is neither blank nor a # tag.
     */
    public static ArrayList<String> parseM3u8Segments(String playlist) {
        ArrayList<String> segments = new ArrayList<>();
        for (String line : playlist.split("\n")) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                segments.add(line.trim());
            }
        }
        return segments;
    }

    /**
     * The base that a root-relative segment path ("/a/b.ts") is appended to: "https://host".
     */
    public static String buildBaseUrl(String protocol, String host) {
        return protocol + "://" + host;
    }
}
