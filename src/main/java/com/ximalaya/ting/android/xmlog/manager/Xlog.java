package com.ximalaya.ting.android.xmlog.manager;

import com.ximalaya.ting.android.xmlog.action.ILogLibLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log file appender, in plain Java in place of the native library. Each line is appended at once
 * to {@code <logDir>/<prefix>_<yyyyMMdd>[_<n>].xlog}. A full file (MAX_FILE_SIZE) or a new day
 * starts the next file, and that creation is what LogFileObserver answers by uploading the
 * finished files. Lines are written as plain text: the public key, level, mode, cache dir and
 * library loader of the native appender are not used.
 */
public class Xlog implements Log.LogImp {

    private static final long MAX_FILE_SIZE = 50 * 1024;

    private static String logDir;
    private static String namePrefix;
    private static boolean consoleLogOpen;
    private static boolean closed = true;
    private static String fileDay;
    private static int fileIndex;

    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                                         String namePrefix, String pubKey, ILogLibLoader loader) {
        Xlog.logDir = logDir;
        Xlog.namePrefix = namePrefix;
        fileDay = null;
        closed = false;
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    /**
     * Makes the log dir, and trims it when its files have grown too large.
     */
    public static void checkLogDir() {
        if (logDir != null) {
            new File(logDir).mkdirs();
            FileUtil.removeSpaceCache(logDir);
        }
    }

    @Override
    public void logD(String tag, String log) {
        if (consoleLogOpen) {
            android.util.Log.d(tag, log);
        }
        append(log);
    }

    @Override
    public void appenderClose() {
        synchronized (Xlog.class) {
            closed = true;
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        // Every line is already in its file.
    }

    private static synchronized void append(String log) {
        if (closed || log == null) {
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(currentFile(), true), "UTF-8")) {
            writer.write(log);
            if (!log.endsWith("\n")) {
                writer.write('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Today's file, moved on to the next index while the current one is full.
     */
    private static File currentFile() {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!day.equals(fileDay)) {
            fileDay = day;
            fileIndex = 0;
        }
        File file = fileOf(fileIndex);
        while (file.length() >= MAX_FILE_SIZE) {
            file = fileOf(++fileIndex);
        }
        return file;
    }

    private static File fileOf(int index) {
        return new File(logDir, namePrefix + "_" + fileDay + (index == 0 ? "" : "_" + index) + ".xlog");
    }
}
