/*
 * Stands in for FileInputStream, opening the stream through the parent constructor and then
 * reporting the accessed path as a file-access event through HookUtil's shared reporter. The
 * report runs after super returns, so a constructor that throws FileNotFoundException reports
 * nothing.
 */
package com.yl.lib.privacy_replace;

import com.yl.lib.privacy_annotation.PrivacyClassReplace;
import com.yl.lib.sentry.hook.util.HookUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

@PrivacyClassReplace(originClass = FileInputStream.class)
public class PrivacyFileInputStream extends FileInputStream {

    public PrivacyFileInputStream(String name) throws FileNotFoundException {
        super(name);
        reportAccess(name);
    }

    private void reportAccess(String path) {
        HookUtil.Tracker.reporter.report("FileInputStream", "访问文件", "path is " + path, false);
    }

    public PrivacyFileInputStream(File file) throws FileNotFoundException {
        super(file);
        reportAccess(file.getAbsolutePath());
    }

    public PrivacyFileInputStream(FileDescriptor fdObj) {
        super(fdObj);
        // A descriptor has no path, so its toString text is reported in place of one.
        reportAccess(fdObj.toString());
    }

    public PrivacyFileInputStream(File file, int mode) throws FileNotFoundException {
        super(file);
    }
}
