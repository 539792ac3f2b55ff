/*
 * Stands in for FileReader the same way: each constructor opens the reader through the parent and
 * then reports a file access tagged FileReader, using the given name, a File's absolute path, or a
 * descriptor's toString text.
 */
package com.yl.lib.privacy_replace;

import com.yl.lib.privacy_annotation.PrivacyClassReplace;
import com.yl.lib.sentry.hook.util.HookUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileReader;

@PrivacyClassReplace(originClass = FileReader.class)
public class PrivacyFileReader extends FileReader {

    public PrivacyFileReader(String fileName) throws FileNotFoundException {
        super(fileName);
        reportAccess(fileName);
    }

    private void reportAccess(String path) {
        HookUtil.Tracker.reporter.report("FileReader", "访问文件", "path is " + path, false);
    }

    public PrivacyFileReader(File file) throws FileNotFoundException {
        super(file);
        reportAccess(file.getAbsolutePath());
    }

    public PrivacyFileReader(FileDescriptor fd) {
        super(fd);
        reportAccess(fd.toString());
    }
}
