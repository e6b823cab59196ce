/*
 * Fills the membership upgrade screen with subscription prices taken from Google Play Billing
 * product details. For each of four known product ids it reads the first pricing phase of the
 * first offer, keeping the store-formatted text and the amount in micros. The annual plan also
 * supplies the receiver's priceCurrencyCode. The annual, six-month and three-month plans then each
 * get their full price plus a per-month price and a saving measured against the monthly price,
 * with a fixed saving text if that step throws. Only after all texts are set does the loading
 * indicator give way to the selection layout.
 */
package com.velsavo.BiggerCity.billing

import android.view.View
import com.android.billingclient.api.ProductDetails
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Product ids not listed below are ignored, and a duplicate id overwrites the earlier values. Any
 * plan that is missing or has no offers or phases keeps an empty string and a zero amount.
 */
fun UpgradeMembershipFragment.updateProductPrices(productDetailsList: MutableList<ProductDetails>) {
    var annualPriceStr = ""
    // Amounts are in micros, millionths of a currency unit, so 59.99 arrives as 59,990,000.
    var annualPrice = 0L
    var sixMoPriceStr = ""
    var sixMoPrice = 0L
    var threeMoPriceStr = ""
    var threeMoPrice = 0L
    var monthlyPriceStr = ""
    var monthlyPrice = 0L
    for (productDetails in productDetailsList
    ) {
        when (productDetails.productId) {
            "com.velsavo.biggercity.premium01mo" -> {
                productDetails.subscriptionOfferDetails?.let { offers ->
                    if (offers.isNotEmpty()) {
                        offers[0].pricingPhases.pricingPhaseList.let { phases ->
                            if (phases.isNotEmpty()) {
                                monthlyPriceStr = phases[0].formattedPrice
                                monthlyPrice = phases[0].priceAmountMicros
                            }
                        }
                    }
                }
            }
            "com.velsavo.biggercity.premium03mo" -> {
                productDetails.subscriptionOfferDetails?.let { offers ->
                    if (offers.isNotEmpty()) {
                        offers[0].pricingPhases.pricingPhaseList.let { phases ->
                            if (phases.isNotEmpty()) {
                                threeMoPriceStr = phases[0].formattedPrice
                                threeMoPrice = phases[0].priceAmountMicros
                            }
                        }
                    }
                }
            }
            "com.velsavo.biggercity.premium06mo" -> {
                productDetails.subscriptionOfferDetails?.let { offers ->
                    if (offers.isNotEmpty()) {
                        offers[0].pricingPhases.pricingPhaseList.let { phases ->
                            if (phases.isNotEmpty()) {
                                sixMoPriceStr = phases[0].formattedPrice
                                sixMoPrice = phases[0].priceAmountMicros
                            }
                        }
                    }
                }
            }
            "com.velsavo.biggercity.premium12mo" -> {
                productDetails.subscriptionOfferDetails?.let { offers ->
                    if (offers.isNotEmpty()) {
                        offers[0].pricingPhases.pricingPhaseList.let { phases ->
                            if (phases.isNotEmpty()) {
                                annualPriceStr = phases[0].formattedPrice
                                annualPrice = phases[0].priceAmountMicros
                                // Only the annual plan sets the currency, so one formatter serves
                                // all plans in that currency.
                                priceCurrencyCode = phases[0].priceCurrencyCode
                            }
                        }
                    }
                }
            }
        }
    }
    // The default choice is yearly pricing, so check the yearly CheckBox
    binding.cbAnnual.isChecked = true
    // Clearing the other boxes keeps exactly one plan selected when the list is shown.
    binding.cb6Mo.isChecked = false
    binding.cb3Mo.isChecked = false
    binding.cbMonthly.isChecked = false
    // Formats per-month amounts computed here, which have no store-formatted string of their own.
    val priceFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())
    priceFormat.minimumFractionDigits = 2
    priceFormat.maximumFractionDigits = 2
    // use the correct currency symbol and decimal digits
    priceFormat.currency = Currency.getInstance(priceCurrencyCode)
    // set monthly price
    binding.tvMonthlyPrice.text = monthlyPriceStr
    // The monthly plan is the baseline, so it shows only its store text and gets no saving line.
    try {
        // Compares the monthly equivalent with the monthly plan. With annual 59,990,000 and
        // monthly 9,990,000, 59,990,000/12/9,990,000 ≈ 0.5004, so 100 × 0.4996 rounds to 50. If
        // both amounts are zero the ratio is NaN, roundToLong throws and the catch branch runs.
        val savingPercentage = (100 * (1 - annualPrice / 12.0 / monthlyPrice)).roundToLong().toFloat()
        val priceString: String =
            priceFormat.format((annualPrice / 1.2E7))
        binding.tvAnnualPrice.text = annualPriceStr
        val pricePerMonth: String =
            String.format(
                Utilities.getLocalizedString(
                    context,
                    R.string.price_per_month_mask
                ),
                priceString
            )
        // The per-month text and the saving text are joined with this localized separator.
        val listSeparator = Utilities.getLocalizedString(
            context,
            R.string.list_separator
        )
        val saving: String =
            String.format(
                Utilities.getLocalizedString(
                    context,
                    R.string.and_savings_mask
                ),
                savingPercentage
            )
        binding.tvAnnualSaving.text = pricePerMonth + listSeparator + saving
    } catch (e: Exception) {
        // The full price is still shown, because its store-formatted string needs no arithmetic.
        binding.tvAnnualPrice.text = annualPriceStr
        // The mask receives a String here but a Float on the success path, so its format specifier
        // must accept both.
        binding.tvAnnualSaving.text = String.format(
            Utilities.getLocalizedString(
                context,
                R.string.and_savings_mask
            ), "48"
        )       // 48%
    }

    try {
        // Same scheme over six months: with six-month 41,990,000 and monthly 9,990,000,
        // 41,990,000/6/9,990,000 ≈ 0.7005, giving a saving of 30.
        val savingPercentage6m = (100 * (1 - sixMoPrice / 6.0 / monthlyPrice)).roundToLong().toFloat()
        val priceString: String =
            priceFormat.format((sixMoPrice / 6E6))
        binding.tv6MoPrice.text = sixMoPriceStr
        val pricePerMonth: String =
            String.format(
                Utilities.getLocalizedString(
                    context,
                    R.string.price_per_month_mask
                ),
                priceString
            )
        val listSeparator = Utilities.getLocalizedString(
            context,
            R.string.list_separator
        )
        val saving: String =
            String.format(
                Utilities.getLocalizedString(
                    context,
                    R.string.and_savings_mask
                ),
                savingPercentage6m
            )
        binding.tv6MoSaving.text = pricePerMonth + listSeparator + saving
    } catch (e: Exception) {
        binding.tv6MoPrice.text = sixMoPriceStr
        binding.tv6MoSaving.text = String.format(
            Utilities.getLocalizedString(
                context,
                R.string.and_savings_mask
            ), "37"
        )       // 37%
    }

    try {
        // Same scheme over three months: 24,990,000/3/9,990,000 ≈ 0.8338, so 100 × 0.1662 rounds
        // to 17.
        val savingPercentage3m = (100 * (1 - threeMoPrice / 3.0 / monthlyPrice)).roundToLong().toFloat()
        val priceString: String =
            priceFormat.format((threeMoPrice / 3E6))
        binding.tv3MoPrice.text = threeMoPriceStr
        val pricePerMonth: String =
            String.format(
                Utilities.getLocalizedString(
                    context,
                    R.string.price_per_month_mask
                ),
                priceString
            )
        val listSeparator = Utilities.getLocalizedString(
            context,
            R.string.list_separator
        )
        val saving: String =
            String.format(
                Utilities.getLocalizedString(
                    context,
                    R.string.and_savings_mask
                ),
                savingPercentage3m
            )
        binding.tv3MoSaving.text = pricePerMonth + listSeparator + saving
    } catch (e: Exception) {
        binding.tv3MoPrice.text = threeMoPriceStr
        binding.tv3MoSaving.text = String.format(
            Utilities.getLocalizedString(
                context,
                R.string.and_savings_mask
            ), "17"
        )       // 17%
    }
    // Runs after every text is set, so the selections never appear half-filled.
    binding.pbLoading.visibility = View.INVISIBLE
    binding.layoutUpgradeSelections.visibility = View.VISIBLE
}
