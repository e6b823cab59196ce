package com.velsavo.BiggerCity.billing

/**
 * What an upgrade banner is fetched with: whether it is a test request and its keywords.
 */
class UpgradeAdRequest {
    private var testMode = false
    private var keywords: Set<String> = emptySet()

    fun setTestMode(testMode: Boolean) {
        this.testMode = testMode
    }

    fun setKeywords(keywords: Set<String>) {
        this.keywords = keywords
    }
}
