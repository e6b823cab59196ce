/*
 * The base for purchase-query callbacks; callback(status) does nothing unless a subclass overrides
 * it.
 */
package com.velsavo.BiggerCity.billing

abstract class QueryPurchaseCallback {
    open fun callback(status: Int) {}
}
