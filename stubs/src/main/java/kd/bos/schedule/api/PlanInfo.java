// Stand-in for the platform: a schedule plan.
package kd.bos.schedule.api;

public class PlanInfo {
    private RepeatModeEnum repeatMode;

    public RepeatModeEnum getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatModeEnum repeatMode) {
        this.repeatMode = repeatMode;
    }
}
