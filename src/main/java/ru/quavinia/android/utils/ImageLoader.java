/*
 * Lists the direct entries of one directory as FileData records with type, name, size, timestamps
 * and MIME type. getAllFiles2 builds each record from java.io.File. On API 26 and up, setFileTimes
 * then overwrites the creation and modification times with java.nio attribute values. getMimeType
 * derives the type from the file name's extension. A missing path or a null listing gives an empty
 * list after a log line.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

public abstract class ImageLoader {

    /**
     * Not recursive, and the order is whatever listFiles returns. The raw List holds FileData;
     * "dir" marks directories and "file" marks everything else.
     */
    public static List getAllFiles2(Context context, String directory) {
        List<FileData> fileDataList = new ArrayList<>();

        Log.d("ImageLoader", "-----> getAllFiles() directory = "+ directory);

        File file = new File(directory);
        Log.d("ImageLoader", "---------> file.getAbsolutePath() = "+ file.getAbsolutePath());
        if (file.exists() && file.isDirectory()) {
            // listFiles returns null on an I/O error, a case handled apart from an empty
            // directory.
            File[] files = file.listFiles(); // Получаем файлы и директории

            if (files != null) {
                for (File file1 : files) {
                        String fileType = file1.isDirectory() ? "dir" : "file";
                        String fileName = file1.getName();
                        int fileSize = (int) file1.length(); // В байтах
                        // All three times start as lastModified. On API 26 and up, creation and
                        // modification are replaced, while lastAccessTime keeps lastModified.
                        long creationTime = file1.lastModified(); // Для совместимости с API <26 используем lastModified
                        long lastModifiedTime = file1.lastModified();
                        long lastAccessTime = file1.lastModified(); // Используем lastModified для lastAccessTime
                        String mimeType = getMimeType(file1); // Определяем MimeType в зависимости от расширения файла

                        FileData fileData = new FileData(fileType, fileName, fileSize, creationTime, lastModifiedTime, lastAccessTime, mimeType);

                        // Для API >= 26 (Android 8.0 и выше) можем использовать более точное получение времени
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Changes the record already built in place, before it is added to the
                            // list.
                            setFileTimes(file1, fileData);
                        }

                        fileDataList.add(fileData);
                }
            } else {
                Log.e("ImageLoader", "No files found in directory");
            }
        } else {
            Log.e("ImageLoader", "Directory not found");
        }

        return fileDataList;
    }

    // Метод для получения времени создания и модификации для API >= 26
    public static void setFileTimes(File file, FileData fileData) {
        // If reading the attributes fails, the exception is printed and the record keeps its
        // lastModified values.
        try {
            BasicFileAttributes attr = Files.readAttributes(Paths.get(file.getAbsolutePath()), BasicFileAttributes.class);
            FileTime creationTime = attr.creationTime();
            FileTime lastAccessTime = attr.lastAccessTime();
            FileTime lastModifiedTime = attr.lastModifiedTime();

            fileData.setCreationTime(creationTime.toMillis());  // Время создания
            fileData.setLastModifiedTime(lastModifiedTime.toMillis());  // Время модификации
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Определение MimeType по расширению файла
    private static String getMimeType(File file) {
        // A name with no recognised extension finds no MIME type, so null is returned.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    // Данные файла
    public static class FileData {
        private String fileType;
        private String fileName;
        private int fileSize;
        private long creationTime;
        private long lastModifiedTime;
        private long lastAccessTime;
        private String mimeType;

        /**
         * Fields are set only here, apart from the two times that setFileTimes updates.
         */
        public FileData(String fileType, String fileName, int fileSize, long creationTime, long lastModifiedTime, long lastAccessTime, String mimeType) {
            this.fileType = fileType;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.creationTime = creationTime;
            this.lastModifiedTime = lastModifiedTime;
            this.lastAccessTime = lastAccessTime;
            this.mimeType = mimeType;
        }

        public void setCreationTime(long creationTime) {
            this.creationTime = creationTime;
        }

        public void setLastModifiedTime(long lastModifiedTime) {
            this.lastModifiedTime = lastModifiedTime;
        }
    }
}
