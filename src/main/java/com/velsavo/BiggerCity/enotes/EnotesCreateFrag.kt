/*
 * Lets the user pick a recipient for a new enote. It shows a paged list of favorites and, while
 * the user types, a delayed username search. Clicking a row hides the keyboard and passes the
 * chosen profile to the host's onCreateEnote. onCreateView sets up both lists and loads the first
 * favorites page. Each keystroke cancels the pending search and schedules GetPredictionRunnable
 * one second later, which calls populateList(POPULATE_RESULTS) on the UI thread. The flags
 * updatingList and endOfList govern favorites paging, and searchRequest holds the latest search
 * call so the next keystroke can cancel it.
 */
package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.CitizensListAdapter
import com.velsavo.BiggerCity.databinding.FragmentSearchUsernameBinding
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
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

/**
 * The fragment is its own TextWatcher on etSearch, so onTextChanged below drives the search flow.
 */
class EnotesCreateFrag : BaseFragment(), TextWatcher {
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window, which is why async callbacks check _binding first.
     */
    private var _binding: FragmentSearchUsernameBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in onAttach and returned by the getContext override, so context is non-null here even
     * where the framework's version could be null.
     */
    private lateinit var ctx: Context

    /**
     * Replaced with a fresh executor on each keystroke that qualifies for a search, because
     * shutdownNow leaves an executor unable to accept new tasks.
     */
    private var predictionExecutor: ScheduledExecutorService? = null
    /**
     * True while a favorites page request is in flight; this stops the scroll listener from
     * sending the same page twice.
     */
    private var updatingList = false
    /**
     * Set once the server returns a favorites page shorter than 20 entries; after that, scrolling
     * loads nothing more.
     */
    private var endOfList = false

    private var mFavoritesLayoutManager: NpaLinearLayoutManager? = null
    private var mResultsLayoutManager: NpaLinearLayoutManager? = null

    /**
     * Holds every favorites page loaded so far; its size is the skip offset for the next page.
     */
    private var favoritesArray = ArrayList<ProfileStatsModel>()
    /**
     * Holds only the latest search's results; populateList replaces it on each search.
     */
    private var resultsArray = ArrayList<ProfileStatsModel>()

    private var favsAdapter: CitizensListAdapter? = null
    private var resultsAdapter: CitizensListAdapter? = null

    /**
     * Holds only username search requests, never favorites requests, so typing cancels an outdated
     * search and leaves paging alone.
     */
    private var searchRequest: Request<*>? = null
    lateinit var iEnoteCreate: IEnoteCreate

    interface IEnoteCreate {
        fun updateSearchTitle(title: String)
        fun isDualPane(): Boolean
        fun onCreateEnote(profile: ProfileStatsModel)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        try {
            // A parent fragment, when present, takes priority over the activity as the host that
            // receives callbacks.
            iEnoteCreate = if (parentFragment != null) {
                parentFragment as IEnoteCreate
            } else {
                context as IEnoteCreate
            }
        } catch (e: ClassCastException) {
            // Rethrows with a message that names the object that failed to implement the
            // interface.
            throw if (parentFragment != null) {
                ClassCastException("$parentFragment must implement IEnoteCreate!")
            } else {
                ClassCastException("$context must implement IEnoteCreate!")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        endOfList = false
        updatingList = false
        // A single thread, so at most one delayed prediction task runs at a time.
        predictionExecutor = ScheduledThreadPoolExecutor(1)

        // Timestamps end in a literal 'Z', so the parser must treat them as GMT instead of the
        // device's zone.
        format.timeZone = TimeZone.getTimeZone("gmt")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSearchUsernameBinding.inflate(inflater, container, false)
        val view = binding.root


        // Nested scrolling is turned off on both lists so they scroll on their own inside the
        // layout.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerFavorites, false)
        ViewCompat.setNestedScrollingEnabled(binding.recyclerResults, false)

        activity?.let {
            if (it is MainActivity) {
                // Pads the broadcast button by the bottom window inset so it clears the system
                // navigation area.
                it.windowInsets?.let { windowInsets ->
                    _binding?.btnMessageBroadcast?.setPadding(0, 0, 0, windowInsets.bottom)
                }
            }
        }

        binding.etSearch.addTextChangedListener(this)
        binding.layoutSearch.hint = Utilities.getLocalizedString(context, R.string.search_by_username)

        mFavoritesLayoutManager = NpaLinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        mResultsLayoutManager = NpaLinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        binding.recyclerFavorites.layoutManager = mFavoritesLayoutManager
        binding.recyclerResults.layoutManager = mResultsLayoutManager

        // Both lists use the same divider drawable and offset, passed to DividerItemDecoration.
        binding.recyclerFavorites.addItemDecoration(
                DividerItemDecoration(
                context,
                AppCompatResources.getDrawable(context, R.drawable.divider),
                81
            )
        )
        binding.recyclerResults.addItemDecoration(
                DividerItemDecoration(
                context,
                AppCompatResources.getDrawable(context, R.drawable.divider),
                81
            )
        )
        binding.recyclerFavorites.itemAnimator = DefaultItemAnimator()
        binding.recyclerResults.itemAnimator = DefaultItemAnimator()

        // pagination
        binding.recyclerFavorites.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can trigger a load; upward scrolls and the initial layout
                // pass (dy = 0) are ignored.
                if (dy > 0 && mFavoritesLayoutManager != null) {
                    mFavoritesLayoutManager!!.apply {
                        val visibleItemCount = childCount
                        val totalItemCount = itemCount
                        val pastVisibleItems = findFirstVisibleItemPosition()
                        // Loads early, at 80% of the list. For example, with 20 items, the first
                        // visible at 11 and 5 on screen, 11 + 5 = 16 >= 16, so the next page is
                        // requested.
                        if (!endOfList && !updatingList && pastVisibleItems + visibleItemCount >= totalItemCount * 0.80) {
                            populateList(POPULATE_FAVS)
                        }
                    }
                }
            }
        })

        // message broadcast
        val displayMessageBlast = Authentication(context).displayMessageBlast
        // The broadcast entry is shown only when Authentication reports displayMessageBlast;
        // otherwise it takes no space.
        binding.layoutMessageBroadcast.visibility =
            if (displayMessageBlast)
                View.VISIBLE
            else
                View.GONE

        if (displayMessageBlast) {
            // First shows the main navigation fragment, then opens the broadcast screen on top of
            // it.
            binding.btnMessageBroadcast.setOnClickListener(View.OnClickListener {
                if (activity is MainActivity) {
                    (activity as MainActivity).displayMainNavFragImmediate()
                    (activity as MainActivity).displayMessageBroadcast()
                }
            })
        }

        // Runs on every view creation. If favoritesArray already holds items from an earlier view,
        // this asks for the page after them instead of the first page.
        populateList(POPULATE_FAVS)

        return view
    }

    override fun onResume() {
        super.onResume()
        // In dual pane the title is left alone; in single pane the host shows the "write to"
        // title.
        if (!iEnoteCreate.isDualPane()) iEnoteCreate.updateSearchTitle(Utilities.getLocalizedString(context, R.string.write_to))

        // Reattaches a saved favorites adapter to a recreated RecyclerView whose new layout
        // manager still shows no items.
        if (favsAdapter != null && favsAdapter!!.itemCount > 0 && mFavoritesLayoutManager != null && mFavoritesLayoutManager!!.itemCount == 0)
            binding.recyclerFavorites.adapter = favsAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        predictionExecutor?.shutdownNow()
    }

    /**
     * Returns the Context captured in onAttach; calling this before onAttach throws because ctx is
     * lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Get list results
     */
    fun populateList(action: Int) {
        // Builds the URL, sends a GET through VolleyRestClient, turns each JSON entry into a
        // ProfileStatsModel and then either appends to or creates the matching adapter. Favorites
        // are paged; search results are fetched fresh each time.
        val url: String
        if (action == POPULATE_FAVS) {
            val skip: Int
            // The skip offset is the count already loaded. For example, after two pages of 20,
            // skip=40 requests the third page.
            if (favoritesArray.isEmpty()) {
                favoritesArray = ArrayList()
                skip = 0
            } else {
                skip = favoritesArray.size
            }
            val peopleSkip = skip
            url = "users/favorites?top=20&ao=1&skip=$peopleSkip"
        } else {
            // The results list is reset before each search, so results never accumulate across
            // queries.
            resultsArray = ArrayList()
            // The search text is appended as typed. If the view is gone, the request is sent
            // without a search term.
            url = "users/search/username?top=20" +
                (if (_binding != null) "&search=" + binding.etSearch.text else "") +
                "&ao=1"
        }
        // Only favorites paging touches the flags; a search leaves updatingList and endOfList as
        // they were.
        if (action == POPULATE_FAVS) {
            endOfList = false
            updatingList = true
        }
        val request = VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, url, null,
            false, true, object :
                VolleyResponseHandler() {
                override fun onResponse(status: Int, rootObject: JSONObject, array: JSONArray, parameters: JSONObject?) {
                    super.onResponse(status, rootObject, array, parameters)
                    // verify the layout still exists
                    if (_binding == null) return
                    if (status == 1) {
                        // check end of list
                        if (action == POPULATE_FAVS && (array.length() == 0 || array.length() < 20))
                            endOfList = true
                        val newList = ArrayList<ProfileStatsModel>()
                        // The empty-state headers are checked before this page's items are added,
                        // so they appear only when nothing at all has been loaded.
                        if (array.length() == 0) {
                            if (action == POPULATE_FAVS && favoritesArray.isEmpty()) {
                                binding.tvHeader.text = Utilities
                                    .getLocalizedString(context, R.string.and_no_favorites)
                            } else if (action == POPULATE_RESULTS && resultsArray.isEmpty()) {
                                binding.tvHeader.text = Utilities
                                    .getLocalizedString(context, R.string.username_not_found)
                            }
                        }
                        // Each field is read in its own try, so a missing or mistyped key leaves
                        // that model field at its default value, and the rest still load.
                        for (i in 0 until array.length()) {
                            // If an entry is not an object, user stays an empty JSONObject, every
                            // read below fails and the citizen keeps all defaults.
                            var user = JSONObject()
                            try {
                                user = array.getJSONObject(i)
                            } catch (e: JSONException) {
                            }
                            val citizen = ProfileStatsModel()
                            citizen.apply {
                                try {
                                    memberId = user.getInt("memberId")
                                } catch (e: JSONException) {
                                }
                                try {
                                    username = user.getString("username")
                                } catch (e: JSONException) {
                                }
                                try {
                                    onlineStatusId = user.getInt("onlineStatusId")
                                } catch (e: JSONException) {
                                }
                                try {
                                    indexPhoto = user.getString("indexPhoto")
                                } catch (e: JSONException) {
                                }
                                try {
                                    unlocked = user.getBoolean("unlocked")
                                } catch (e: JSONException) {
                                }
                                // A missing onlineTime stays "". Parsing "" throws ParseException,
                                // so the citizen's onlineTime falls back to the current time.
                                var onlineTime = ""
                                try {
                                    onlineTime = user.getString("onlineTime")
                                } catch (e: JSONException) {
                                }
                                try {
                                    var date = format.parse(onlineTime ?: "")
                                    if (date == null) {
                                        date = Date()
                                    }
                                    citizen.onlineTime = date
                                } catch (e: ParseException) {
                                    citizen.onlineTime = Date()
                                }
                                try {
                                    statusId = user.getInt("statusId")
                                } catch (e: JSONException) {
                                }
                                // Profile details live in a nested "stats" object. If it is
                                // missing, the empty object makes each stats read fall back to its
                                // default.
                                var stats = JSONObject()
                                try {
                                    stats = user.getJSONObject("stats")
                                } catch (e: JSONException) {
                                }
                                try {
                                    identAs = stats.getString("identAs")
                                } catch (e: JSONException) {
                                }
                                try {
                                    age = stats.getInt("age")
                                } catch (e: JSONException) {
                                }
                                try {
                                    bDay = stats.getBoolean("bDay")
                                } catch (e: JSONException) {
                                }
                                try {
                                    city = stats.getString("city")
                                } catch (e: JSONException) {
                                }
                                try {
                                    area = stats.getString("area")
                                } catch (e: JSONException) {
                                }
                                try {
                                    flag = stats.getString("flag")
                                } catch (e: JSONException) {
                                }
                                try {
                                    traveling = stats.getBoolean("traveling")
                                } catch (e: JSONException) {
                                }
                                try {
                                    citizen.status = stats.getInt("status")
                                } catch (e: JSONException) {
                                }
                                try {
                                    lookFor = stats.getInt("lookFor")
                                } catch (e: JSONException) {
                                }
                                try {
                                    withA = stats.getInt("withA")
                                } catch (e: JSONException) {
                                }
                                try {
                                    langs = stats.getString("langs")
                                } catch (e: JSONException) {
                                }
                                try {
                                    contacts = stats.getString("contacts")
                                } catch (e: JSONException) {
                                }
                                try {
                                    vFaved = user.getBoolean("vFaved")
                                } catch (e: JSONException) {
                                }
                                try {
                                    vKey = user.getBoolean("vKey")
                                } catch (e: JSONException) {
                                }
                                try {
                                    vBlocked = user.getBoolean("vBlocked")
                                } catch (e: JSONException) {
                                }
                                try {
                                    distance = user.getDouble("distance")
                                } catch (e: JSONException) {
                                }
                                try {
                                    regAge = user.getInt("regAge")
                                } catch (e: JSONException) {
                                }
                                try {
                                    showLastOn = stats.getBoolean("showLastOn")
                                } catch (e: JSONException) {
                                }
                                try {
                                    talk = user.getBoolean("talk")
                                } catch (e: JSONException) {
                                }
                                try {
                                    flirts = user.getBoolean("flirts")
                                } catch (e: JSONException) {
                                }
                                try {
                                    gifts = user.getBoolean("gifts")
                                } catch (e: JSONException) {
                                }
                                try {
                                    dsc = user.getBoolean("dsc")
                                } catch (e: JSONException) {
                                }
                                try {
                                    eventBadges = user.getString("eventBadges")
                                } catch (e: JSONException) {
                                }
                            }
                            // newList holds only this page, for appendCitizens; the backing arrays
                            // keep the running total.
                            newList.add(citizen)
                            if (action == POPULATE_FAVS)
                                favoritesArray.add(citizen)
                            else
                                resultsArray.add(citizen)
                        }
                        binding.pbLoading.visibility = View.GONE

                        // A favorites adapter that already has rows gets only the new page
                        // appended. Otherwise a new adapter is built over the whole backing list.
                        if (action == POPULATE_FAVS && favsAdapter != null && favsAdapter!!.itemCount != 0) {
                            favsAdapter!!.appendCitizens(newList)
                        } else {
                            if (action == POPULATE_FAVS) {
                                favsAdapter = CitizensListAdapter(context, favoritesArray,
                                    object : CitizensListAdapter.CitizensListener {
                                        override fun onCitizenClicked(profile: ProfileStatsModel, position: Int) {
                                            hideKeyboard()
                                            iEnoteCreate.onCreateEnote(profile)
                                        }
                                    })
                                binding.recyclerFavorites.adapter = favsAdapter
                            } else {
                                // Each search gets a new adapter over resultsArray, and setKeyword
                                // passes it the text that was searched.
                                resultsAdapter = CitizensListAdapter(context, resultsArray,
                                    object : CitizensListAdapter.CitizensListener {
                                        override fun onCitizenClicked(profile: ProfileStatsModel, position: Int) {
                                            hideKeyboard()
                                            iEnoteCreate.onCreateEnote(profile)
                                        }
                                    })
                                resultsAdapter?.apply {
                                    setKeyword(binding.etSearch.text.toString())
                                }
                                binding.recyclerResults.adapter = resultsAdapter
                            }
                        }

                        // Clearing the flag lets the scroll listener request the next page again.
                        if (action == POPULATE_FAVS) updatingList = false
                    } else {
                        // Also cleared when the status is not 1, so one failed page does not block
                        // paging.
                        if (action == POPULATE_FAVS) updatingList = false
                    }
                }
            })
        // Only search requests are kept for cancellation, since favorites paging should continue
        // while the user types.
        if (action != POPULATE_FAVS) searchRequest = request
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // empty body
    }

    /**
     * Every keystroke cancels the pending delayed search and any search request in flight. Then:
     * empty text shows favorites again; 1–2 characters show the empty results list with no header;
     * more than 2 valid characters schedule a search after 1 second; more than 2 invalid
     * characters clear the results and show an error.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // After shutdownNow the executor accepts no new tasks, so a new one is created below
        // before scheduling.
        predictionExecutor!!.shutdownNow()
        if (searchRequest != null) searchRequest!!.cancel()
        if (s.isNotEmpty()) {
            binding.tvHeader.text = Utilities.getLocalizedString(context, R.string.and_search_results)
            binding.recyclerFavorites.visibility = View.INVISIBLE
            binding.recyclerResults.visibility = View.VISIBLE
            if (s.length > 2) {
                if (ValidCredentials.isValidUsername(s.toString())) {
                    binding.pbLoading.visibility = View.VISIBLE
                    val predictionTask = GetPredictionRunnable()
                    predictionExecutor = ScheduledThreadPoolExecutor(1)
                    // Acts as a debounce. Typing "abcd" quickly cancels the task for "abc", and
                    // only "abcd" is searched, one second after the last key.
                    predictionExecutor!!.schedule(predictionTask, 1, TimeUnit.SECONDS)
                } else {
                    binding.pbLoading.visibility = View.GONE
                    if (resultsAdapter != null) {
                        // Stale matches from the previous valid query are cleared so they are not
                        // shown beside the invalid-username message.
                        resultsAdapter!!.clear()
                        resultsAdapter!!.notifyDataSetChanged()
                    }
                    binding.tvHeader.text = Utilities.getLocalizedString(context, R.string.invalid_username)
                }
            } else {
                binding.pbLoading.visibility = View.GONE
                if (resultsAdapter != null) resultsAdapter!!.clear()
                binding.tvHeader.text = ""
            }
        } else {
            binding.pbLoading.visibility = View.GONE
            binding.recyclerFavorites.visibility = View.VISIBLE
            binding.recyclerResults.visibility = View.INVISIBLE
            // The header depends on whether any favorites have loaded into the adapter.
            if (favsAdapter != null && favsAdapter!!.itemCount > 0)
                binding.tvHeader.text = Utilities
                    .getLocalizedString(context, R.string.favorites)
            else
                binding.tvHeader.text = Utilities
                    .getLocalizedString(context, R.string.and_no_favorites)
        }
    }

    override fun afterTextChanged(s: Editable) {
        // empty body
    }

    /**
     * Runnable that populates the search results once typing has paused
     */
    inner class GetPredictionRunnable : Runnable {

        /**
         * Runs on the executor thread. It hops to the UI thread because populateList reads and
         * updates views. If the fragment has no activity by then, nothing runs.
         */
        override fun run() {
            activity?.runOnUiThread {
                populateList(POPULATE_RESULTS)
            }
        }
    }

    /**
     * Clears focus from the search field and dismisses the soft keyboard; called before handing a
     * chosen profile to the host.
     */
    fun hideKeyboard() {
        binding.etSearch.clearFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.etSearch.windowToken, 0)
    }

    companion object {
        private const val LOG_TAG = "EnotesCreateFrag"

        /**
         * Action codes for populateList; any value other than POPULATE_FAVS is handled as a
         * username search.
         */
        private const val POPULATE_FAVS = 1000
        private const val POPULATE_RESULTS = 1001
    }

    /**
     * Parses the onlineTime strings in populateList; onCreate sets its time zone to GMT before any
     * request is sent.
     */
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
}
