/*
 * Reads, lists, extracts and builds zip archives on the local file system. listEntries walks entry
 * names without extracting them. unzipFile feeds a file into unzipStream, which writes each entry
 * under a target folder after entryFile checks the resolved path. zipFile drives the recursive
 * addToZip to pack a file or a folder. Nothing is shared between calls, and only the stream from
 * getEntryStream is left for the caller to close.
 */
package com.obnelor.talklive.imsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    /**
     * 不能被实例化
     */
    private ZipUtils() {
    }

    /**
     * The ZipFile stays open after the return, so the caller owns the stream and must close it to
     * release the archive.
     */
    public static InputStream getEntryStream(String zipPath, String path)
            throws IOException {
        final ZipFile file;

        file=new ZipFile(zipPath);

        ZipEntry entry = file.getEntry(path);
        // closing the entry stream also closes the archive
        return new FilterInputStream(file.getInputStream(entry)) {
            @Override
            public void close() throws IOException {
                super.close();
                file.close();
            }
        };
    }

    /**
     * 列出zip文件中的条目
     *
     * @param zipPath
     *            zip文件路径
     * @param containDir
     *            是否列出目录
     * @param containFile
     *            是否列出文件
     * @return 条目列表
     */
    public static List<File> listEntries(String zipPath, boolean containDir,
                                         boolean containFile) throws IOException {
        List<File> entries = new ArrayList<File>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry entry = null;
        // Entries come in archive order, and a directory loses its trailing separator, so a folder
        // stored as docs/ is returned as File("docs").
        while ((entry = in.getNextEntry()) != null) {
            String name = entry.getName();
            if (entry.isDirectory()) {
                // 去掉目录名最后一个分隔符
                name = name.substring(0, name.length() - 1);

                File file = new File(name);
                if (containDir) {
                    entries.add(file);
                }
            } else {
                File file = new File(name);
                if (containFile) {
                    entries.add(file);
                }
            }
        }
        in.close();
        return entries;
    }

    /**
     * Files are copied in 1 KB chunks and their parent folders are made first, so file entries can
     * arrive before their directory entries.
     */
    public static void unzipStream(InputStream in, String desc)
            throws IOException {
        ZipInputStream zipIn = new ZipInputStream(in);

        ZipEntry entry = null;

        FileOutputStream out = null;
        byte[] buf = new byte[1024];
        int n = 0;

        while ((entry = zipIn.getNextEntry()) != null) {
            String name = entry.getName();
            if (entry.isDirectory()) {
                // 去掉目录名最后一个分隔符
                String fileName = name.substring(0, name.length() - 1);
                File file = entryFile(desc, fileName);
                file.mkdirs();
            } else {
                File file = entryFile(desc, name);
                file.getParentFile().mkdirs();
                // An existing file is overwritten, because FileOutputStream truncates it;
                // createNewFile just returns false in that case.
                file.createNewFile();
                out = new FileOutputStream(file);
                while ((n = zipIn.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    out.flush();
                }
                out.close();
            }
        }
        zipIn.close();
    }

    /**
     * Resolves both the target folder and desc plus name to canonical paths, and throws
     * IOException unless the entry is the folder itself or lies under it. Example: with desc
     * /tmp/out, the entry ../x resolves to /tmp/x, which lacks the /tmp/out/ prefix, so extraction
     * stops there.
     */
    private static File entryFile(String desc, String name) throws IOException {
        String basePath = new File(desc + File.separator).getCanonicalPath();
        File file = new File(desc + File.separator + name);
        String path = file.getCanonicalPath();
        // Adding the separator keeps a sibling folder such as /tmp/outside from matching the base
        // /tmp/out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return file;
    }

    /**
     * path is the fixed parent folder ending in a separator, and srcFile is the name relative to
     * it, which becomes the entry name. Directories recurse with srcFile extended by the separator
     * and each child name.
     */
    private static void addToZip(String path, String srcFile,
                                 ZipOutputStream zos) throws IOException {
        if (zos == null) {
            return;
        }
        File file = new File(path + srcFile);
        if (file.isFile()) {
            // 压缩文件
            ZipEntry zipEntry = new ZipEntry(srcFile);
            FileInputStream in = new FileInputStream(file);
            zos.putNextEntry(zipEntry);

            int len;
            byte[] buffer = new byte[4096];

            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
            in.close();
            zos.closeEntry();
        } else {
            // 压缩目录
            String[] fileList = file.list();
            // 如果目录为空，则单独创建之.
            // ZipEntry的isDirectory()方法中，目录以"/"结尾.
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(srcFile + File.separator);
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            }
            // 如果目录中有文件或目录，则进行递归处理
            for (int i = 0; i < fileList.length; i++) {
                addToZip(path, srcFile + File.separator + fileList[i], zos);
            }
        }
    }

    public static void unzipFile(String zipfile, String desc) throws IOException {
        File file = new File(zipfile);
        unzipStream(new FileInputStream(file), desc);
    }

    /**
     * 压缩文件
     * @param srcFile 可以是文件，也可以是目录。
     * @param desc 目标zip文件路径。
     */
    public static void zipFile(String srcFile, String desc) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(
                new FileOutputStream(desc));
        File file = new File(srcFile);
        // Splitting the source into parent and name makes entry names start at the source's own
        // name, so zipping /data/logs gives entries named logs, then the separator, then a child
        // such as a.txt.
        addToZip(file.getParent() + File.separator, file.getName(), zos);
        // finish writes the archive's central directory, then close releases the file stream.
        zos.finish();
        zos.close();
    }
}
