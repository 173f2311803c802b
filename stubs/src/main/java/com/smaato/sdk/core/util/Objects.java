// Stand-in for the Smaato SDK's null helper.
package com.smaato.sdk.core.util;

import java.util.function.Consumer;

public class Objects {
    public static <T> void onNotNull(T value, Consumer<T> action) {
        if (value != null) {
            action.accept(value);
        }
    }
}
