/*
 * Holds one download task's state in public fields; the task's file is saved as name.type.
 */
package core.eamp.cc.net.download.report;

/**
 * 一个下载任务的状况：文件保存为 name.type
 */
public class ReportStructure {
    public int id;
    public String name;
    public String type;
    public String url;
    public int state;
    public long fileSize;
    public long downloaded;
}
