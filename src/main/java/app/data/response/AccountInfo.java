/*
 * Plain holder for an account's number, display name and integer balance.
 */
package app.data.response;

public class AccountInfo {

    public String accountNo;
    public String accountName;
    public int balance;
}
