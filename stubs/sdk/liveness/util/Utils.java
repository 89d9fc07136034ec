/*
 * Stand-in for liveness.util.Utils from the iFlytek liveness module (a local module that no package
 * registry serves). Only the members WebActivity uses in its never-called startIflyLiveness().
 */
package liveness.util;

import android.os.Environment;

import java.io.File;

public class Utils {

    /**
     * Folder for the liveness result files.
     */
    public static String storageFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "liveness";

    /**
     * Deletes the files directly inside folder (the folder itself stays).
     */
    public static void deleteFiles(String folder) {
        if (folder == null) {
            return;
        }
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
