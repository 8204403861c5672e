/*
 * Lists the camera series, each tied to an Android string resource for its display name. Unknown
 * reuses the PI160 name resource.
 */
package com.prirolix.irmobile.camera;

import com.prirolix.irmobile.R;

enum Model {
    Unknown(R.string.camera_series_pi160),
    PI160(R.string.camera_series_pi160),
    PI200(R.string.camera_series_pi200),
    PI400(R.string.camera_series_pi400),
    PI400i(R.string.camera_series_pi400i),
    PI640(R.string.camera_series_pi640),
    PI1M(R.string.camera_series_pi1m),
    Xi80(R.string.camera_series_xi80),
    Xi400(R.string.camera_series_xi400),
    Xi410(R.string.camera_series_xi410),
    Xi410MT(R.string.camera_series_xi410MT),
    Xi1M(R.string.camera_series_xi1M),
    XI440(R.string.camera_series_xi440);

    /**
     * String resource id used to show this series' name.
     */
    public final int resId;

    Model(int resId) {
        this.resId = resId;
    }
}
