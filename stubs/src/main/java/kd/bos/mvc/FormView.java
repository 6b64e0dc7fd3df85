// Stand-in for the platform: a form opened from the forms metadata; prints what a user would see and takes the host's actions.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

import static kd.bos.entity.EntityMetadataCache.meta;

public class FormView implements IFormView {
    /** What the user has seen, one line each. */
    public static final List<String> SCREEN = new ArrayList<>();
    /** The rows a list or report shows. */
    public final List<DynamicObject> rows = new ArrayList<>();
    protected final FormShowParameter parameter;
    protected final AbstractFormPlugin plugin;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final List<Object> selection = new ArrayList<>();
    private String confirmId;
    private FormShowParameter shown;

    protected FormView(String formId, FormShowParameter parameter) {
        this.parameter = parameter;
        parameter.setFormId(formId);
        parameter.setCaption(meta(formId + ".caption"));
        parameter.setAppId(meta(formId + ".app"));
        for (String control : meta(formId + ".controls").split(",")) {
            String[] keyType = control.trim().split(":");
            Control c = create(keyType[1]);
            c.bind(keyType[0], this);
            controls.put(keyType[0], c);
        }
        plugin = create(meta(formId + ".plugin"));
        plugin.setView(this);
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void print(String line) {
        SCREEN.add(line);
        System.out.println(line);
    }

    /** Opens a form of the forms metadata as the platform does. */
    public static FormView open(String formId) {
        String kind = meta(formId + ".kind");
        FormView view = "list".equals(kind) ? new ListView(formId)
            : "report".equals(kind) ? new ReportView(formId) : new FormView(formId, new FormShowParameter());
        view.plugin.registerListener(new EventObject(view));
        view.start();
        return view;
    }

    protected void start() {
        plugin.afterCreateNewData(new EventObject(this));
    }

    /** Loads the rows of a list or report. */
    protected void load() {
    }

    protected void showRows(String head) {
        print(head + ": " + rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    /** Host-side: the user selects list rows by primary key, or report rows by index. */
    public void select(Object... keys) {
        selection.clear();
        selection.addAll(Arrays.asList(keys));
    }

    /** Host-side: the user clicks a toolbar item. */
    public void click(String itemKey) {
        plugin.itemClick(new ItemClickEvent(this, itemKey));
    }

    /** Host-side: the user answers the open confirm box. */
    public void answer(MessageBoxResult result) {
        plugin.confirmCallBack(new MessageBoxClosedEvent(this, confirmId, result));
    }

    /** Host-side: the last shown form closes with its return data. */
    public void closeShown(Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (Object pk : selection) {
            DynamicObject row = ORM.table(getEntityId()).get(String.valueOf(pk));
            selected.add(new ListSelectedRow(pk, row == null ? null : row.getString("number")));
        }
        return selected;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @Override
    public IDataModel getModel() {
        return new IDataModel() {
            @Override
            public Object getValue(String key) {
                return values.get(key);
            }

            @Override
            public void setValue(String key, Object value) {
                values.put(key, value);
            }
        };
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public Object getService(Class<?> type) {
        // Any type but IClientViewProxy gives null here, while the platform's view also supplies
        // other services, such as its page cache.
        return type == IClientViewProxy.class
            ? (IClientViewProxy) key -> Collections.singletonMap("selRows", new ArrayList<>(selection)) : null;
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener) {
        // The options and type arguments are ignored here, while the platform uses them to choose
        // the box's buttons and kind.
        confirmId = listener.getCallBackId();
        print("confirm: " + message + " [" + confirmId + "]");
    }

    @Override
    public void showTipNotification(String message) {
        print("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        print("success: " + message);
    }

    @Override
    public void showMessage(String message) {
        print("message: " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shown = parameter;
        print("form: " + parameter);
    }

    /**
     * beforeDoOperation with the selection; unless cancelled, delete removes the selected rows,
     * refresh reloads (and has no result), then afterDoOperation.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        ListSelectedRowCollection selected = getSelectedRows();
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate(operateKey), selected);
        plugin.beforeDoOperation(args);
        if (args.isCancel()) {
            return null;
        }
        // Only delete and refresh act here; any other key does no work, unlike the platform, which
        // runs the operation configured for the form.
        if ("delete".equals(operateKey)) {
            BusinessDataWriter.delete(getEntityId(), new QFilter("id", "in", selection).toArray());
        }
        if ("delete".equals(operateKey) || "refresh".equals(operateKey)) {
            load();
        }
        OperationResult result = "refresh".equals(operateKey) ? null : new OperationResult(new ArrayList<>(selection));
        plugin.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey, result));
        return result;
    }
}
