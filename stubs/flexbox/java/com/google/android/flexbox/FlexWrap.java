/* Replacement for the flexbox library's FlexWrap constants (flexbox for the support RecyclerView is not served). */
package com.google.android.flexbox;

public interface FlexWrap {
    int NOWRAP = 0; int WRAP = 1; int WRAP_REVERSE = 2;
}
