/*
 * Tests the sharding SQL translator form: filling the route combo from the server at
 * mc.server.url, translating one SQL into a statement per shard, and refusing unsupported
 * statements. Sharding configs are registered once for all tests. Each test turns the sharding
 * switch on after the base class has cleared it.
 */
package kd.bos.cbs.plugin.sharding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cbs.plugin.PluginTestBase;
import kd.bos.context.RequestContext;
import kd.bos.form.control.CodeEdit;
import kd.bos.lang.Lang;
import kd.bos.mvc.FormView;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.sharding.config.MainTableConfig;
import kd.bos.xdb.sharding.config.ShardingConfig;
import mc.McServer;

class ShardingTranslateEditPluginTest extends PluginTestBase {
    private static final String FORM = "bos_cbs_sharding_translate";
    private static String mcUrl;

    @BeforeAll
    static void startManagementCenterAndConfigure() throws IOException {
        // Started once for the class; its URL is set as mc.server.url only in the test that needs
        // the combo filled.
        mcUrl = McServer.start();
        // t_a has four shards on route sys and t_log two on route log. Main table t_m has two
        // shards on sys, with forgid as its sharding field and fnumber as a fast index field.
        XDBConfig.getShardingConfigProvider().add(new ShardingConfig("t_a", "sys", 4, "fid"));
        XDBConfig.getShardingConfigProvider().add(new ShardingConfig("t_log", "log", 2, "fid"));
        MainTableConfig main = new MainTableConfig("t_m", "sys", 2, "forgid");
        main.getOptions().getIndexNameSet().add("fnumber");
        XDBConfig.getShardingConfigProvider().add(main);
    }

    @BeforeEach
    void enableSharding() {
        System.setProperty("xdb.enable", "true");
    }

    /** Opens the translator on route sys and translates the SQL. */
    private static FormView translate(String sql) {
        FormView form = FormView.open(FORM);
        // The route must be set before translating, because a table counts as sharded only on its
        // own route.
        form.getModel().setValue("dbroute", "sys");
        ((CodeEdit) form.getControl("codeeditap")).setText(sql);
        form.click("bar_translate");
        return form;
    }

    private static String lastCount() {
        // Takes the last count line, since each translation writes a new one.
        return shown("count: ").get(shown("count: ").size() - 1);
    }

    @Test
    void openListsTheDataCenterInstances() {
        FormView.open(FORM);
        // Without mc.server.url the combo gets no items.
        assertTrue(shown("dbroute items").isEmpty());
        System.setProperty("mc.server.url", mcUrl);
        FormView form = FormView.open(FORM);
        // Labels follow the request language: Chinese names under zh_CN and plain route names
        // under en_US, with sys selected.
        assertShown("dbroute items: [系统库=sys, 日志库=log]");
        assertEquals("sys", form.getModel().getValue("dbroute"));
        RequestContext.get().setLang(Lang.en_US);
        FormView.open(FORM);
        assertShown("dbroute items: [sys=sys, log=log]");
        RequestContext.get().setAccountId("9");
        FormView.SCREEN.clear();
        // With account id 9 the combo gets no items and no value.
        assertNull(FormView.open(FORM).getModel().getValue("dbroute"));
        assertTrue(shown("dbroute items").isEmpty());
    }

    @Test
    void openKeepsTheComboWhenTheAnswerIsNotJsonOrHasNoErrorCode() throws IOException {
        // A one-element array lets the handler read each new body, because a lambda can only
        // capture effectively final variables.
        String[] answer = new String[1];
        // Binds to the loopback address on port 0, so the system picks a free port, which is read
        // back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("mc.server.url", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        try {
            for (String body : new String[] {"<html>busy</html>", "{\"data\":[]}"}) {
                answer[0] = body;
                // Neither a non-JSON page nor a JSON body without an error code fills the combo.
                assertNull(FormView.open(FORM).getModel().getValue("dbroute"));
            }
        } finally {
            server.stop(0);
        }
        assertTrue(shown("dbroute items").isEmpty());
    }

    @Test
    void translateNeedsSharding() {
        System.clearProperty("xdb.enable");
        translate("select * from t_a");
        assertShown("message: 请先开启水平分表配置。");
    }

    @Test
    void translateGivesOneStatementPerShard() {
        // The trailing empty statements add nothing. The four shards of t_a give four statements,
        // t_a$1 to t_a$4, joined by a semicolon and a newline, with keywords in upper case.
        FormView form = translate("select * from t_a where fid = 1;;");
        assertEquals("SELECT * FROM t_a$1 WHERE fid = 1;\nSELECT * FROM t_a$2 WHERE fid = 1;\n"
            + "SELECT * FROM t_a$3 WHERE fid = 1;\nSELECT * FROM t_a$4 WHERE fid = 1;", form.getModel().getValue("result"));
        assertEquals("count: 4条", lastCount());
    }

    @Test
    void tableNotShardedOnTheRouteGivesTheParsedSql() {
        // t_b has no config and t_log is sharded only on route log, so both come back as the
        // parsed SQL, one clause per line, counted as one.
        for (String table : new String[] {"t_b", "t_log"}) {
            FormView form = translate("select * from " + table + " where fid = 1");
            assertEquals("SELECT *\nFROM " + table + "\nWHERE fid = 1", form.getModel().getValue("result"));
            assertEquals("count: 1条", lastCount());
        }
    }

    @Test
    void updateOfShardingOrFastIndexFieldIsRefused() {
        // Setting the sharding field forgid or the index field fnumber of t_m is refused with a
        // message naming the SQL, and no result is written.
        String sql = "update t_m set forgid = 1 where fid = 2";
        assertNull(translate(sql).getModel().getValue("result"));
        assertShown("message: 分片语句生成器不支持更新分片属性,sql:" + sql + "。");
        sql = "update t_m set fnumber = 'a' where fid = 2";
        assertNull(translate(sql).getModel().getValue("result"));
        assertShown("message: 分片语句生成器不支持更新快速索引属性,sql:" + sql + "。");
    }

    @Test
    void sqlThatDoesNotParseIsReported() {
        FormView form = translate("selec * frm t_a");
        assertShown("message: 请检查sql语句是否正确。");
        assertNull(form.getModel().getValue("result"));
        // A parse failure gives a message, no result and a count of zero.
        assertEquals("count: 0条", lastCount());
    }
}
