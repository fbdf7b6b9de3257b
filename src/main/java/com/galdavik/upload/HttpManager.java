package com.galdavik.upload;

import com.veltenia.util.AppUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class HttpManager {

    /**
     * 上传日志文件
     * @param file 文件
     */
    public static String uploadFile(File file) throws Exception {
        // Any failure while reading or sending is passed to the caller as it is. "ok" is
        // returned only once uploadErrorInfo has returned.
        AppUtil.uploadErrorInfo(readFileByLines(file));
        return "ok";
    }

    /**
     * 以行为单位读取文件
     *
     */
    public static String readFileByLines(File file) {
        // Each line is appended with "\n", so the file ends with a newline even when it had none.
        // A missing or unreadable file throws, so no empty or partial log is sent as the whole.
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString).append("\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return sb.toString();
    }

}
