package games.my.mrgs.utils;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public final class MRGSFileManager {
    private MRGSFileManager() {
    }

    /**
     * Returns null when the file is missing or can't be read.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        // A missing file and a read error both give null. An empty file gives an empty array.
        if (!file.exists()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager couldn't read " + path, e);
            return null;
        }
    }

    public static boolean writeFile(byte[] data, String path) {
        File file = new File(path);
        // The result is not checked: if the folders can't be made, opening the file throws and
        // false is returned.
        file.getParentFile().mkdirs();
        // Any existing file is overwritten. The stream is closed even when the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager couldn't write " + path, e);
            return false;
        }
    }

    /**
     * The folder in the app's own storage where the service keeps its files, with a trailing slash.
     */
    public static String getPastboardPath() {
        // The folder is under getFilesDir, so it is removed with the app's data. It is not created
        // here.
        return new File(MRGService.getAppContext().getFilesDir(), "mrgs").getAbsolutePath() + "/";
    }
}
