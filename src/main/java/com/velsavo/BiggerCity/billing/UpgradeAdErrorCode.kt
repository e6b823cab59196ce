/*
 * Ad failure reasons, sent to mediation as AdError codes by ordinal from 0 to 4.
 */
package com.velsavo.BiggerCity.billing

enum class UpgradeAdErrorCode {
    UNKNOWN,
    BAD_REQUEST,
    NETWORK_ERROR,
    NO_INVENTORY,
    NOT_IN_RANGE
}
