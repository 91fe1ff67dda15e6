/*
 * Reads a whole file as UTF-8 text with surrounding whitespace trimmed, giving "" for a missing
 * path, a directory, an empty file or any read failure.
 */
package core.eamp.cc.base.uuid;

import java.io.File;
import java.util.Scanner;

/**
 * 设备标识文件的读取
 */
public class UUIDFactory {

    /**
     * 读取文件内容，不存在或读取失败时为""
     */
    public static String readFileData(String fileName) {
        File file = new File(fileName);
        if (!file.isFile()) {
            return "";
        }
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next().trim() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
