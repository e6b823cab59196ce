/*
 * Subclasses WebSync BindArgs and passes the given record through unchanged.
 */
package com.velsavo.BiggerCity

import fm.websync.BindArgs
import fm.websync.Record

internal class ConnectBindArgs(record: Record?) : BindArgs(record)
