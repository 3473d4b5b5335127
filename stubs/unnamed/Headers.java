package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the HTTP client library's reply headers.
 */
public class Headers {
    private final okhttp3.Headers headers;

    Headers(okhttp3.Headers headers) {
        this.headers = headers;
    }

    /**
     * The values of each header, under its lower-case name.
     */
    public Map<String, List<String>> i() {
        return headers.toMultimap();
    }
}
