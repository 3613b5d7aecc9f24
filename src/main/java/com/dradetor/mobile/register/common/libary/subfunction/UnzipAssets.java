/*
 * Copies every entry of a zip in the app's assets into a folder. Directory entries become folders,
 * and file entries are copied in 8 KB chunks. A file that already exists is skipped unless
 * overwrite is set. The file being written and the zip stream are both closed, even when copying
 * throws.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip from the app's assets into a folder, creating folders as needed.
 */
public class UnzipAssets {

    /**
     * Files that already exist are replaced only when overwrite is set.
     */
    public static void unZip(Context context, String assetName, String outputDirectory, boolean overwrite) throws IOException {
        File outputDir = new File(outputDirectory);
        ZipInputStream zipInputStream = new ZipInputStream(context.getAssets().open(assetName));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(outputDir, zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                if (file.exists() && !overwrite) {
                    continue;
                }
                // A file entry may lie in a subfolder with no directory entry before it, so its
                // parent folders are created before the file is opened.
                file.getParentFile().mkdirs();
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    int count;
                    // Within one entry, read returns the entry's bytes and then -1 at its end, so
                    // this loop copies just the current entry and the next getNextEntry moves on.
                    while ((count = zipInputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, count);
                    }
                } finally {
                    outputStream.close();
                }
            }
        } finally {
            zipInputStream.close();
        }
    }
}
