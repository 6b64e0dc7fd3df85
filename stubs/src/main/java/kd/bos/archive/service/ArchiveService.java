// Stand-in for the platform: the archive service; a submitted change task is printed.
package kd.bos.archive.service;

import kd.bos.mvc.FormView;

public class ArchiveService {
    private static final ArchiveService INSTANCE = new ArchiveService();

    public static ArchiveService get() {
        return INSTANCE;
    }

    public void submitChangeTask(String task) {
        FormView.print("archive change task: " + task);
    }
}
