package unnamed;

/**
 * Stand-in for the HTTP client library's response body, under the name that the replies hand on.
 */
public class nb4 extends ResponseBody {
    nb4(String text) {
        super(text);
    }
}
