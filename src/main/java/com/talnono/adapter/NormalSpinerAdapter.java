/*
 * Specializes the spinner adapter base for String options; the constructor only forwards the
 * context.
 */
package com.talnono.adapter;

import android.content.Context;

/**
 * 继承AbstractSpinerAdapter类，数据类型为String
 * @Description:下拉选项
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {
    public NormalSpinerAdapter(Context context) {
        super(context);
    }
}
