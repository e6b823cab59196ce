/*
 * Handles the read-receipt reply entirely through the inherited VolleyResponseHandler behavior.
 */
package com.velsavo.BiggerCity.enotes

import com.velsavo.BiggerCity.volley.VolleyResponseHandler

class SendReadReceiptResponseHandler internal constructor() : VolleyResponseHandler()
