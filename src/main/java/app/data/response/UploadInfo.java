/*
 * Serializable upload result: file URL, file name and an embedded count.
 */
package app.data.response;

import java.io.Serializable;

public class UploadInfo implements Serializable {

    public String url;
    public CountInfo countInfo;
    public String fileName;

}
