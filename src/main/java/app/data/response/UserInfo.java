/*
 * Plain holder for a user's id, token and display name.
 */
package app.data.response;

public class UserInfo {

    public String userId;
    public String token;
    public String userName;
}
