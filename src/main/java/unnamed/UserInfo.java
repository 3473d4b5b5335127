/*
 * A data holder that Gson fills from a login reply, exposing the tokens, the customer id and the
 * customer's group.
 */
package unnamed;

/**
 * The login reply, read by Gson with lower-case-underscore names.
 */
public class UserInfo {
    private String accessToken;
    private String refreshToken;
    private String idCustomer;
    private Group group;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * The customer id.
     */
    public String getId() {
        return idCustomer;
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public String toString() {
        // Shows only whether a refresh token exists, never its value, and leaves out the access
        // token, so the string can go to a log.
        return "customer " + idCustomer + ", group " + (group != null ? group.id : null)
                + ", refresh token " + (refreshToken != null ? "given" : "none");
    }

    /**
     * The customer's group.
     */
    public static class Group {
        private int id;

        public int getId() {
            return id;
        }
    }
}
