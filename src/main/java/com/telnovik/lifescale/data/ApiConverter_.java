package com.telnovik.lifescale.data;

import android.content.Context;

/**
 * Lazy singleton; the converter has no injected fields, so the context is not kept.
 */
public final class ApiConverter_
    extends ApiConverter
{
    private static ApiConverter_ instance_;

    private ApiConverter_() {
    }

    public static ApiConverter_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ApiConverter_();
        }
        return instance_;
    }

}
