package unnamed;

import java.io.IOException;

/**
 * Stand-in for the HTTP client library's response body, read whole when the reply arrives.
 */
public class ResponseBody {
    private final String text;

    ResponseBody(String text) {
        this.text = text;
    }

    /**
     * The body as text.
     */
    public String w() throws IOException {
        return text;
    }
}
