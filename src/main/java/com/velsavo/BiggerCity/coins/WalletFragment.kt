/*
 * Shows the member's coin balance and a paged list of wallet activity fetched from the server.
 * onCreateView binds the views and starts the first fetch. More fetches come from scrolling near
 * the end of the list, from pull-to-refresh, and from onResume when Globals.REFRESH_WALLET is set.
 * populateWalletActivity is guarded by populatingActivity and asks for ten rows at a time, using
 * the adapter's item count as the skip offset. It parses each JSON row into a
 * CoinsWalletActivityModel, using defaults for missing fields, then either creates the adapter or
 * appends to it. The attached context must implement IWalletFragment, which receives purchase,
 * title, refresh and profile-selection calls.
 */
package com.velsavo.BiggerCity.coins

import android.content.Context
import android.nfc.FormatException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.WalletActivityAdapter
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentWalletBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.DividerItemDecoration
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WalletFragment : Fragment(), WalletActivityAdapter.WalletActivityListener {
    lateinit var ctx: Context
    /**
     * Parses each row's subDate; onCreate sets its time zone, so timestamps in this pattern are
     * read as GMT rather than device time.
     */
    var format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    var mLayoutManager: NpaLinearLayoutManager? = null

    private var _binding: FragmentWalletBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView, which nulls _binding; code that can run
     * outside that window checks _binding instead.
     */
    private val binding: FragmentWalletBinding
        get() = _binding!!
    lateinit var auth: Authentication
    var adapter // Declare adapter as a class field
            : WalletActivityAdapter? = null
    /**
     * True while a page request is in flight; it blocks overlapping fetches and makes
     * performRefresh skip clearing the list mid-request.
     */
    var populatingActivity = false
    /**
     * Set once a page returns fewer than ten rows, so the scroll listener stops asking for more;
     * only performRefresh resets it.
     */
    var endOfList = false
    private var walletActivityArray = ArrayList<CoinsWalletActivityModel>()
    private var iWalletFragment: IWalletFragment? = null
    /**
     * Sets auth and ctx before any view work, since the getContext override and updateWalletTitle
     * depend on them. A host that does not implement IWalletFragment fails here with a
     * ClassCastException naming the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        auth = Authentication(context)
        ctx = context
        try {
            iWalletFragment = context as IWalletFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement WalletFragment!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The lookup resolves to GMT, the zone the server timestamps are parsed in.
        format.timeZone = TimeZone.getTimeZone("gmt")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears any items already in the menu, so no options are shown while this fragment is
        // displayed.
        menu.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iWalletFragment?.resetPurchaseCoinsOrigin()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWalletBinding.inflate(inflater, container, false)
        val fragment = this
        // The new view loads everything itself, so the flag is cleared; otherwise onResume would
        // run a second, redundant refresh.
        Globals.REFRESH_WALLET = false
        val imageLoader = BiggerCitySingleton.getInstance(
            context
        )!!.imageLoader
        imageLoader[Utilities.getCoinsImage(0, 1), ImageLoader.getImageListener(
            binding.ivWallet,
            0, 0
        )]
        val leftOffset = 0
        binding.layoutSwipeRefresh.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent, R.color.colorRed
        )
        binding.layoutSwipeRefresh.setOnRefreshListener(OnRefreshListener { fragment.performRefresh() })
        mLayoutManager = NpaLinearLayoutManager(context)
        mLayoutManager!!.setOrientation(RecyclerView.VERTICAL)
        binding.recyclerWallet.layoutManager = mLayoutManager
        binding.recyclerWallet.addItemDecoration(
            DividerItemDecoration(
                context,
                ContextCompat.getDrawable(context, R.drawable.divider), leftOffset
            )
        )
        binding.recyclerWallet.itemAnimator = DefaultItemAnimator()
        // Paging is driven by the outer scroll view because nested scrolling on the RecyclerView
        // is turned off below. For example, with 10 items loaded, 2 visible and the first visible
        // at position 7, 2 + 7 = 9 >= 8, so the next page is requested.
        binding.svWallet.setOnScrollChangeListener { v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY > 0 && mLayoutManager != null) {
                val visibleItemCount: Int = mLayoutManager!!.getChildCount()
                val totalItemCount: Int = mLayoutManager!!.getItemCount()
                val pastVisibleItems: Int = mLayoutManager!!.findFirstVisibleItemPosition()
                if (!endOfList && !populatingActivity) {
                    if (visibleItemCount + pastVisibleItems >= totalItemCount * 0.8) {
                        try {
                            populateWalletActivity()
                        } catch (npe: NullPointerException) {
                            // do nothing
                        }
                    }
                }
            }
        }
        // Lets the list scroll with svWallet as one surface, which is why the scroll listener
        // above watches svWallet and not the RecyclerView.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerWallet, false)
        updateWalletTitle()
        binding.btnPurchase.setOnClickListener {
            if (iWalletFragment != null) {
                iWalletFragment!!.openPurchaseCoins(1)
            }
        }
        // First page, skip=0, because no adapter exists yet.
        populateWalletActivity()


        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The same reset runs on view creation, so the purchase origin is cleared each time this
        // view appears and each time it goes away.
        iWalletFragment?.resetPurchaseCoinsOrigin()
        _binding = null
    }

    private fun updateToolbar() {

        if (activity is MainActivity) {
            val insets = (activity as MainActivity).windowInsets
            // Pads the root's bottom by the activity's bottom inset, and only when the padding
            // differs, so repeated calls do not reapply the same padding.
            if (insets != null && (_binding?.root == null || _binding?.root?.paddingBottom != insets.bottom)) {
                _binding?.root?.setPadding(0, 0, 0, insets.bottom)
            }
        }
        if (activity is MainActivity) {
            (activity as MainActivity).updateToolbarVisibility(
                View.VISIBLE,
                R.drawable.bg_navbar
            )
        }
        iWalletFragment?.setTitle(Utilities.getLocalizedString(context, R.string.wallet))
        activity?.invalidateOptionsMenu()
    }

    /**
     * Returns the context saved in onAttach; calling it before attach throws, because ctx is
     * lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onResume() {
        super.onResume()
        updateToolbar()
        // The flag is cleared before refreshing, so the refresh runs once per time the flag is
        // set.
        if (Globals.REFRESH_WALLET) {
            Globals.REFRESH_WALLET = false
            performRefresh()
        }
    }

    fun onBackStackChanged() {
        updateToolbar()
    }

    /**
     * The swipe spinner is hidden at once. If a fetch is already running, nothing is reset and
     * this refresh is dropped. Otherwise the adapter and array are emptied, so the next request
     * uses skip=0 and endOfList starts over.
     */
    fun performRefresh() {
        updateWalletTitle()
        binding.layoutSwipeRefresh.isRefreshing = false
        if (!populatingActivity) {
            adapter?.clear()
            walletActivityArray = ArrayList()
            binding.cardActivity.visibility = View.GONE
            binding.tvNoActivity.visibility = View.GONE
            binding.progressBar.visibility = View.VISIBLE
            endOfList = false
            populateWalletActivity()
            iWalletFragment?.playRefresh()
        }
    }

    private fun updateWalletTitle() {
        if (_binding == null) {
            return
        }
        // The balance is formatted for the device locale; for example, 12345 becomes "12,345" in a
        // US English locale.
        val coins: Int = auth.coins
        val coinsText: String
        coinsText = try {
            val format: NumberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
            format.format(coins)
        } catch (e: FormatException) {
            auth.coins.toString()
        }
        binding.tvWalletTitle.text = String.format(
            Utilities.getLocalizedString(context, R.string.coins_you_have_mask),
            coinsText
        )
    }

    private fun populateWalletActivity() {
        if (populatingActivity) {
            return
        }
        populatingActivity = true
        // The offset equals the rows already shown. After two full pages the adapter holds 20
        // items, so the path becomes coins/wallet?top=10&skip=20.
        var skip = "&skip=0"
        if (adapter != null) {
            skip = "&skip=" + adapter!!.itemCount
        }
        val u = "coins/wallet?top=10" + skip

        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            u,
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonResponse: JSONObject,
                    jsonArrayResponse: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonResponse, jsonArrayResponse, params)
                    // The guard is released even here, so a fetch from a later view is not blocked
                    // forever.
                    if (_binding == null) { // view already destroyed
                        populatingActivity = false
                        return
                    }
                    if (status == 1) {
                        // Any page shorter than ten rows ends paging. The empty-state text
                        // replaces the progress bar only when nothing is displayed yet.
                        if (jsonArrayResponse.length() == 0 || jsonArrayResponse.length() < 10) {
                            endOfList = true
                            if (adapter == null) {
                                binding.tvNoActivity.visibility = View.VISIBLE
                                binding.progressBar.visibility = View.GONE
                                binding.cardActivity.visibility = View.GONE
                            } else if (adapter!!.itemCount == 0) {
                                binding.tvNoActivity.visibility = View.VISIBLE
                                binding.progressBar.visibility = View.GONE
                                binding.cardActivity.visibility = View.GONE
                            }
                        }
                        // A fresh list holds only this page's rows, so appendActivities receives
                        // just the new page and not earlier ones.
                        walletActivityArray = ArrayList()
                        val ja = jsonArrayResponse.length()
                        for (i in 0 until ja) {
                            // If an entry cannot be read as an object, this empty object stays in
                            // place, and the row still gets added with every field at its default:
                            // 0, the current time and an empty username.
                            var jo = JSONObject()
                            try {
                                jo = jsonArrayResponse.getJSONObject(i)
                            } catch (e: JSONException) {
                            }
                            val coinsWalletActivity = CoinsWalletActivityModel()
                            var value = 0
                            try {
                                value = jo.getInt("typeId")
                            } catch (e: JSONException) {
                            }
                            coinsWalletActivity.typeId = value
                            value = 0
                            try {
                                value = jo.getInt("itemId")
                            } catch (e: JSONException) {
                            }
                            coinsWalletActivity.itemId = value
                            value = 0
                            try {
                                value = jo.getInt("amount")
                            } catch (e: JSONException) {
                            }
                            coinsWalletActivity.amount = value
                            value = 0
                            try {
                                value = jo.getInt("balance")
                            } catch (e: JSONException) {
                            }
                            coinsWalletActivity.balance = value
                            // Starts as the current time, so a missing or unparsable subDate
                            // leaves the row dated at the moment of parsing.
                            var sd = Date()
                            try {
                                sd = format.parse(jo.getString("subDate"))
                                coinsWalletActivity.subDate = sd
                            } catch (e: JSONException) {
                                coinsWalletActivity.subDate = sd
                            } catch (e: ParseException) {
                                coinsWalletActivity.subDate = sd
                            } catch (e: NullPointerException) {
                                coinsWalletActivity.subDate = sd
                            }
                            value = 0
                            try {
                                value = jo.getInt("giftMemberId")
                            } catch (e: JSONException) {
                            }
                            coinsWalletActivity.giftMemberId = value
                            var user = ""
                            try {
                                user = jo.getString("giftUsername")
                            } catch (e: JSONException) {
                            }
                            coinsWalletActivity.giftUsername = user
                            walletActivityArray.add(coinsWalletActivity)
                        }
                        // A new adapter is built when none exists or when performRefresh has
                        // emptied it; otherwise the page is appended to the existing rows.
                        if (adapter == null || adapter!!.itemCount == 0) {
                            adapter = WalletActivityAdapter(
                                context,
                                walletActivityArray,
                                this@WalletFragment
                            )
                            binding.recyclerWallet.adapter = adapter
                        } else {
                            adapter!!.appendActivities(walletActivityArray)
                        }
                        // Switches from the loading or empty state to the list only when rows
                        // exist and one of those states is showing, so later pages leave
                        // visibility alone.
                        if (adapter != null && adapter!!.itemCount > 0 && (binding.tvNoActivity.visibility == View.VISIBLE || binding.progressBar.visibility == View.VISIBLE)) {
                            binding.recyclerWallet.visibility = View.VISIBLE
                            binding.progressBar.visibility = View.GONE
                            binding.cardActivity.visibility = View.VISIBLE
                            binding.tvNoActivity.visibility = View.GONE
                        }
                        populatingActivity = false
                    } else {
                        // On a non-success status only the guard is released, so the next scroll
                        // or refresh can try again.
                        populatingActivity = false
                    }
                }
            })
    }


    /**
     * Builds a citizen model carrying only the gift member's id and passes it to the host with the
     * "wallet" origin tag. Nothing happens if no host is attached.
     */
    override fun viewProfile(coinsWalletActivity: CoinsWalletActivityModel) {
        val citizen = CitizensThumbsModel()
        citizen.memberId = coinsWalletActivity.giftMemberId
        if (iWalletFragment != null) {
            iWalletFragment!!.onCitizenSelected(
                ArrayList(),
                citizen,
                0,
                "wallet",
                true,
                false
            )
        }
    }

    companion object {
        private const val LOG_TAG = "WalletFragment"
    }
}
