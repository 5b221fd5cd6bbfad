/*
 * Uploads crash logs left in the app's files folder. Building a SendErrorLog starts a background
 * thread that lists every .cr file, posts each file's text to the error-log URL and deletes the
 * files the server accepts.
 */
package cc.miterio.wioi.application;

import android.content.Context;

import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class SendErrorLog {

    private static final String CRASH_REPORTER_EXTENSION = ".cr";
    private Context mContext;


    /**
     * Starts the upload at once, so each construction runs one full pass.
     */
    public SendErrorLog(Context context) {
        this.mContext = context;
        sendFileToServer send = new sendFileToServer();
        send.start();
    }

    private String[] getCrashReportFiles() {
        File filesDir = mContext.getFilesDir();
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(CRASH_REPORTER_EXTENSION);
            }
        };
        // Returns null if the folder cannot be listed, which the caller treats like an empty list.
        return filesDir.list(filter);
    }

    /**
     * 上传崩溃日志,上传成功后删除本地文件
     */
    private class sendFileToServer extends Thread {
        @Override
        public void run() {
            // Any exception, such as an unreadable file or a failed post, ends the whole pass and
            // leaves that file and all later ones in place for a later run.
            try {
                String[] temp = getCrashReportFiles();
                if (temp != null && temp.length > 0) {
                    // TreeSet orders names as strings, so timestamp names of the same length
                    // upload oldest first.
                    TreeSet<String> s = new TreeSet<String>();
                    s.addAll(Arrays.asList(temp));
                    //报错日志集合
                    if (s.size() > 0) {
                        Iterator<String> iterator = s.iterator();
                        while (iterator.hasNext()) {
                            File cr = new File(mContext.getFilesDir(), iterator.next());

                            FileInputStream fis = new FileInputStream(cr);
                            String content = "";
                            if (fis != null) {
                                InputStreamReader inputreader = new InputStreamReader(fis);
                                BufferedReader buffreader = new BufferedReader(inputreader);
                                String line = "";
                                // Every line, including the last, gets a trailing newline, so a
                                // two-line trace "a" and "b" becomes "a\nb\n".
                                while ((line = buffreader.readLine()) != null) {
                                    content += line + "\n";
                                }
                                fis.close();
                            }
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("error", content);
                            String  url=Constant.WEB+Constant.ERROR_LOG_POST_URL;

                            int status = HttpUtil.HttpClientDoPost(map, url);
                        System.out.println(status);
                            // Only status 0 deletes the file; any other status leaves it for the
                            // next pass.
                            if(status==0){
                                cr.delete();
                                //上传成功
                            }
                        }
                    }
                }
            } catch (Exception e) {
                //发送报错日志出现异常所有异常都没处理,禁止程序异常退出
            }
        }

    }
}
