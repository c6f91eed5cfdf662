/*
 * Declares a private URLSpan subclass, created with a null URL, whose click handler does nothing.
 */
package com.bokecc.basic.utils;

import android.text.style.URLSpan;
import android.view.View;

public class CustomLinkUtils {

    private static class CustomURLSpan extends URLSpan{

        protected CustomURLSpan() {
            super((String) null);
        }

        @Override
        public void onClick(View widget) {

        }
    }

}
