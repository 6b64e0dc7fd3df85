/*
 * Reads the repeat mode of a schedule plan row, and starts the scheduled job of an archive schema
 * through the archive manager.
 */
package kd.bos.cbs.plugin.archive.common.util;

import kd.bos.archive.ArchiveManager;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 数据归档调度工具
 */
public class ArchiveScheduleUtils {

    /**
     * 调度计划，没有计划时为null
     */
    public static PlanInfo getPlanInfo(String planId) {
        // A blank id skips the load, so a blank id and an id with no sch_schedule row both give
        // null.
        DynamicObject plan = StringUtils.isBlank(planId) ? null : BusinessDataServiceHelper.loadSingle(planId, "sch_schedule");
        if (plan == null) {
            return null;
        }
        PlanInfo planInfo = new PlanInfo();
        // Only the repeat mode is copied; the stored string must match a RepeatModeEnum constant
        // name or valueOf throws IllegalArgumentException.
        planInfo.setRepeatMode(RepeatModeEnum.valueOf(plan.getString("repeatmode")));
        return planInfo;
    }

    /**
     * 启动归档方案的调度作业
     */
    public static void execute(Object pk) {
        // The key may be any object whose text is a decimal long, such as a Long or its string
        // form; other text throws NumberFormatException.
        ArchiveManager.get().startSchedule(Long.parseLong(pk.toString()));
    }
}
