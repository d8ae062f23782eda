package usersummary;

/**
 * The short form of a user: id, username and email.
 */
public final class UserSummaryResource {
    public final long id;
    public final String username;
    public final String email;

    public UserSummaryResource(long id, String username, String email) {
        this.id = id;
        this.username = username;
        this.email = email;
    }
}
