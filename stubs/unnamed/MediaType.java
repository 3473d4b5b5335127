package unnamed;

/**
 * Stand-in for the HTTP client library's media type, handing on to OkHttp's.
 */
public class MediaType {
    final okhttp3.MediaType type;

    MediaType(okhttp3.MediaType type) {
        this.type = type;
    }

    /**
     * Parses a media type such as "text/plain".
     */
    public static fb4 d(String type) {
        return new fb4(okhttp3.MediaType.get(type));
    }
}
