package unnamed;

/**
 * Stand-in for the HTTP client library's multipart body; only its parts are used.
 */
public class MultipartBody {
    public static class Part {
        final okhttp3.MultipartBody.Part part;

        Part(okhttp3.MultipartBody.Part part) {
            this.part = part;
        }

        /**
         * A form part that carries a file under the given part name and file name.
         */
        public static gb4.b c(String name, String fileName, RequestBody body) {
            return new gb4.b(okhttp3.MultipartBody.Part.createFormData(name, fileName, body.body));
        }
    }
}
