package unnamed;

/**
 * Stand-in for the HTTP client library's media type, under the name that ShopRepository uses.
 */
public class fb4 extends MediaType {
    fb4(okhttp3.MediaType type) {
        super(type);
    }
}
