/*
 * Turns a SQL statement typed into the code editor into the statements the sharding engine would
 * run, for the database route picked in the "dbroute" combo. When new data is created, the combo
 * is filled from a remote database-instance service and defaults to "sys". Clicking
 * "bar_translate" strips trailing semicolons, parses the SQL inside a context bound to the chosen
 * route, and checks whether the first table's sharding config uses that same route. Updates under
 * a main-table config are refused if they set a sharding field or a quick-index field. The shared
 * flag sameSchema then decides the output: either each sharded statement, one per line, with its
 * count in the "count" label, or the parsed SQL unchanged with a count of 1.
 */
package kd.bos.cbs.plugin.sharding.edit;

import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.statement.SQLUpdateSetItem;
import com.alibaba.druid.sql.ast.statement.SQLUpdateStatement;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.engine.ShardingEngineFactory;
import kd.bos.xdb.engine.ShardingResult;
import kd.bos.xdb.sharding.config.MainTableConfig;
import kd.bos.xdb.sharding.config.ShardingConfig;
import kd.bos.xdb.sharding.sql.PropertyInfo;
import kd.bos.xdb.sharding.sql.SQLInfo;
import kd.bos.xdb.sharding.sql.StatementType;
import kd.bos.xdb.sharding.sql.parser.SQLParser;
import kd.bos.xdb.sharding.sql.parser.StatementInfo;
import kd.bos.xdb.sharding.sql.parser.TableInfo;
import kd.bos.xdb.util.Ternary;

public class ShardingTranslateEditPlugin extends AbstractFormPlugin {

    /**
     * Shared by the route-switch failure in itemClick and the request failures in
     * getDbInstanceList.
     */
    private static final Log logger = LogFactory.getLog(ShardingTranslateEditPlugin.class);
    @Override
    public void registerListener(EventObject e) {
        // Listening on "toolbarap" is what routes the toolbar's clicks, including "bar_translate",
        // into itemClick.
        addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Simplified and traditional Chinese users see each instance's "name"; every other
        // language sees its "number". The item value is the "number" in both cases.
        Lang lang = RequestContext.get().getLang();

        ComboEdit dbCombo = this.getControl("dbroute");
        ArrayList<ComboItem> dbComboItem = new ArrayList<>();
        JSONArray dbInstanceList = getDbInstanceList();
        // An empty list leaves the combo items untouched and sets no default route.
        if (dbInstanceList.size() > 0) {
            Iterator<Object> instanceIterator = dbInstanceList.iterator();
            while (instanceIterator.hasNext()) {
                JSONObject instance = (JSONObject) instanceIterator.next();
                String instanceCaption = null;
                if (Lang.zh_CN == lang || Lang.zh_TW == lang) {
                    instanceCaption = instance.getString("name");
                } else {
                    instanceCaption = instance.getString("number");
                }
                ComboItem item = new ComboItem(new LocaleString(instanceCaption), (String) instance.get("number"));
                dbComboItem.add(item);
            }
            dbCombo.setComboItems(dbComboItem);
            // Selects the route key "sys" after the items exist; the value refers to an item's
            // "number".
            this.getModel().setValue("dbroute", "sys");
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        IFormView view = getView();
        IDataModel model = getModel();
        if ("bar_translate".equals(itemKey)) {
            // Translation needs XDB enabled; otherwise the user is only asked to turn on
            // horizontal table sharding.
            if (DB.isXDBEnable()) {
                CodeEdit sqlEditor = this.getControl("codeeditap");
                String sql = sqlEditor.getText();

                // 去掉sql结尾的";"
                while (sql != null && sql.endsWith(";")) {
                    // Trims after each removal so separated semicolons go too, e.g. "select 1 ; ;"
                    // becomes "select 1 ;" and then "select 1".
                    sql = sql.substring(0, sql.length() - 1).trim();
                }

                String dbRoute = (String) model.getValue("dbroute");
                // 先清空结果数据
                model.setValue("result", null);
                // The label is reset to 0 so an early return inside the callback leaves it showing
                // 0 with an empty result.
                Label label = this.getControl("count");
                label.setText(ResManager.loadKDString("%s条", "ShardingTranslateEditPlugin_1", "bos-cbs-plugin",
                    0));
                // Holders are needed because the lambda can only capture effectively final locals;
                // the stage-one statement is kept for the unchanged-SQL branch, and sameSchema
                // carries the route check out of the validation block.
                AtomicReference<StatementInfo> sqlStatementInfo = new AtomicReference<>();
                AtomicBoolean sameSchema = new AtomicBoolean(false);

                try {
                    // sql is reassigned by the loop, so the lambda captures this final copy
                    // instead.
                    final String finalSql = sql;
                    // The callback runs with the XDB table manager set up for the selected route.
                    // Failures inside it are handled there, so this outer catch only reports a
                    // failed route switch.
                    DB.__setupExtContextForUsingXdbTableManager(DBRoute.of(dbRoute), false, () -> {
                        try {
                            // First parse stage only; its result is stored before any re-parse, so
                            // the fallback branch always prints this stage's SQL.
                            StatementInfo statementInfo = SQLParser.parse1_stmtInfo(false, finalSql);
                            sqlStatementInfo.set(statementInfo);

                            List<TableInfo> tableInfos = statementInfo.getTableInfos();
                            // 只支持单表
                            TableInfo tableInfo = tableInfos.get(0);
                            // Only the first table is checked. A null config means the table is
                            // not sharded, so sameSchema stays false and the SQL is echoed
                            // unchanged.
                            String tableName = tableInfo.getName();
                            ShardingConfig config = XDBConfig.getShardingConfigProvider().getConfig(tableName);
                            // 分表配置数据库与当前数据库连接路由一致才允许生成sql
                            if (config != null) {
                                String routeKey = config.getOptions().getDbRouteKey();
                                // A sharding config on a different route also leaves sameSchema
                                // false, which gives the same unchanged output.
                                if (dbRoute.equals(routeKey)) {
                                    sameSchema.set(true);
                                }
                            }

                            // 主表分表且数据库一致
                            if (sameSchema.get() && config instanceof MainTableConfig
                                && statementInfo.getStatementType() == StatementType.update) {
                                MainTableConfig mainConfig = (MainTableConfig) config;
                                // Stages two and three re-parse the update so that its statement
                                // can be cast to Druid's SQLUpdateStatement and its SET items
                                // read.
                                Ternary<SQLStatement, SQLInfo, Boolean> ternary =
                                    SQLParser.parse2_extractParameter(null, statementInfo.getSQLStatement(), finalSql);
                                statementInfo = SQLParser.parse3_resolveObject(ternary.getV1(), ternary.getV2());
                                statementInfo.getSQLInfo().setShardingSQL(true);

                                // 获取更新字段
                                SQLUpdateStatement updateStatement =
                                    (SQLUpdateStatement)statementInfo.getSQLStatement();
                                List<SQLUpdateSetItem> updateItems = updateStatement.getItems();
                                // 获取表配置分片字段
                                String[] fields = config.getShardingFields();
                                Set<String> fieldSet = new HashSet<>(Arrays.asList(fields));
                                // 更新字段中包含分片属性不支持
                                Set<SQLUpdateSetItem> updateShardingFieldSet = new HashSet<>();
                                for (SQLUpdateSetItem updateItem : updateItems) {
                                    // Each SET column is converted to its field name before
                                    // comparing it with the sharding fields.
                                    PropertyInfo pi = PropertyInfo.of(updateItem.getColumn(), true);
                                    if (fieldSet.contains(pi.getField())) {
                                        updateShardingFieldSet.add(updateItem);
                                    }
                                }
                                // For example, with sharding field "f1", "update t set f1 = ?" is
                                // rejected. Returning null ends the whole callback, so neither
                                // output branch runs and the result stays empty.
                                if (!updateShardingFieldSet.isEmpty()) {
                                    sameSchema.set(false);
                                    view.showMessage(
                                        ResManager.loadKDString("分片语句生成器不支持更新分片属性,sql:%s。",
                                            "ShardingTranslateEditPlugin_3", "bos-cbs-plugin", finalSql));
                                    return null;
                                }

                                Set<String> indexSet = mainConfig.getOptions().getIndexNameSet();
                                // A config without quick indexes skips this second check.
                                if (!indexSet.isEmpty()) {
                                    // 更新字段中包含快速索引字段不支持
                                    Set<String> updateIndexFieldSet = new HashSet<>(2);
                                    for (SQLUpdateSetItem updateItem : updateItems) {
                                        PropertyInfo pp = PropertyInfo.of(updateItem.getColumn(), true);
                                        if (indexSet.contains(pp.getField())) {
                                            updateIndexFieldSet.add(pp.getField());
                                        }
                                    }
                                    if (!updateIndexFieldSet.isEmpty()) {
                                        sameSchema.set(false);
                                        view.showMessage(
                                            ResManager.loadKDString("分片语句生成器不支持更新快速索引属性,sql:%s。",
                                                "ShardingTranslateEditPlugin_4", "bos-cbs-plugin", finalSql));
                                        return null;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from parsing or the checks, including a statement with
                            // no table, ends here with the result left empty.
                            view.showMessage(ResManager.loadKDString("请检查sql语句是否正确。",
                                "ShardingTranslateEditPlugin_0", "bos-cbs-plugin"));
                            return null;
                        }
                        // 翻译
                        if (sameSchema.get()) {
                            try {
                                // The engine shards the original SQL text, not the re-parsed
                                // statement.
                                ShardingResult slice = ShardingEngineFactory.get().sharding(finalSql);
                                SQLInfo[] sqlInfoArray = slice.getSQLInfos();

                                // 拼接结果
                                int length = sqlInfoArray.length;
                                label.setText(ResManager.loadKDString("%s条", "ShardingTranslateEditPlugin_1",
                                    "bos-cbs-plugin", length));
                                // 2056 characters per statement is only a capacity estimate for
                                // the builder.
                                StringBuilder result = new StringBuilder(2056 * sqlInfoArray.length);
                                for (int i = 0; i < length; i++) {
                                    // Tabs are dropped and newlines turned into spaces so each
                                    // statement fits on one line; three statements give
                                    // "s1;\ns2;\ns3;".
                                    result.append(sqlInfoArray[i].getSql().replaceAll("\t", "").replaceAll("\n", " "));
                                    if (i == length - 1) {
                                        result.append(";");
                                    } else {
                                        result.append(";\n");
                                    }
                                }
                                model.setValue("result", result.toString());
                            } catch (Exception e) {
                                view.showMessage(ResManager.loadKDString("暂不支持该sql:%s。",
                                    "ShardingTranslateEditPlugin_2", "bos-cbs-plugin", finalSql));
                            }
                        } else {
                            // Used for unsharded tables, mismatched routes and non-update
                            // main-table statements: the stage-one SQL is shown as one statement.
                            label.setText(
                                ResManager.loadKDString("%s条", "ShardingTranslateEditPlugin_1", "bos-cbs-plugin", 1));
                            model.setValue("result", sqlStatementInfo.get().getSQLInfo().getSql());
                        }
                        return null;
                    });
                } catch (Exception e) {
                    // 切库异常
                    logger.error("ShardingTranslateEditPlugin ERROR: ", e);
                    // Reports the exception message from setting up the route context.
                    view.showMessage(ResManager.loadKDString("切换数据库路由失败:%s。",
                        "ShardingTranslateEditPlugin_5", "bos-cbs-plugin", e.getMessage()));
                }
            } else {
                view.showMessage(
                    ResManager.loadKDString("请先开启水平分表配置。", "ShardingConfigEditPlugin_2", "bos-cbs-plugin"));
            }
        }
    }

    /**
     * Posts the account id as dataCenterId to the service under the "mc.server.url" system
     * property; the result is an empty array when the property is blank, the response is blank or
     * not JSON, or an IOException occurs.
     */
    private JSONArray getDbInstanceList() {
        Map<String, String> header = new HashMap<>();
        header.put("Content-type", "application/json;charset=UTF-8");
        Map<String, Object> params = new HashMap<>();
        params.put("dataCenterId", RequestContext.get().getAccountId());
        String host = System.getProperty("mc.server.url");
        JSONArray data = new JSONArray();
        if (StringUtils.isNotBlank(host)) {
            try {
                String param = JSONUtils.toString(params);
                String sHttpResponse =
                        HttpClientUtils.postjson(host + "/kapi/app/mc/GetDbInstanceListService", header, param);
                if (StringUtils.isNotBlank(sHttpResponse)) {
                    JSONObject resp = JSONObject.parseObject(sHttpResponse);
                    // Only errorcode 100 replaces the empty array with the response's "data"; any
                    // other code keeps it empty.
                    if (resp.getIntValue("errorcode") == 100) {
                        data = resp.getJSONArray("data");
                    }
                }
            } catch (IOException | JSONException e) {
                logger.error("ShardingTranslateEditPlugin ERROR: ", e);
            }
        }
        return data;
    }
}
