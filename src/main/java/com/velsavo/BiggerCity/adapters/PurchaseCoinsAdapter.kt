/*
 * Lists coin bundles to buy through Google Play Billing, backed by either a list of ProductDetails
 * or a list of SkuDetails. When the product list is non-null it is used for counting, binding,
 * clearing and removing, and the SKU list is used only when the product list is null. For each row
 * the listener turns the billing entry into a CoinsBundleModel, whose quantity selects the image
 * and label and whose discount drives a bonus chip. The price button hands the entry back to the
 * listener to start the purchase.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.nfc.FormatException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.coins.CoinsBundleModel
import com.velsavo.BiggerCity.databinding.CoinsPurchaseItemBinding
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.NumberFormat
import java.util.Locale
import org.json.JSONException

class PurchaseCoinsAdapter(private val context: Context,
                           private val mSkuData: MutableList<SkuDetails>?,
                           private val mProductData: MutableList<ProductDetails>?,
                           private val mListener: PurchaseCoinsListener) : RecyclerView.Adapter<PurchaseCoinsAdapter.PurchaseCoinsViewHolder>() {

    /**
     * With both lists null the adapter is empty.
     */
    override fun getItemCount(): Int {
        if (null != mProductData)
            return mProductData.size
        else if (null != mSkuData)
            return mSkuData.size
        return 0
    }

    fun clear() {
        // The size is read before clearing so notifyItemRangeRemoved covers every row that was
        // shown, and it stays 0 when both lists are null.
        var size = 0;
        if (null != mProductData) {
            size = mProductData.size
            mProductData.clear()
        } else if (null != mSkuData) {
            size = mSkuData.size
            mSkuData.clear()
        }
        notifyItemRangeRemoved(0, size)
    }

    /**
     * Later rows are flagged as changed so they rebind at their new positions; removing position 2
     * of 6 leaves 5 items and rebinds positions 2 to 4.
     */
    fun removeItem(position: Int) {
        if (null != mProductData) {
            mProductData.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, mProductData.size - position)
        } else if (null != mSkuData) {
            mSkuData.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, mSkuData.size - position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseCoinsViewHolder {
        val binding = CoinsPurchaseItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PurchaseCoinsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PurchaseCoinsViewHolder, position: Int) {
        if (mProductData != null) {
            holder.setData(mProductData[position], position)
        } else if (mSkuData != null) {
            holder.setData(mSkuData[position], position)
        }
    }

    /**
     * Falls back to a new SkuDetails when the position is out of range or the SKU list is null.
     * SkuDetails parses its JSON argument, so JSONException is declared.
     */
    @Throws(JSONException::class)
    fun getSkuItem(position: Int): SkuDetails  {
        return try {
            mSkuData!![position]
        } catch (ex: IndexOutOfBoundsException) {
            SkuDetails("")
        } catch (ex: NullPointerException) {
            SkuDetails("")
        }
    }

    /**
     * Returns null, rather than a placeholder, when the position is out of range or the product
     * list is null.
     */
    fun getProductItem(position: Int): ProductDetails? {
        return try {
            mProductData!![position]
        } catch (ex: IndexOutOfBoundsException) {
            null
        } catch (ex: NullPointerException) {
            null
        }
    }

    inner class PurchaseCoinsViewHolder(val binding: CoinsPurchaseItemBinding): RecyclerView.ViewHolder(binding.root) {

        /**
         * Each holder fetches the image loader from BiggerCitySingleton once, when the holder is
         * created.
         */
        val imageLoader: ImageLoader = BiggerCitySingleton.getInstance(context).imageLoader

        fun setData(skuDetails: SkuDetails, position: Int) {
            val model: CoinsBundleModel = mListener.getSkuCoinBundleModel(skuDetails)
            // The image name embeds the quantity, so quantity 500 gives the mediaUrl result for
            // app/img/coins/bundle_ followed by 500.jpg?h=300.
            var url: String = VolleyRestClient.mediaUrl("app/img/coins/bundle_") + model.quantity + ".jpg?h=300"
            imageLoader.get(url, ImageLoader.getImageListener(binding.ivBundle, 0, 0))
            var quantity: String
            try {
                // Groups digits for the device locale, so 1500 shows as 1,500 in an English
                // locale; if a FormatException is caught, the plain digits are shown instead.
                quantity = NumberFormat.getNumberInstance(Locale.getDefault()).format(model.quantity)
            }
            catch(ex: FormatException) {
                quantity = model.quantity.toString()
            }

            binding.tvQuantity.text = quantity

            // A positive discount shows the chip with the value inserted into bonus_perc_mask, so
            // 20 is passed as "20". Zero or less hides the chip with GONE, so it takes no space.
            if (model.discount > 0) {
                binding.chipBundle.visibility = View.VISIBLE
                binding.chipBundle.text = String.format(Utilities.getLocalizedString(context, R.string.bonus_perc_mask), model.discount.toString())
            } else binding.chipBundle.visibility = View.GONE

            // SkuDetails already supplies a localized price string.
            binding.btnPurchase.text = skuDetails.price
            binding.btnPurchase.setOnClickListener {
                mListener.purchaseSkuBundle(skuDetails)
            }
        }

        fun setData(productDetails: ProductDetails, position: Int) {
            val model: CoinsBundleModel = mListener.getProductCoinBundleModel(productDetails)
            var url: String = VolleyRestClient.mediaUrl("app/img/coins/bundle_") + model.quantity + ".jpg?h=300"
            imageLoader.get(url, ImageLoader.getImageListener(binding.ivBundle, 0, 0))
            var quantity: String
            try {
                quantity = NumberFormat.getNumberInstance(Locale.getDefault()).format(model.quantity)
            }
            catch(ex: FormatException) {
                quantity = model.quantity.toString()
            }

            binding.tvQuantity.text = quantity

            if (model.discount > 0) {
                binding.chipBundle.visibility = View.VISIBLE
                binding.chipBundle.text = String.format(Utilities.getLocalizedString(context, R.string.bonus_perc_mask), model.discount.toString())
            } else binding.chipBundle.visibility = View.GONE

            // oneTimePurchaseOfferDetails is null for a product with no one-time offer, and the
            // button text is then empty.
            binding.btnPurchase.text = productDetails.oneTimePurchaseOfferDetails?.formattedPrice
            binding.btnPurchase.setOnClickListener {
                mListener.purchaseProductBundle(productDetails)
            }
        }
    }

    /**
     * Implemented by the host, which maps billing entries to bundle data and launches purchases.
     */
    interface PurchaseCoinsListener {
        fun getProductCoinBundleModel(productDetails: ProductDetails): CoinsBundleModel
        fun getSkuCoinBundleModel(skuDetails: SkuDetails): CoinsBundleModel
        fun purchaseProductBundle(productDetails: ProductDetails)
        fun purchaseSkuBundle(skuDetails: SkuDetails)
    }

    companion object {
        private val LOG_TAG = PurchaseCoinsAdapter::class.java.simpleName
    }
}
