/*
 * Holds a single integer count, embedded in UploadInfo.
 */
package app.data.response;

public class CountInfo {

    public int count;

}
