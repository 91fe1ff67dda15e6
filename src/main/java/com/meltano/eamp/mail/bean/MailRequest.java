/*
 * Describes one mail list request. It holds the request kind (initial load, refresh or load-more,
 * as one of the TYPE_ values), the folder type, and a filter given as one of the FILTER_ string
 * constants.
 */
package com.meltano.eamp.mail.bean;

public class MailRequest {

    public static final int TYPE_INIT = 1;
    public static final int TYPE_REFRESH = 2;
    public static final int TYPE_LOADMORE = 3;
    public static final int LOCAL_PAGE_SIZE = 100;


    private int requestType;
    private String folderType;
    private String filerType;

    /**
     * The filterType argument is stored in filerType and read back through getFilerType.
     */
    public MailRequest(int requestType , String folderType , String filterType){
        this.requestType = requestType;
        this.folderType = folderType;
        this.filerType = filterType;
    }

    public String getFilerType() {
        return filerType;
    }

    public void setFilerType(String filerType) {
        this.filerType = filerType;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    public static final String FILTER_ALL = "all";
    public static final String FILTER_ATTACH = "attach";
    public static final String FILTER_UNREAD = "unread";
    public static final String FILTER_MARK = "mark";
}
