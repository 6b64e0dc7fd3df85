// Stand-in for the platform: the archive engine, knowing which schemas have a run started and not ended.
package kd.bos.archive;

import java.util.HashSet;
import java.util.Set;

import kd.bos.mvc.FormView;

public class ArchiveManager {
    private static final ArchiveManager INSTANCE = new ArchiveManager();
    private final Set<Long> running = new HashSet<>();

    public static ArchiveManager get() {
        return INSTANCE;
    }

    public void startSchedule(long schemaId) {
        running.add(schemaId);
        FormView.print("archive run started: " + schemaId);
    }

    public boolean checkScheduleEnd(long schemaId) {
        return !running.contains(schemaId);
    }
}
