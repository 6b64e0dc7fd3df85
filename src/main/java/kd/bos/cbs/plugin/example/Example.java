/*
 * Sets up a request context and saves two archive task log rows with ids 1 and 2. It then opens
 * their list, runs the clear operation and answers its confirmation with Yes, which empties the
 * table and writes one operation log.
 */
package kd.bos.cbs.plugin.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 示例：在平台替身中打开归档任务日志列表，清空所有日志并确认，打印用户所见
 */
public class Example {
    public static void main(String[] args) {
        RequestContext context = RequestContext.get();
        context.setUserId("10001");
        context.setOrgId(100000L);
        context.setClient("web");
        context.setLoginIP("127.0.0.1");
        // Each row is saved on its own, with only its id set.
        for (long id = 1; id <= 2; id++) {
            DynamicObject log = ORM.create().newDynamicObject("bos_cbs_archi_log");
            log.set("id", id);
            SaveServiceHelper.save(new DynamicObject[] {log});
        }
        FormView list = FormView.open("bos_cbs_archi_log");
        // The clear operation only asks for confirmation; the rows go once the answer below is
        // Yes.
        list.invokeOperation("bar_clear");
        list.answer(MessageBoxResult.Yes);
    }
}
