package com.qihoo360.safescanner.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.qihoo360.safescanner.SafeQRContext;
import com.qihoo360.safescanner.result.model.ResultDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扫码结果：ZXing 的解析结果加上云端返回的数据。
 * The server data keys are the names of the fields and getters that read them; a value the server
 * does not give comes from the subclass.
 */
public abstract class ScanResult {

    public enum Type {
        COMMON, VCARD, SMS, WIFI, TEXT, BARCODE
    }

    public static final class Level {
        public static final int DEFAULT = 0;
    }

    /**
     * Values of ResultDetail.type.
     */
    public static final class ResultType {
        public static final int INFORM = 1;
    }

    /**
     * Results handed to DetailActivity, by modelId.
     */
    public static final Map<Integer, ScanResult> models = new HashMap<>();
    private static int lastModelId;

    public final int modelId;
    public final Type type;
    public final int level;
    public ActionInfo actionInfo = new ActionInfo();
    private Result rawResult;
    private JSONObject serverData;

    protected ScanResult(Type type, int level) {
        this.type = type;
        this.level = level;
        synchronized (ScanResult.class) {
            modelId = ++lastModelId;
        }
    }

    /**
     * The server data is in place before the subclass parses, so it may read it.
     */
    final void parse(Result rawResult, ParsedResult parsedResult, JSONObject serverData) {
        this.rawResult = rawResult;
        this.serverData = serverData;
        JSONObject action = serverData == null ? null : serverData.optJSONObject("actionInfo");
        if (action != null) {
            actionInfo.action = action.optString("action");
            actionInfo.packageName = action.optString("packageName");
            actionInfo.appVersion = action.optInt("appVersion");
            actionInfo.intentData = action.optString("intentData");
            actionInfo.intentAction = action.optString("intentAction");
            actionInfo.appIntercept = action.optBoolean("appIntercept");
        }
        parseResult(parsedResult);
    }

    public abstract void parseResult(ParsedResult result);

    public abstract String getTitle();

    public abstract int getIconRes();

    /**
     * 0 for none.
     */
    public abstract int getNoticeIconRes();

    public abstract String getNotice();

    public abstract String getWarning();

    public abstract void performAction();

    public String getText() {
        return rawResult.getText();
    }

    public Result getRawResult() {
        return rawResult;
    }

    public JSONObject getServerData() {
        return serverData;
    }

    /**
     * What the history keeps of the result, to build it again.
     */
    public JSONObject getSecInfo() {
        return serverData;
    }

    public String getLabel() {
        return serverValue("label", getTitle());
    }

    public String getDetails() {
        return serverValue("details", getText());
    }

    /**
     * A URL, or the name of a mipmap resource.
     */
    public String getIcon() {
        return serverValue("icon", resourceName(getIconRes()));
    }

    public ResultDetail getDetail() {
        ResultDetail resultDetail = new ResultDetail();
        JSONObject detail = serverData == null ? null : serverData.optJSONObject("detail");
        if (detail != null) {
            resultDetail.content = detail.optString("content");
            resultDetail.title = detail.optString("title");
            resultDetail.extra = detail.optString("extra");
            resultDetail.type = detail.optInt("type");
            resultDetail.code = detail.optInt("code");
        } else {
            resultDetail.content = getNotice();
            resultDetail.title = getWarning();
            resultDetail.extra = resourceName(getNoticeIconRes());
        }
        return resultDetail;
    }

    private String serverValue(String key, String fallback) {
        return serverData == null ? fallback : serverData.optString(key, fallback);
    }

    private static String resourceName(int resId) {
        return resId == 0 ? "" : SafeQRContext.getInstance().getResources().getResourceEntryName(resId);
    }

    /**
     * What to do with the result, as the server tells it.
     */
    public static final class ActionInfo {
        public String action;
        public String packageName;
        public int appVersion;
        public String intentData;
        public String intentAction;
        boolean appIntercept;

        /**
         * The host app handles the result itself.
         */
        public boolean isAppIntercept() {
            return appIntercept;
        }
    }
}
