// Stand-in for the platform: what a form is opened with; printed as the user would see it.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter {
    protected final Map<String, Object> params = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private String appId;
    private String caption;

    public class OpenStyle {
        public void setShowType(ShowType showType) {
            params.put("showType", showType);
        }
    }

    public String getFormId() {
        return (String) params.get("formId");
    }

    public void setFormId(String formId) {
        params.put("formId", formId);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setCustomParam(String key, Object value) {
        params.put(key, value);
    }

    public CloseCallBack getCloseCallBack() {
        return (CloseCallBack) params.get("closeCallBack");
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        params.put("closeCallBack", closeCallBack);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
