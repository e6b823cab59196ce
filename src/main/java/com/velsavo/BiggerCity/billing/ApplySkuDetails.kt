package com.velsavo.BiggerCity.billing

import android.view.View
import com.android.billingclient.api.SkuDetails
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Function to place the subscription product prices and payment durations onto the button and
 * click picker.
 *
 * @param skuDetailsList list of SkuDetails fetched from Play Billing.
 */
internal fun UpgradeMembershipFragment.applySkuDetails(skuDetailsList: List<SkuDetails>) {
    // Variables for the 4 product prices
    var monthlyPrice    = ""
    var annualPrice     = ""
    var month6Price     = ""
    var month3Price     = ""

    // Iterate over the products
    for (product in skuDetailsList) {
        // Only these four SKUs are read and others are ignored. A missing SKU leaves its price "",
        // which fails to parse below and takes that plan's catch branch.
        when (product.sku) {
            "com.velsavo.biggercity.premium12mo"    -> {
                annualPrice = product.price
                // The currency code is taken from the 12-month product only.
                priceCurrencyCode = product.priceCurrencyCode
            }
            "com.velsavo.biggercity.premium06mo"   -> { month6Price    = product.price }
            "com.velsavo.biggercity.premium03mo"   -> { month3Price    = product.price }
            "com.velsavo.biggercity.premium01mo"   -> { monthlyPrice   = product.price }
        }
    }

    // select 12 month subscription by default
    binding.cbAnnual.isChecked  = true
    binding.cb6Mo.isChecked     = false
    binding.cb3Mo.isChecked     = false

    // Parsing and the per-month figure follow the device locale's separators. "#.00" always gives
    // two decimals but may drop a leading zero, so 0.5 becomes ".50".
    val symbols = DecimalFormatSymbols(Locale.getDefault())
    val twoDecimalFormat = DecimalFormat("#.00", symbols)
    val nf: NumberFormat = NumberFormat.getInstance(Locale.getDefault())

    // 1-Month
    var decimalPart = "[^0-9.,]".toRegex()
    // Keeps only digits, '.' and ','. For example, "US$ 9.99" becomes "9.99".
    var pureNumber = decimalPart.replace(monthlyPrice, "")
    // An unparseable one-month price leaves the property as it was.
    try { this.monthlyPrice = nf.parse(pureNumber)!!.toDouble() } catch (e: Exception) { }
    var savings: Float
    var perMonthPrice: String
    var perMonthPriceFinal: String
    var finalString: String
    var andSavingsString: String

    binding.tvMonthlyPrice.text = monthlyPrice
    binding.cbMonthly.isChecked = false

    // ANNUAL
    try {
        pureNumber = decimalPart.replace(annualPrice, "")
        // An empty or unparseable string throws here, so the catch shows the raw price with a
        // fixed savings figure.
        this.annualPrice = nf.parse(pureNumber)!!.toDouble()
        // Sprawdź ile % oszczędza - AnnualPricePure / 12 vs Monthly
        val annual2Monthly = this.annualPrice / 12
        // Savings compare against the one-month price. For example, 59.99/12 = 5.00 against 9.99
        // gives round(100 × 0.4996) = 50.
        savings = (100 * (1 - annual2Monthly / this.monthlyPrice)).roundToLong().toFloat()
        // Calculate monthly price string
        perMonthPrice = twoDecimalFormat.format(this.annualPrice / 12)
        // Replace full price with per-month price
        perMonthPriceFinal = annualPrice.replace(pureNumber, perMonthPrice)
        // Make $$/month string
        binding.tvAnnualPrice.text = annualPrice
        finalString = String.format(Utilities.getLocalizedString(context, R.string.price_per_month_mask), perMonthPriceFinal)
        finalString += Utilities.getLocalizedString(context, R.string.list_separator)
        // and saves %
        andSavingsString = String.format(Utilities.getLocalizedString(context, R.string.and_savings_mask), savings)
        binding.tvAnnualSaving.text = finalString + andSavingsString
    } catch (e: Exception) {
        // The fallback still shows the store's price string, with a fixed percentage.
        binding.tvAnnualPrice.text = annualPrice
        // and saves %
        finalString = String.format(Utilities.getLocalizedString(context, R.string.and_savings_mask), "48")
        binding.tvAnnualSaving.text = finalString
    }

    // BIANNUAL
    try {
        // Same steps as the annual plan, with a divisor of 6.
        pureNumber = decimalPart.replace(month6Price, "")
        this.month6Price = nf.parse(pureNumber)!!.toDouble()
        val month6perMonth = this.month6Price / 6
        savings = (100 * (1 - month6perMonth / this.monthlyPrice)).roundToLong().toFloat()
        // Calculate monthly price string
        perMonthPrice = twoDecimalFormat.format(this.month6Price / 6)
        // Replace full price with per-month price
        perMonthPriceFinal = month6Price.replace(pureNumber, perMonthPrice)
        // Make $$/month string
        binding.tv6MoPrice.text = month6Price
        finalString = String.format(Utilities.getLocalizedString(context, R.string.price_per_month_mask), perMonthPriceFinal)
        finalString += Utilities.getLocalizedString(context, R.string.list_separator)
        // and saves %
        andSavingsString = String.format(Utilities.getLocalizedString(context, R.string.and_savings_mask), savings)
        binding.tv6MoSaving.text = finalString + andSavingsString
    } catch (e: Exception) {
        binding.tv6MoPrice.text = month6Price
        // and saves %
        finalString = String.format(Utilities.getLocalizedString(context, R.string.and_savings_mask), "37")
        binding.tv6MoSaving.text = finalString
    }

    // QUARTER
    try {
        // Same steps as the annual plan, with a divisor of 3.
        pureNumber = decimalPart.replace(month3Price, "")
        this.month3Price = nf.parse(pureNumber)!!.toDouble()
        val month3perMonth = this.month3Price / 3
        savings = (100 * (1 - month3perMonth / this.monthlyPrice)).roundToLong().toFloat()
        // Calculate monthly price string
        perMonthPrice = twoDecimalFormat.format(this.month3Price / 3)
        // Replace full price with per-month price
        perMonthPriceFinal = month3Price.replace(pureNumber, perMonthPrice)
        // Make $$/month string
        binding.tv3MoPrice.text = month3Price
        finalString = String.format(Utilities.getLocalizedString(context, R.string.price_per_month_mask), perMonthPriceFinal)
        finalString += Utilities.getLocalizedString(context, R.string.list_separator)
        // and saves %
        andSavingsString = String.format(Utilities.getLocalizedString(context, R.string.and_savings_mask), savings)
        binding.tv3MoSaving.text = finalString + andSavingsString
    } catch (e: Exception) {
        binding.tv3MoPrice.text = month3Price
        // and saves %
        finalString = String.format(Utilities.getLocalizedString(context, R.string.and_savings_mask), "17")
        binding.tv3MoSaving.text = finalString
    }

    // Show the product selection
    binding.pbLoading.visibility = View.INVISIBLE
    binding.layoutUpgradeSelections.visibility = View.VISIBLE

    if (skusWithSkuDetails.size > 0) {
    }

}
