/* Stand-in for the runtime-permission library (not served in the API these files use): the answer. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all (isAll) of the permissions are granted. */
    void hasPermission(List<String> granted, boolean isAll);

    /** These are denied; quick: at least one of them can't be asked for again. */
    void noPermission(List<String> denied, boolean quick);
}
