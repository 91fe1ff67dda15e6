/* Replacement for the flexbox library's FlexDirection constants (flexbox for the support RecyclerView is not served). */
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0; int ROW_REVERSE = 1; int COLUMN = 2; int COLUMN_REVERSE = 3;
}
