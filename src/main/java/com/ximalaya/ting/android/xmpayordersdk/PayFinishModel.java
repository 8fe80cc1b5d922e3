/*
 * Immutable pair of a payment result code and its text; fromCode builds one from the code-to-text
 * table in PayResultListener.
 */
package com.ximalaya.ting.android.xmpayordersdk;

import android.text.TextUtils;

public class PayFinishModel {

    private String des;
    private int code;

    public int getCode() {
        return code;
    }

    public String getDes() {
        return des;
    }

    public PayFinishModel(int code, String des) {
        this.code = code;
        this.des = des;
    }

    /**
     * Uses a fixed fallback message when the table has no entry, or only an empty one, for
     * codeNum, so the result from fromCode never has an empty des.
     */
    public static PayFinishModel fromCode(int codeNum) {
        String tip = PayResultListener.codeDescriptions.get(codeNum);
        return new PayFinishModel(codeNum, TextUtils.isEmpty(tip) ? "网络错误" : tip);
    }

    @Override
    public String toString() {
        return "PayFinishModel{" +
                "code=" + code +
                ", des='" + des + '\'' +
                '}';
    }
}
