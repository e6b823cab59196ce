/*
 * Shows the user's favorites list and, while text is in the search box, a username search list,
 * with both loaded over Volley REST calls into CitizensListAdapter instances. populateList is the
 * shared path: it builds the URL, marks a request in flight, parses the JSON array into
 * ProfileStatsModel objects, and then appends to or replaces the backing list and adapter.
 * Favorites are paged 20 at a time, with a scroll listener asking for the next page. Typing is
 * debounced by a one-thread scheduled executor that posts the search back to the UI thread after a
 * second. The parent fragment must implement ISearch, and each row click goes to it.
 */
package com.velsavo.BiggerCity.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.CitizensListAdapter
import com.velsavo.BiggerCity.databinding.FragmentSearchUsernameBinding
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.DividerItemDecoration
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ValidCredentials
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("NAME_SHADOWING")
class SearchUsernameFrag : BaseFragment(), TextWatcher {
    /**
     * Set true just before each REST call and false once a response is handled with the view still
     * present; while true the favorites scroll listener will not start another page.
     */
    private var updatingList = false
    /**
     * Reset to false by every populateList call and set true when a favorites page comes back
     * short, which stops further paging.
     */
    private var endOfList = false
    /**
     * Grows across favorites pages; its size is the skip offset for the next page.
     */
    var favoritesArray = ArrayList<ProfileStatsModel>()
    /**
     * Replaced with a fresh list on every search, so results from earlier searches never
     * accumulate.
     */
    var resultsArray = ArrayList<ProfileStatsModel>()
    /**
     * Debounce timer for typed searches; each keystroke shuts it down and creates a new one,
     * because a shut-down executor accepts no new tasks.
     */
    private var predictionExecutor: ScheduledExecutorService? = null
    /**
     * Parses onlineTime values with a literal Z suffix; onCreate sets the zone to GMT so they are
     * read as UTC.
     */
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    var mFavoritesLayoutManager: NpaLinearLayoutManager? = null
    private var mResultsLayoutManager: NpaLinearLayoutManager? = null
    /**
     * Captured in onAttach and returned by the getContext override, so context reads never yield
     * null after attach.
     */
    lateinit var ctx: Context
    lateinit var iSearch: ISearch

    private var _binding: FragmentSearchUsernameBinding? = null

    /**
     * Only valid between onCreateView and onDestroyView; asynchronous callbacks must test _binding
     * before touching it.
     */
    private val binding get() = _binding!!

    private var favsAdapter: CitizensListAdapter? = null
    private var resultsAdapter: CitizensListAdapter? = null
    private var searchRequest: Request<*>? = null //in case a user types too fast and we end up with a stack of calls reducing app performance

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // The parent fragment, not the hosting activity, must implement ISearch; a wrong type is
        // rethrown with a clearer message.
        iSearch = try {
            parentFragment as ISearch
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement ISearch!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        endOfList = false
        updatingList = false
        // Created here so the first keystroke's shutdownNow has an executor to act on.
        predictionExecutor = ScheduledThreadPoolExecutor(1)
        format.timeZone = TimeZone.getTimeZone("gmt")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchUsernameBinding.inflate(inflater, container, false)
        val root: View = binding.root
        ViewCompat.setNestedScrollingEnabled(binding.recyclerFavorites, false)
        ViewCompat.setNestedScrollingEnabled(binding.recyclerResults, false)
        // The fragment is its own TextWatcher, so every edit runs onTextChanged.
        binding.etSearch.addTextChangedListener(this)
        mFavoritesLayoutManager = NpaLinearLayoutManager(context)
        mFavoritesLayoutManager!!.orientation = RecyclerView.VERTICAL
        mResultsLayoutManager = NpaLinearLayoutManager(context)
        mResultsLayoutManager!!.orientation = RecyclerView.VERTICAL
        binding.recyclerFavorites.layoutManager = mFavoritesLayoutManager
        binding.recyclerResults.layoutManager = mResultsLayoutManager
        binding.recyclerFavorites.addItemDecoration(DividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.divider), 81))
        binding.recyclerResults.addItemDecoration(DividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.divider), 81))
        binding.recyclerFavorites.itemAnimator = DefaultItemAnimator()
        binding.recyclerResults.itemAnimator = DefaultItemAnimator()
        binding.recyclerFavorites.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolling can trigger paging.
                if (dy > 0 && mFavoritesLayoutManager != null) {
                    val visibleItemCount = mFavoritesLayoutManager!!.childCount
                    val totalItemCount = mFavoritesLayoutManager!!.itemCount
                    val firstVisibleItemPosition = mFavoritesLayoutManager!!.findFirstVisibleItemPosition()
                    // Example: with 20 favorites loaded, 6 visible rows and the first visible at
                    // position 10, 6 + 10 = 16 meets 20 × 0.8 = 16, so the next page is requested
                    // with skip=20.
                    if (!endOfList && !updatingList && (visibleItemCount + firstVisibleItemPosition >= totalItemCount * 0.8)) { //Load the next page before the user reaches the bottom of the list
                        populateList(POPULATE_FAVS)
                    }
                }
            }
        })
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending debounced search so it cannot fire after the fragment is gone.
        predictionExecutor?.shutdownNow()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads the first favorites page (skip 0) once the activity exists.
        populateList(POPULATE_FAVS)
    }

    override fun onResume() {
        super.onResume()
        // favsAdapter outlives the view, so after the view is recreated the new RecyclerView has
        // no items; this reattaches the adapter that still holds data.
        if (favsAdapter != null && favsAdapter!!.itemCount > 0 && mFavoritesLayoutManager != null && mFavoritesLayoutManager!!.itemCount == 0) {
            binding.recyclerFavorites.adapter = favsAdapter
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    /**
     * Starts an asynchronous GET for either a favorites page (POPULATE_FAVS) or a username search
     * (any other action). The response callback fills the matching list and adapter and clears
     * updatingList.
     */
    fun populateList(action: Int) {
        var url = ""
        val options: JSONObject? = null
        val skip: Int
        if (action == POPULATE_FAVS) {
            // Example: with 40 favorites already held, skip is 40 and the server is asked for
            // entries 41 to 60; an empty list starts again at 0.
            skip = if (favoritesArray.isEmpty()) {
                favoritesArray = ArrayList()
                0
            } else {
                favoritesArray.size
            }
            url = "users/favorites?top=20&ao=1&skip=$skip"
        } else {
            resultsArray = ArrayList()
            // The search text is read when the request is built, after the debounce, not when the
            // key was pressed.
            val searchValue = "&search=" + binding.etSearch.text
            url = "users/search/username?top=20$searchValue&ao=1"
        }
        endOfList = false
        updatingList = true
        // The returned request is kept only for searches, so the next keystroke can cancel it.
        val request = VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, url, options, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                if (_binding == null) { //if we exit this fragment the view will be destroyed and _binding will be nullified but an async response will still be received from the server.
                    return
                }
                if (status == 1) {
                    // Pages hold up to top=20 entries, so a page of fewer than 20 means the
                    // favorites list is exhausted; search results are not paged.
                    if (action == POPULATE_FAVS && (jsonArray.length() == 0 || jsonArray.length() < 20)) {
                        endOfList = true
                    }
                    val latestBatch = ArrayList<ProfileStatsModel>()
                    // An empty array still falls through to the adapter code below, which hides
                    // the spinner and installs an empty adapter for searches.
                    if (jsonArray.length() == 0) {
                        if (action == POPULATE_FAVS) {
                            binding.tvHeader.text = Utilities.getLocalizedString(context, R.string.and_no_favorites)
                        } else if (action == POPULATE_RESULTS) {
                            if (resultsArray.isEmpty()) {
                                binding.tvHeader.text = Utilities.getLocalizedString(context, R.string.username_not_found)
                            }
                        }
                    }
                    // Each element is parsed on its own; an element that is not an object becomes
                    // an empty JSONObject, so that row is added with default values instead of
                    // being dropped.
                    var i = 0
                    var obj: JSONObject? = null
                    val length = jsonArray.length()
                    while (i < length) {
                        try {
                            obj = jsonArray.getJSONObject(i)
                        } catch (e: JSONException) {
                            obj = JSONObject()
                        }
                        // Every field sits in its own try, so a missing or mistyped key leaves
                        // only that property at its model default and the rest of the row is still
                        // read.
                        val memberStat = ProfileStatsModel()
                        try {
                            memberStat.memberId = obj!!.getInt("memberId")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.username = obj!!.getString("username")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.onlineStatusId = obj!!.getInt("onlineStatusId")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.indexPhoto = obj!!.getString("indexPhoto")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.unlocked = obj!!.getBoolean("unlocked")
                        } catch (e: JSONException) {
                        }
                        // A missing onlineTime becomes an empty string, which makes parse throw
                        // ParseException, so the row's online time falls back to the current
                        // moment.
                        val dateTime = try {
                            obj!!.getString("onlineTime")
                        } catch (e: JSONException) {
                            ""
                        }
                        try {
                            memberStat.onlineTime = format.parse(dateTime ?: "")!!
                        } catch (e1: ParseException) {
                            memberStat.onlineTime = Date()
                        }
                        try {
                            memberStat.statusId = obj!!.getInt("statusId")
                        } catch (e: JSONException) {
                        }
                        // A missing stats object is replaced by an empty one, so all the
                        // stats-derived fields keep their defaults; bDay is set to false
                        // explicitly.
                        val stats: JSONObject = try {
                            obj!!.getJSONObject("stats")
                        } catch (e: JSONException) {
                            JSONObject()
                        }
                        try {
                            memberStat.identAs = stats.getString("identAs")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.age = stats.getInt("age")
                        } catch (e: JSONException) {
                        }
                        memberStat.bDay = try {
                            stats.getBoolean("bDay")
                        } catch (e: JSONException) {
                            false
                        }
                        try {
                            memberStat.city = stats.getString("city")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.area = stats.getString("area")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.flag = stats.getString("flag")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.traveling = stats.getBoolean("traveling")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.status = stats.getInt("status")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.lookFor = stats.getInt("lookFor")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.withA = stats.getInt("withA")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.langs = stats.getString("langs")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.contacts = stats.getString("contacts")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.vFaved = obj!!.getBoolean("vFaved")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.vKey = obj!!.getBoolean("vKey")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.vBlocked = obj!!.getBoolean("vBlocked")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.distance = obj!!.getDouble("distance")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.regAge = obj!!.getInt("regAge")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.showLastOn = stats.getBoolean("showLastOn")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.talk = obj!!.getBoolean("talk")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.flirts = obj!!.getBoolean("flirts")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.gifts = obj!!.getBoolean("gifts")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.dsc = obj!!.getBoolean("dsc")
                        } catch (e: JSONException) {
                        }
                        try {
                            memberStat.eventBadges = obj!!.getString("eventBadges")
                        } catch (e: JSONException) {
                        }
                        // latestBatch holds only this response's rows and is used for appending;
                        // the full list is used when a new adapter is built.
                        latestBatch.add(memberStat)
                        if (action == POPULATE_FAVS) {
                            favoritesArray.add(memberStat)
                        } else {
                            resultsArray.add(memberStat)
                        }
                        i++
                    }
                    binding.pbLoading.visibility = View.GONE
                    if (action == POPULATE_FAVS) {
                        // An adapter that already shows favorites gets only the new batch
                        // appended; otherwise, on first load or after refreshFavs emptied it, a
                        // new adapter is built over favoritesArray.
                        if (favsAdapter != null && favsAdapter!!.itemCount != 0) {
                            favsAdapter?.appendCitizens(latestBatch)
                        } else {
                            favsAdapter = CitizensListAdapter(context, favoritesArray, object : CitizensListAdapter.CitizensListener {
                                override fun onCitizenClicked(profile: ProfileStatsModel, position: Int) {
                                    hideKeyboard()
                                    iSearch.viewProfile(profile)
                                }
                            })
                            binding.recyclerFavorites.adapter = favsAdapter
                        }
                    } else {
                        // A new results adapter is created for every search response, replacing
                        // the previous one.
                        resultsAdapter = CitizensListAdapter(context, resultsArray, object : CitizensListAdapter.CitizensListener {
                            override fun onCitizenClicked(profile: ProfileStatsModel, position: Int) {
                                hideKeyboard()
                                iSearch.viewProfile(profile)
                            }
                        })
                        // Passes the text currently in the box to the adapter together with the
                        // results.
                        resultsAdapter?.setKeyword(binding.etSearch.text.toString())
                        binding.recyclerResults.adapter = resultsAdapter
                    }
                    updatingList = false
                } else {
                    // On a non-success status the lists are left unchanged; only the spinner and
                    // the in-flight flag are reset.
                    binding.pbLoading.visibility = View.GONE
                    updatingList = false
                }
            }
        })
        // Favorites page requests are not stored and so are never cancelled by typing.
        if (action == POPULATE_RESULTS) searchRequest = request
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    /**
     * Every change first cancels the pending debounce and any in-flight search. Example: typing
     * "a", "ab" and "abc" quickly clears the results for the first two; "abc" schedules a search
     * one second later, and typing "abcd" within that second cancels it and schedules again, so
     * only one request is sent.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        predictionExecutor?.shutdownNow()
        searchRequest?.cancel()
        if (s.isNotEmpty()) {
            binding.tvHeader.text = Utilities.getLocalizedString(context, R.string.and_search_results)
            binding.recyclerFavorites.visibility = View.INVISIBLE
            binding.recyclerResults.visibility = View.VISIBLE
            // Searches start at three characters and only for text that ValidCredentials accepts
            // as a username.
            if (s.length > 2) {
                if (ValidCredentials.isValidUsername(s.toString())) {
                    binding.pbLoading.visibility = View.VISIBLE
                    val getPredictionRunnable = GetPredictionRunnable()
                    // A new executor is needed because the one shut down above rejects further
                    // tasks.
                    predictionExecutor = ScheduledThreadPoolExecutor(1)
                    predictionExecutor!!.schedule(getPredictionRunnable, 1, TimeUnit.SECONDS)
                } else {
                    binding.pbLoading.visibility = View.GONE
                    resultsAdapter?.clear()
                    resultsAdapter?.notifyDataSetChanged()

                    binding.tvHeader.text = Utilities.getLocalizedString(context, R.string.invalid_username)
                }
            } else {
                binding.pbLoading.visibility = View.GONE
                resultsAdapter?.clear()
                resultsAdapter?.notifyDataSetChanged()

                binding.tvHeader.text = ""
            }
        } else {
            binding.pbLoading.visibility = View.GONE
            binding.recyclerFavorites.visibility = View.VISIBLE
            binding.recyclerResults.visibility = View.INVISIBLE
            if (favsAdapter != null && favsAdapter!!.itemCount > 0) {
                binding.tvHeader.text = Utilities.getLocalizedString(context, R.string.favorites)
            } else {
                binding.tvHeader.text = Utilities.getLocalizedString(context, R.string.and_no_favorites)
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}
    /**
     * Empties both the backing list and the adapter, so populateList computes skip 0 and the
     * response builds a new adapter.
     */
    fun refreshFavs() {
        favoritesArray.clear()
        favsAdapter?.clear()
        favsAdapter?.notifyDataSetChanged()

        populateList(POPULATE_FAVS)
    }

    /**
     * Reads the binding, so it must only run while the view exists, as it does from onPause and
     * the row clicks.
     */
    fun hideKeyboard() {
        binding.etSearch.clearFocus()
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(binding.etSearch.windowToken, 0)
    }

    /**
     * Runs on the executor thread after the debounce delay; it moves to the UI thread because
     * populateList touches views, and it checks _binding because the view may have been destroyed
     * during the wait. If the fragment has no activity, nothing runs.
     */
    inner class GetPredictionRunnable : Runnable {
        override fun run() {
            activity?.runOnUiThread { if (_binding != null) populateList(POPULATE_RESULTS) }
        }
    }

    /**
     * Returns the context stored in onAttach; ctx is lateinit, so reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    override fun getContext(): Context {
        return ctx
    }

    companion object {
        private val LOG_TAG = "SearchUsernameFrag"
        /**
         * Action codes for populateList; any value other than POPULATE_FAVS takes the search
         * branch.
         */
        private const val POPULATE_FAVS = 1000
        private const val POPULATE_RESULTS = 1001
    }
}
