/*
 * Displays one poll at a time on a screen with three views: the choice list, a step that asks how
 * to share the vote, and a results chart. A vote is only sent after the share step. Every server
 * response goes through storePollResult into the shared currentPoll, which is then shown by
 * displayPoll (not yet voted) or displayResult (voted). groupId carries the chosen filter: when it
 * is nonzero, onFilterChange loads per-group vote counts and the results are drawn as stacked
 * bars. Reactions are sent through didSelectReaction, and the result is redrawn from the reply.
 * Callbacks check _binding because replies can arrive after the view is destroyed.
 */
package com.velsavo.BiggerCity.polls

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.PollRecentAdapter
import com.velsavo.BiggerCity.databinding.FragmentPollsBinding
import com.velsavo.BiggerCity.dialogs.fragments.IProfileOptDialog
import com.velsavo.BiggerCity.dialogs.fragments.ProfileOptDialog
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.reactions.ReactionsDialogFragment
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ViewIdGenerator
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own click listener, reaction listener, recent-poll listener and filter-dialog data
 * source, so all UI callbacks read and write the same fields, chiefly currentPoll, pollAnswer,
 * shareAnswer and groupId.
 */
class PollsFragment : BaseFragment(), View.OnClickListener, ReactionView.IReactionListener,
    PollRecentAdapter.PollRecentListener,
    IProfileOptDialog {

    /**
     * Non-null only between onCreateView and onDestroyView; asynchronous code tests this field
     * rather than using binding, which would throw once it is null.
     */
    private var _binding: FragmentPollsBinding? = null
    /**
     * Throws a NullPointerException outside the view lifetime, so only call it after a _binding
     * null check or from synchronous view code.
     */
    val binding get() = _binding!!

    /**
     * Set in onAttach to the host context; it is used to push the screen title.
     */
    private var iPollsFragment: IPollsFragment? = null

    /**
     * Created in onAttach; the filter menu reads memberLevel from it.
     */
    lateinit var auth: Authentication
    /**
     * Kept from onAttach and returned by the getContext override, so context reads go through this
     * field.
     */
    lateinit var ctx: Context

    var pollsArray = ArrayList<PollResultModel>()
    var recentPolls = ArrayList<PollRecentModel>()

    /**
     * Index of the checked choice button, -1 when none; Vote is ignored while it is negative, and
     * storePollResult overwrites it with the server's recorded choice.
     */
    var pollAnswer = -1
    /**
     * Share option 0, 1 or 2, sent with the vote; 2 is the default that resetRadioButtons and an
     * unchecked share group fall back to.
     */
    var shareAnswer = 2

    /**
     * Group names that the status filter (groupId 2) merges into one combined stack labeled with
     * the P141 string.
     */
    val relationshipGroup = arrayListOf("140", "141", "144", "145", "230")
    /**
     * Group names that the status filter merges into a second combined stack labeled with the
     * divorced/widowed string.
     */
    val separatedGroup = arrayListOf("142", "143")

    /**
     * True while a user who has already voted is changing the vote; it makes the close icon
     * visible and is cleared by close, finish or any new load.
     */
    var editMode = false

    /**
     * One shared instance that storePollResult fills in place; its choices, votes and group votes
     * are held in reverse server order.
     */
    var currentPoll = PollResultModel()

    /**
     * Parses the published timestamp of recent polls; the trailing Z is matched as a literal
     * character.
     */
    private val formatter: DateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())

    var adapter: PollRecentAdapter? = null

    /**
     * The ten fixed choice buttons in layout order, so a poll can show at most ten choices.
     */
    private var pollRadioButtons = ArrayList<MaterialRadioButton>()

    /**
     * Selected filter option: 0 none, 1 tags, 2 status, any other value shows raw group names; it
     * decides between pie and bar charts and how stacks are labeled.
     */
    var groupId = 0

    /**
     * Options offered by the filter dialog; the ids "0" to "4" match the values that groupId
     * takes.
     */
    var filterList = ArrayList<FilterItem>()

    /**
     * Reaction choices indexed by reaction id 0 to 4, so reactions[id] is used directly for the
     * vReact and reactTypes values.
     */
    var reactions = ArrayList<ReactionModel>()

    /**
     * Palette applied in order: pie slices and unfiltered bars use it whole, and stacked bars take
     * one entry per stack from the start.
     */
    val setColors = arrayListOf(
        Color.parseColor("#008FFB"),
        Color.parseColor("#FEB019"),
        Color.parseColor("#FF4560"),
        Color.parseColor("#775DD0"),
        Color.parseColor("#3F51B5"),
        Color.parseColor("#03A9F4"),
        Color.parseColor("#4CAF50"),
        Color.parseColor("#FF9800"),
        Color.parseColor("#33B2DF"),
        Color.parseColor("#546E7A"),
        Color.parseColor("#D4526E"),
        Color.parseColor("#13D8AA"),
        Color.parseColor("#A5978B"),
        Color.parseColor("#4ECDC4"),
        Color.parseColor("#F86624"),
        Color.parseColor("#EA3546"),
        Color.parseColor("#662E9B"),
        Color.parseColor("#1B998B"),
        Color.parseColor("#2E294E"),
        Color.parseColor("#5C4742")
    )

    /**
     * Takes the host as IPollsFragment and rethrows a ClassCastException with a clearer message if
     * it does not implement it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        auth = Authentication(context)
        ctx = context
        try {
            iPollsFragment = context as IPollsFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement PollsFragment!")
        }
    }

    /**
     * Enables menu callbacks; which items show depends on whether the current poll has a recorded
     * vote.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    /**
     * Returns the context saved in onAttach instead of the framework's nullable one; reading it
     * before onAttach throws because ctx is lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Inflates the edit and filter menu only when vChoice is non-negative, that is once a vote
     * exists; loads call invalidateOptionsMenu so this runs again with fresh data.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        if (currentPoll.vChoice >= 0) {
            inflater.inflate(R.menu.menu_polls, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Edit reopens the choice list with the saved answer preselected; Filters shows the upgrade
     * prompt below member level 20 and otherwise opens ProfileOptDialog, which uses this fragment
     * as its IProfileOptDialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.getItemId()) {
            R.id.menuEdit -> {
                editMode = true
                displayPoll(currentPoll)
            }
            R.id.menuFilters -> {
                if (auth.memberLevel < 20) {
                    showUpgradeDialog()
                } else {
                    val profileOptDialog = ProfileOptDialog()
                    profileOptDialog.show(childFragmentManager, "PollFilters")
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds the fixed option lists, wires the radio groups to pollAnswer and shareAnswer, and
     * starts the first load. The screen stays blank until getPolls answers.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPollsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Animates size changes in the main layout, for example when the chart heights are set in
        // displayResult.
        binding.parentConstraintLayout.layoutTransition.enableTransitionType(
            LayoutTransition.CHANGING
        )

        // Emptied on each view creation; getPolls empties it again on every successful reply.
        pollsArray = ArrayList()

        filterList = ArrayList()
        filterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.poll_filter_opt_0)))
        filterList.add(FilterItem("1", Utilities.getLocalizedString(context, R.string.poll_filter_opt_1)))
        filterList.add(FilterItem("2", Utilities.getLocalizedString(context, R.string.poll_filter_opt_2)))
        filterList.add(FilterItem("3", Utilities.getLocalizedString(context, R.string.poll_filter_opt_3)))
        filterList.add(FilterItem("4", Utilities.getLocalizedString(context, R.string.poll_filter_opt_4)))

        reactions = ArrayList()
        reactions.add(ReactionModel(0, Utilities.getLocalizedString(context, R.string.react_like), R.drawable.like))
        reactions.add(ReactionModel(1, Utilities.getLocalizedString(context, R.string.react_sweet), R.drawable.sweet))
        reactions.add(ReactionModel(2, Utilities.getLocalizedString(context, R.string.react_love), R.drawable.love))
        reactions.add(ReactionModel(3, Utilities.getLocalizedString(context, R.string.react_hot), R.drawable.hot))
        reactions.add(ReactionModel(4, Utilities.getLocalizedString(context, R.string.react_wow), R.drawable.wow))

        binding.ivClose.setOnClickListener(this)
        binding.btnVote.setOnClickListener(this)
        binding.btnBack.setOnClickListener(this)
        binding.btnFinish.setOnClickListener(this)

        // Order matters: displayPoll fills button i with the i-th choice in server order, and the
        // checked-change listener below maps button i back to pollAnswer i.
        pollRadioButtons = arrayListOf(
            binding.radioButtonPolls0,
            binding.radioButtonPolls1,
            binding.radioButtonPolls2,
            binding.radioButtonPolls3,
            binding.radioButtonPolls4,
            binding.radioButtonPolls5,
            binding.radioButtonPolls6,
            binding.radioButtonPolls7,
            binding.radioButtonPolls8,
            binding.radioButtonPolls9
        )

        // Turns off the recycler's own nested scrolling so that the recent list scrolls with the
        // outer scroll view.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerRecent, false)
        // Unknown ids, including -1 from clearCheck, match no branch and leave pollAnswer
        // unchanged; resetRadioButtons sets it to -1 itself.
        binding.radioGroupPoll.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.radioButtonPolls0 -> pollAnswer = 0
                R.id.radioButtonPolls1 -> pollAnswer = 1
                R.id.radioButtonPolls2 -> pollAnswer = 2
                R.id.radioButtonPolls3 -> pollAnswer = 3
                R.id.radioButtonPolls4 -> pollAnswer = 4
                R.id.radioButtonPolls5 -> pollAnswer = 5
                R.id.radioButtonPolls6 -> pollAnswer = 6
                R.id.radioButtonPolls7 -> pollAnswer = 7
                R.id.radioButtonPolls8 -> pollAnswer = 8
                R.id.radioButtonPolls9 -> pollAnswer = 9
            }
        }

        // Any id other than the three share buttons, for example -1 after a clear, falls back to
        // share option 2.
        binding.radioGroupShare.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.radioButtonShare0 -> shareAnswer = 0
                R.id.radioButtonShare1 -> shareAnswer = 1
                R.id.radioButtonShare2 -> shareAnswer = 2
                else -> shareAnswer = 2
            }
        }

        // Loads the latest poll and the recent list; the reply fills currentPoll and picks the
        // poll or results view.
        getPolls()

        // Opens the list of reactions for the current poll; item type "5" matches the itemType 5
        // that didSelectReaction posts.
        binding.layoutReactionDetails.setOnClickListener {
            displayReactionsDialog(
                currentPoll.pollId.toString(),
                "5"
            )
        }

        // On API 23 and above, any negative vertical scroll is snapped back to the top, keeping
        // the horizontal position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.svPolls.setOnScrollChangeListener { _: View, scrollX: Int, scrollY: Int, _: Int, _: Int ->
                if (scrollY < 0 && _binding?.svPolls != null) {
                    binding.svPolls.scrollTo(scrollX, 0)
                }
            }
        }

        return root
    }

    /**
     * Drops the binding so that late network callbacks see null and return early.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Applies the activity's bottom window inset as root padding, only when the value differs and
     * a view exists, then sets the toolbar background and the localized title.
     */
    private fun updateToolbar() {
        if (getActivity() is MainActivity) {
            val windowInsets = (getActivity() as MainActivity?)!!.windowInsets
            if (windowInsets != null) {
                if (_binding == null || binding == null
                    || binding.root.paddingBottom != windowInsets.bottom
                ) {
                    _binding?.root?.setPadding(0, 0, 0, windowInsets.bottom)
                }
            }
            (getActivity() as MainActivity?)!!.updateToolbarVisibility(0, R.drawable.bg_navbar)
        }
        // Pushes the "polls" title through the host interface that onAttach required.
        if (iPollsFragment != null) {
            iPollsFragment!!.setTitle(Utilities.getLocalizedString(context, R.string.polls))
        }
    }

    /**
     * Refreshes the toolbar and rebuilds the options menu each time the screen comes back, since
     * vChoice may have changed.
     */
    override fun onResume() {
        super.onResume()
        updateToolbar()
        activity?.invalidateOptionsMenu()
    }

    /**
     * Public hook for back-stack changes that only reapplies toolbar state.
     */
    fun onBackStackChanged() {
        updateToolbar()
    }

    /**
     * GET polls/home: "latest" goes into currentPoll and "recent" into recentPolls. Then either
     * the results or the choice list is shown, and the recent adapter is replaced.
     */
    fun getPolls() {
        VolleyRestClient.performRestCall(
            getContext(),
            VolleyRestClient.RequestMethod.GET,
            "polls/home",
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    result: JSONObject,
                    array: JSONArray,
                    headers: JSONObject?
                ) {
                    super.onResponse(status, result, array, headers)
                    // Leaves before touching state when the view is gone, so a late reply does not
                    // change currentPoll at all.
                    if (_binding == null) {
                        return
                    }
                    if (status == 1) {
                        // Emptied on every successful load, before parsing begins.
                        pollsArray = ArrayList()

                        var jsonObject: JSONObject
                        var jsonArray: JSONArray

                        try {
                            // A reply without "latest" throws here and the outer catch returns, so
                            // the recent list, the views and the menu keep their previous state.
                            jsonObject = result.getJSONObject("latest")
                            storePollResult(jsonObject)
                            // A missing "recent" array yields an empty list, and the adapter is
                            // still replaced.
                            jsonArray = try {
                                result.getJSONArray("recent")
                            } catch (e: JSONException) {
                                JSONArray()
                            }
                            var model: PollRecentModel
                            var date: Date
                            recentPolls = ArrayList()
                            for (i in 0 until jsonArray.length()) {
                                // Each recent entry is parsed alone: a bad element becomes an
                                // empty object, and each missing field takes its default (0 or an
                                // empty string).
                                jsonObject = try {
                                    jsonArray.getJSONObject(i)
                                } catch (e: JSONException) {
                                    JSONObject()
                                }
                                model = PollRecentModel()
                                model.pollId = try {
                                    jsonObject.getInt("pollId")
                                } catch (e: JSONException) {
                                    0
                                }
                                model.question = try {
                                    jsonObject.getString("question")
                                } catch (e: JSONException) {
                                    ""
                                }
                                model.totalVotes = try {
                                    jsonObject.getInt("totalVotes")
                                } catch (e: JSONException) {
                                    0
                                }
                                // A missing or unparsable published date leaves the model's own
                                // default in place.
                                try {
                                    date = formatter.parse(
                                        jsonObject.getString("published")
                                    ) as Date
                                    model.published = date
                                } catch (e: JSONException) {
                                } catch (e: ParseException) {
                                }
                                try {
                                    model.reactTypes = jsonObject.getString("reactTypes")
                                } catch (e: JSONException) {
                                    model.reactTypes = ""
                                }
                                model.reactTotal = try {
                                    jsonObject.getInt("reactTotal")
                                } catch (e: JSONException) {
                                    0
                                }
                                model.vReact = try {
                                    jsonObject.getInt("vReact")
                                } catch (e: JSONException) {
                                    0
                                }

                                recentPolls.add(model)
                            }

                            // A fresh load always leaves edit mode, so the results view is shown
                            // for a poll that already has a vote.
                            editMode = false

                            // Same dispatch as in getPoll: a non-negative vChoice means the user
                            // voted, so results are shown; otherwise the choices are shown.
                            if (currentPoll.vChoice >= 0) {
                                displayResult(currentPoll)
                            } else {
                                displayPoll(currentPoll)
                            }
                            // A new adapter is built per load; item taps come back to getPoll
                            // through this fragment as the listener.
                            adapter = PollRecentAdapter(getContext(), recentPolls, this@PollsFragment)
                            binding.recyclerRecent.adapter = adapter

                            // Rebuilds the menu because the edit and filter items depend on the
                            // vChoice just parsed.
                            activity?.invalidateOptionsMenu()
                        } catch (e: JSONException) {
                            return
                        }
                    }
                }
            }
        )
    }

    /**
     * Clears the chosen answer and restores share option 2 in the fields, and also in the radio
     * groups when a view exists.
     */
    private fun resetRadioButtons() {
        pollAnswer = -1
        shareAnswer = 2
        if (_binding != null) {
            binding.radioGroupPoll.clearCheck()
            binding.radioButtonShare2.isChecked = true
        }
    }

    /**
     * Called for a tapped recent poll; a tap on the poll already shown does nothing. Any other
     * poll clears the filter and the answers before the GET.
     */
    override fun getPoll(pollId: Int) {
        if (pollId == currentPoll.pollId) {
            return
        }

        // Switching polls clears the filter, so the new poll first draws unfiltered results.
        groupId = 0
        resetRadioButtons()
        VolleyRestClient.performRestCall(
            getContext(),
            VolleyRestClient.RequestMethod.GET,
            "polls/$pollId",
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    result: JSONObject,
                    array: JSONArray,
                    headers: JSONObject?
                ) {
                    super.onResponse(status, result, array, headers)
                    super.onResponse(status, result, array, headers)
                    if (_binding == null) {
                        return
                    }
                    if (status == 1) {
                        // Runs the update on the main dispatcher; storePollResult changes
                        // currentPoll and pollAnswer, and display methods then read them.
                        CoroutineScope(Dispatchers.Main).launch {
                            storePollResult(result)
                            editMode = false
                            if (currentPoll.vChoice >= 0) {
                                displayResult(currentPoll)
                            } else {
                                displayPoll(currentPoll)
                            }
                            activity?.invalidateOptionsMenu()
                        }
                    }
                }
            }
        )
    }

    /**
     * Shows the question, the choice buttons and Vote, and hides the charts, the reactions and the
     * share step. It re-checks the button at pollAnswer, so Back or Edit keeps the earlier pick.
     */
    fun displayPoll(pollResult: PollResultModel) {
        if (_binding == null) {
            return
        }

        /* Question */
        binding.tvQuestion.text = pollResult.question
        binding.tvQuestion.visibility = View.VISIBLE

        // The close icon, which leaves edit mode, shows only when editing an existing vote.
        if (editMode) {
            binding.ivClose.visibility = View.VISIBLE
        } else {
            binding.ivClose.visibility = View.GONE
        }
        binding.tvHeader.visibility = View.GONE

        /* Buttons */
        binding.btnVote.visibility = View.VISIBLE
        binding.btnBack.visibility = View.GONE
        binding.btnFinish.visibility = View.GONE

        // Reactions are offered only in the results view.
        binding.layoutReactionButton.visibility = View.GONE
        binding.layoutReactionDetails.visibility = View.GONE

        if (editMode) {
            binding.ivClose.visibility = View.VISIBLE
        } else {
            binding.ivClose.visibility = View.GONE
        }

        /* Rounded background and margin */
        binding.layoutPollContainer.setBackgroundResource(R.drawable.background_poll)
        // Gives the card a rounded background with 16dp margins and padding; displayResult sets
        // all of them back to zero.
        val params =
            binding.layoutPollContainer.layoutParams as ConstraintLayout.LayoutParams
        val mp = Utilities.dpToPx(16)
        params.setMargins(mp, mp, mp, mp)
        binding.layoutPollContainer.layoutParams = params
        binding.layoutPollContainer.setPadding(mp, mp, mp, mp)

        // Buttons beyond the number of choices are hidden and emptied, so a poll with 4 choices
        // uses buttons 0 to 3.
        for (i in pollRadioButtons.indices) {
            if (i < pollResult.choices.size) {
                pollRadioButtons[i].visibility = View.VISIBLE
                // choices is stored reversed, so index size-1-i gives server order: for stored [C,
                // B, A] button 0 shows A and pollAnswer 0 means the server's first choice.
                pollRadioButtons[i].text =
                    pollResult.choices[pollResult.choices.size - 1 - i]
                // Only checks the saved answer and never unchecks, so the group listener may set
                // pollAnswer to the same value again.
                if (i == pollAnswer) {
                    pollRadioButtons[i].isChecked = true
                }
            } else {
                pollRadioButtons[i].visibility = View.GONE
                pollRadioButtons[i].text = ""
            }
        }
        binding.radioGroupPoll.visibility = View.VISIBLE
        binding.radioGroupShare.visibility = View.GONE

        binding.horizontalBarChart.visibility = View.GONE
        binding.pieChart.visibility = View.GONE
    }

    /**
     * Second step after Vote: shows the share options with Back and Finish, and hides the choices.
     */
    private fun displayShare() {
        if (_binding == null) {
            return
        }

        /* Buttons */
        binding.btnVote.visibility = View.GONE
        binding.btnBack.visibility = View.VISIBLE
        binding.btnFinish.visibility = View.VISIBLE

        binding.tvHeader.text = Utilities.getLocalizedString(context, R.string.share_title)
        binding.tvHeader.visibility = View.VISIBLE

        binding.radioGroupShare.visibility = View.VISIBLE
        binding.radioGroupPoll.visibility = View.GONE

        // Kept INVISIBLE with zero height so that it takes no space; displayResult later gives it
        // half the scroll view height.
        binding.horizontalBarChart.visibility = View.INVISIBLE
        binding.horizontalBarChart.layoutParams.height = 0
    }

    /**
     * Drives the three-step flow: Vote needs a picked answer, Back returns to the choices, Finish
     * submits, and the close icon leaves edit mode without resubmitting.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnVote -> if (pollAnswer >= 0) {
                displayShare()
            }
            R.id.btnBack -> displayPoll(currentPoll)
            // Edit mode ends before the submit, so the results drawn after the reply show no close
            // icon.
            R.id.btnFinish -> {
                if (editMode) {
                    editMode = false
                    _binding?.ivClose?.visibility = View.GONE
                }
                finishClicked()
            }
            R.id.ivClose -> {
                editMode = false
                _binding?.ivClose?.visibility = View.GONE
                displayResult(currentPoll)
            }
        }
    }

    /**
     * Copies a poll JSON object into the shared currentPoll, keeping the same instance. Each
     * missing field falls back to a default, so a partial reply still leaves usable state.
     */
    fun storePollResult(pollResult: JSONObject) {
        currentPoll.pollId = try {
            pollResult.getInt("pollId")
        } catch (e: JSONException) {
            0
        }
        currentPoll.latest = try {
            pollResult.getBoolean("latest")
        } catch (e: JSONException) {
            false
        }

        currentPoll.question = try {
            pollResult.getString("question")
        } catch (e: JSONException) {
            ""
        }

        // add(0, ...) stores choices in reverse: server ["A","B","C"] becomes ["C","B","A"];
        // displayPoll and the charts undo this with size-1-i arithmetic.
        currentPoll.choices = ArrayList()
        try {
            val arr = pollResult.getJSONArray("choices")
            for (i in 0 until arr.length()) {
                // If the array breaks partway, the catch replaces the partly filled list with an
                // empty one.
                currentPoll.choices.add(0, arr.getString(i))
            }
        } catch (e: JSONException) {
            currentPoll.choices = ArrayList()
        }

        currentPoll.votes = ArrayList()
        try {
            val arr = pollResult.getJSONArray("votes")
            for (i in 0 until arr.length()) {
                currentPoll.votes.add(0, arr.getInt(i))
            }
        } catch (e: JSONException) {
            currentPoll.votes = ArrayList()
        }

        currentPoll.totalVotes = try {
            pollResult.getInt("totalVotes")
        } catch (e: JSONException) {
            0
        }

        // A present vChoice also becomes pollAnswer, so Edit preselects the recorded vote.
        try {
            currentPoll.vChoice = pollResult.getInt("vChoice")
            pollAnswer = currentPoll.vChoice
        } catch (e: JSONException) {
            currentPoll.vChoice = 0
        }

        currentPoll.vReact = try {
            pollResult.getInt("vReact")
        } catch (e: JSONException) {
            0
        }
        currentPoll.reactTypes = try {
            pollResult.getString("reactTypes")
        } catch (e: JSONException) {
            ""
        }
        currentPoll.reactTotal = try {
            pollResult.getInt("reactTotal")
        } catch (e: JSONException) {
            0
        }

        currentPoll.numChoices = try {
            pollResult.getInt("numChoices")
        } catch (e: JSONException) {
            0
        }

        var model: PollChoiceModel

        // Built from the flat choiceN/votesN pairs in server order; a missing pair is skipped, so
        // later entries move down one index.
        currentPoll.choiceArray = ArrayList()
        try {
            model = PollChoiceModel(
                pollResult.getString("choice0"),
                pollResult.getInt("votes0")
            )
            currentPoll.choiceArray.add(model)
        } catch (e: JSONException) {
        }

        try {
            model = PollChoiceModel(
                pollResult.getString("choice1"),
                pollResult.getInt("votes1")
            )
            currentPoll.choiceArray.add(model)
        } catch (e: JSONException) {
        }

        try {
            model = PollChoiceModel(
                pollResult.getString("choice2"),
                pollResult.getInt("votes2")
            )
            currentPoll.choiceArray.add(model)
        } catch (e: JSONException) {
        }

        try {
            model = PollChoiceModel(
                pollResult.getString("choice3"),
                pollResult.getInt("votes3")
            )
            currentPoll.choiceArray.add(model)
        } catch (e: JSONException) {
        }

        try {
            model = PollChoiceModel(
                pollResult.getString("choice4"),
                pollResult.getInt("votes4")
            )
            currentPoll.choiceArray.add(model)
        } catch (e: JSONException) {
        }

        try {
            model = PollChoiceModel(
                pollResult.getString("choice5"),
                pollResult.getInt("votes5")
            )
            currentPoll.choiceArray.add(model)
        } catch (e: JSONException) {
        }

        try {
            model = PollChoiceModel(
                pollResult.getString("choice6"),
                pollResult.getInt("votes6")
            )
            currentPoll.choiceArray.add(model)
        } catch (e: JSONException) {
        }

        try {
            model = PollChoiceModel(
                pollResult.getString("choice7"),
                pollResult.getInt("votes7")
            )
            currentPoll.choiceArray.add(model)
        } catch (e: JSONException) {
        }

        try {
            model = PollChoiceModel(
                pollResult.getString("choice8"),
                pollResult.getInt("votes8")
            )
            currentPoll.choiceArray.add(model)
        } catch (e: JSONException) {
        }

        try {
            model = PollChoiceModel(
                pollResult.getString("choice9"),
                pollResult.getInt("votes9")
            )
            currentPoll.choiceArray.add(model)
        } catch (e: JSONException) {
        }
    }

    /**
     * POSTs the picked choice and share option for the current poll; on success the reply replaces
     * currentPoll and the results view is shown.
     */
    private fun finishClicked() {
        val url = "polls/" + currentPoll.pollId
        val json = JSONObject()
        // pollAnswer uses server order because displayPoll undoes the stored reversal, so no
        // remapping is needed here.
        json.put("choice", pollAnswer)
        json.put("share", shareAnswer)
        VolleyRestClient.performRestCall(
            getContext(),
            VolleyRestClient.RequestMethod.POST,
            url,
            json,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    result: JSONObject,
                    array: JSONArray,
                    headers: JSONObject?
                ) {
                    // A failed status changes nothing, and the share step stays on screen so
                    // Finish can be pressed again.
                    if (status == 1) {
                        storePollResult(result)
                        // Results after a vote start unfiltered.
                        groupId = 0
                        if (_binding != null) {
                            Snackbar.make(
                                binding.root, Utilities.getLocalizedString(
                                    context,
                                    R.string.thank_you_desc
                                ),
                                Snackbar.LENGTH_SHORT
                            ).show()
                            // These are hidden explicitly; the share and header views are not all
                            // reset in displayResult's other paths.
                            binding.tvHeader.visibility = View.GONE
                            binding.radioGroupShare.visibility = View.GONE
                            binding.btnBack.visibility = View.GONE
                            binding.btnFinish.visibility = View.GONE

                            displayResult(currentPoll)

                            activity?.invalidateOptionsMenu()
                        }
                    }
                }
            }
        )
    }

    /**
     * Draws results for pollResult: reaction controls, then a pie chart for up to three choices
     * with no filter, else a horizontal bar chart. With a filter, bars are stacked per group. The
     * selection listeners write details into the pie center or tvHeader.
     */
    fun displayResult(pollResult: PollResultModel) {
        if (_binding == null) {
            return
        }

        /* Buttons */
        binding.btnVote.visibility = View.GONE
        binding.btnBack.visibility = View.GONE
        binding.btnFinish.visibility = View.GONE

        /* Question */
        binding.tvQuestion.text = pollResult.question
        binding.tvQuestion.visibility = View.VISIBLE

        // A long press opens the reaction picker, built with the reactions list and this fragment
        // as the listener.
        binding.layoutReactionButton.setOnLongClickListener {
            ReactionView().createReactionView(
                context, this, reactions, 0, pollResult.pollId
            )
            true
        }

        // A tap sends reaction 0 when none is recorded (vReact -1); otherwise it sends the
        // recorded reaction again and the reply decides the new state.
        binding.layoutReactionButton.setOnClickListener {
            if (currentPoll.vReact < 0) {
                didSelectReaction(
                    reactions[0], 0, currentPoll.pollId
                )
            } else {
                didSelectReaction(
                    reactions[currentPoll.vReact], 0, currentPoll.pollId
                )
            }
        }
        updateReactionViews()

        // Drops old highlights and data values before the charts are rebuilt, so a selection from
        // a previous poll or filter is not kept.
        binding.horizontalBarChart.highlightValue(null)
        binding.pieChart.highlightValue(null)

        if (binding.horizontalBarChart.data != null) {
            (binding.horizontalBarChart.data as BarData).clearValues()
        }
        if (binding.pieChart.data != null) {
            binding.pieChart.data.clearValues()
        }

        binding.layoutReactionButton.visibility = View.VISIBLE
        binding.layoutReactionDetails.visibility = View.VISIBLE

        /* Remove rounded background and margin */
        binding.layoutPollContainer.setBackgroundColor(
            ContextCompat.getColor(
                context, android.R.color.transparent
            )
        )
        // Resets the margins and padding that displayPoll sets to 16dp, so the results fill the
        // container edge to edge.
        var params =
            binding.layoutPollContainer.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, 0, 0, 0)
        binding.layoutPollContainer.layoutParams = params
        binding.layoutPollContainer.setPadding(0, 0, 0, 0)

        binding.radioGroupPoll.visibility = View.GONE
        binding.radioGroupShare.visibility = View.GONE

        // Keeps the close icon in step with edit mode, since results can be redrawn during an
        // edit.
        if (editMode) {
            binding.ivClose.visibility = View.VISIBLE
        } else {
            binding.ivClose.visibility = View.GONE
        }

        // Few choices without a filter are shown as a pie chart, everything else as a bar chart
        if (pollResult.choices.size <= 3 && groupId <= 0) {

            // The pie chart replaces the bar chart and the header: the vote total goes in the
            // pie's center text instead.
            binding.horizontalBarChart.visibility = View.GONE
            binding.tvHeader.visibility = View.GONE

            // Percent mode means the formatter set on the data below receives percent values.
            binding.pieChart.setUsePercentValues(true)
            binding.pieChart.description.isEnabled = false
            binding.pieChart.setExtraOffsets(5f, 10f, 5f, 5f)

            // The center text idles at "votes" plus the total on two lines; a tap on a slice
            // replaces it until nothing is selected.
            val totalText =
                Utilities.getLocalizedString(context, R.string.votes) + "\n" + currentPoll.totalVotes
            binding.pieChart.centerText = totalText
            binding.pieChart.setCenterTextSize(24f)
            binding.pieChart.setCenterTextColor(Color.WHITE)
            binding.pieChart.setCenterTextTypeface(Typeface.DEFAULT_BOLD)

            binding.pieChart.isDrawHoleEnabled = true
            binding.pieChart.setHoleColor(Color.TRANSPARENT)
            binding.pieChart.setTransparentCircleColor(Color.WHITE)
            binding.pieChart.setTransparentCircleAlpha(110)

            binding.pieChart.holeRadius = 58f
            binding.pieChart.transparentCircleRadius = 61f

            binding.pieChart.setDrawCenterText(true)

            binding.pieChart.rotationAngle = 0f
            binding.pieChart.isRotationEnabled = false
            binding.pieChart.isHighlightPerTapEnabled = true

            // Maps a tapped slice back to the stored lists and shows that choice's label and vote
            // count in the center at a smaller size.
            binding.pieChart.setOnChartValueSelectedListener(object :
                OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    if (h == null) {
                        return
                    }
                    val xIndexC = h.x.toInt()
                    // Slices are in server order while choices is reversed: with 3 choices, slice
                    // 0 gives xIndex 3-0-1 = 2, the server's first choice.
                    val xIndex = currentPoll.choices.size - xIndexC - 1
                    val clabelS = currentPoll.choices[xIndex]
                    val clabelV = currentPoll.votes[xIndex]

                    if (_binding != null) {
                        binding.pieChart.centerText = "$clabelS\n$clabelV"
                        binding.pieChart.setCenterTextSize(16f)
                    }
                }

                // Restores the total in the center when the selection is cleared.
                override fun onNothingSelected() {
                    if (_binding == null) {
                        return
                    }
                    binding.pieChart.centerText = Utilities.getLocalizedString(
                        context,
                        R.string.votes
                    ) + "\n" + currentPoll.totalVotes
                    binding.pieChart.setCenterTextSize(24f)
                }
            })

            // Gives the pie half the scroll view's current height, as is done for the bar chart.
            binding.pieChart.visibility = View.VISIBLE
            val layoutParams = binding.pieChart.layoutParams
            layoutParams.height = binding.svPolls.height / 2
            binding.pieChart.layoutParams = layoutParams
            binding.pieChart.animateY(750)

            // enable percent values -> same as above
            binding.pieChart.setUsePercentValues(true)
            val l = binding.pieChart.legend
            l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
            l.orientation = Legend.LegendOrientation.HORIZONTAL
            l.textSize = 16f

            l.setDrawInside(false)
            l.xEntrySpace = 8f
            l.yEntrySpace = 0f
            l.yOffset = 0f
            l.xOffset = 16f
            l.direction = Legend.LegendDirection.LEFT_TO_RIGHT

            l.textColor = Color.WHITE

            l.isWordWrapEnabled = true

            // Each value is the vote share in percent: 3 votes of 12 gives 3/12*100 = 25f. Choices
            // without a matching votes entry get 0.
            val entries = ArrayList<PieEntry>()
            for (i in pollResult.choices.indices) {
                val votePer =
                    if (i < pollResult.votes.size) {
                        pollResult.votes[i].toFloat() / pollResult.totalVotes * 100f
                    } else {
                        0f
                    }
                entries.add(PieEntry(votePer, pollResult.choices[i]))
            }
            // Reversing puts slices and legend entries back in server order, which the x
            // arithmetic in onValueSelected relies on.
            entries.reverse()
            val dataSet = PieDataSet(entries, "")
            dataSet.setDrawIcons(false)

            dataSet.sliceSpace = 0f

            dataSet.colors = setColors

            val data = PieData(dataSet)
            // BcPercentFormatter is given the chart and formats the slice values.
            data.setValueFormatter(BcPercentFormatter(binding.pieChart))
            data.setValueTextSize(13f)
            data.setValueTextColor(Color.WHITE)
            binding.pieChart.setData(data)

            binding.pieChart.setDrawEntryLabels(false)
            binding.pieChart.highlightValues(null)

            binding.pieChart.invalidate()
        } else {
            // Bar path: the header shows "votes" and the total, and the listener replaces it with
            // details of the tapped bar.
            binding.pieChart.visibility = View.GONE

            binding.tvHeader.text =
                Utilities.getLocalizedString(context, R.string.votes) + "\n" + pollResult.totalVotes
            binding.tvHeader.visibility = View.VISIBLE

            binding.horizontalBarChart.description.isEnabled = false

            // A tap on a bar shows its choice and count in tvHeader. With a filter, the tapped
            // stack segment decides which group's count, or which merged total, is shown.
            binding.horizontalBarChart.setOnChartValueSelectedListener(object :
                OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    if (h == null) {
                        return
                    }
                    // x is an index into the reversed choices list, the same index used for the
                    // bars and axis labels below.
                    val xVal = h.x.toInt()

                    // Takes the stacked path only when a filter is set and both the stack and the
                    // choice index are inside the group data; otherwise falls through to the plain
                    // branch.
                    if (groupId > 0 && h.stackIndex >= 0 &&
                        h.stackIndex < currentPoll.groups.size &&
                        xVal < currentPoll.groups[h.stackIndex].votes.size
                    ) {
                        var votes: String
                        var filter: String
                        // Status filter: stack index 2 is shown as the summed relationship groups
                        // and any higher index as the summed separated groups, recounted from
                        // currentPoll.groups for this choice.
                        if (groupId == 2 && h.stackIndex >= 2) {
                            if (h.stackIndex == 2) {
                                var count = 0
                                filter = Utilities.getLocalizedString(context, R.string.P141)
                                for (pollGroupModel in currentPoll.groups) {
                                    if (relationshipGroup.contains(pollGroupModel.groupName)) {
                                        count += pollGroupModel.votes[xVal]
                                    }
                                }
                                votes = String.format(
                                    Utilities.getLocalizedString(context, R.string.votes_mask),
                                    count.toString()
                                )
                                votes = "$filter: $votes"
                            } else { // Divorced, widowed
                                var count = 0
                                filter = Utilities.getLocalizedString(
                                    context,
                                    R.string.poll_filter_status_div_wid
                                )
                                for (pollGroupModel in currentPoll.groups) {
                                    if (separatedGroup.contains(pollGroupModel.groupName)) {
                                        count += pollGroupModel.votes[xVal]
                                    }
                                }
                                votes = String.format(
                                    Utilities.getLocalizedString(
                                        context,
                                        R.string.votes_mask
                                    ), count.toString()
                                )
                                votes = "$filter: $votes"
                            }
                        } else {
                            // Stacks were built by inserting each group at the front, so stack
                            // index s maps to groups[size-s-1]: with 3 groups, stack 0 is
                            // groups[2].
                            filter =
                                currentPoll.groups[currentPoll.groups.size - h.stackIndex - 1].groupName
                            // Turns the raw group name into a label: status names become a
                            // P-prefixed string resource ("0" has its own), tag names are looked
                            // up as resources, and other filters show the name unchanged.
                            filter =
                                if (groupId == 2) {
                                    if (filter == "0") {
                                        Utilities.getLocalizedString(
                                            context,
                                            R.string.poll_filter_status_0
                                        )
                                    } else {
                                        Utilities.getLocalizedString(
                                            context, getContext().resources.getIdentifier(
                                                "P" + filter, "string", getContext().packageName
                                            )
                                        )
                                    }
                                } else if (groupId == 1) { // Tag
                                    // Tag names containing "notag" are resource names as they are;
                                    // names containing "4" all map to one fixed string; other
                                    // names have their first letter capitalized before the lookup.
                                    if (filter.contains("notag")) {
                                        Utilities.getLocalizedString(
                                            context,
                                            getContext().resources.getIdentifier(
                                                filter,
                                                "string",
                                                getContext().packageName
                                            )
                                        )
                                    } else if (filter.contains("4")) {
                                        Utilities.getLocalizedString(context, R.string.Chub4Chub)
                                    } else {
                                        Utilities.getLocalizedString(
                                            context, getContext().resources.getIdentifier(
                                                filter.replaceFirstChar { c -> c.titlecase(Locale.ENGLISH) },
                                                "string",
                                                getContext().packageName
                                            )
                                        )
                                    }
                                } else {
                                    filter
                                }
                            votes = String.format(
                                Utilities.getLocalizedString(context, R.string.votes_mask),
                                currentPoll.groups[currentPoll.groups.size - h.stackIndex - 1].votes[xVal].toString()
                            )
                            votes = "$filter: $votes"
                        }
                        // Header shows the choice on one line and "group: count" on the next.
                        val chart =
                            currentPoll.choices[xVal].toString() + "\n" + votes

                        binding.tvHeader.text = chart
                        binding.tvHeader.visibility = View.VISIBLE
                    } else {
                        // Without a filter, check range
                        if (groupId != 0 || xVal >= currentPoll.choices.size || xVal >= currentPoll.votes.size) {
                            return
                        }
                        // Unfiltered: shows the tapped choice's label and its vote count through
                        // the votes_mask format.
                        val clabelS = currentPoll.choices[xVal]
                        val clabelV = currentPoll.votes[xVal]

                        if (_binding != null) {
                            val chart = clabelS + "\n" + String.format(
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.votes_mask
                                ), clabelV.toString()
                            )
                            binding.tvHeader.text = chart
                            binding.tvHeader.visibility = View.VISIBLE
                        }
                    }
                }

                // Clearing the selection restores the total but leaves tvHeader visible.
                override fun onNothingSelected() {
                    if (_binding == null) {
                        return
                    }
                    binding.tvHeader.text = Utilities.getLocalizedString(
                        context,
                        R.string.votes
                    ) + "\n" + currentPoll.totalVotes
                }
            })

            // Legend is shown only with a filter, where it names the stack groups through
            // stackLabels; a single unfiltered data set has no useful entries.
            val l: Legend = binding.horizontalBarChart.legend
            l.textColor = ContextCompat.getColor(context, R.color.white)
            l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
            l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            l.orientation = Legend.LegendOrientation.HORIZONTAL
            l.textSize = 16f
            l.setDrawInside(false)
            l.formSize = 16f
            l.xEntrySpace = 8f
            l.yEntrySpace = 8f
            l.yOffset = 8f
            l.xOffset = 8f
            l.isWordWrapEnabled = true
            // The legend is enabled only when a filter is active.
            l.isEnabled = groupId != 0

            // Axis labels come from the reversed choices list, so bar x index i is labeled with
            // choices[i], matching the BarEntry x values.
            binding.horizontalBarChart.xAxis.valueFormatter =
                IndexAxisValueFormatter(pollResult.choices)

            binding.horizontalBarChart.xAxis.textColor =
                ContextCompat.getColor(context, R.color.white)
            binding.horizontalBarChart.xAxis.textSize = 14f

            binding.horizontalBarChart.xAxis.setDrawGridLines(false)

            binding.horizontalBarChart.xAxis.setDrawLabels(true)

            binding.horizontalBarChart.xAxis.isEnabled = true
            binding.horizontalBarChart.xAxis.isGranularityEnabled = true
            binding.horizontalBarChart.xAxis.granularity = 1.0f
            binding.horizontalBarChart.xAxis.setDrawAxisLine(true)
            binding.horizontalBarChart.xAxis.labelCount = pollResult.choices.size
            binding.horizontalBarChart.xAxis.position = XAxis.XAxisPosition.TOP

            // The offset below is the layout width converted to dp (pixels/density) minus
            // 13*density: 1080 px at density 3 gives 360 - 39 = 321, so xOffset is -321.
            val metrics = resources.displayMetrics
            binding.horizontalBarChart.invalidate()
            val maxWidth =
                (binding.layoutPolls.width / metrics.density) - (13f * metrics.density)
            binding.horizontalBarChart.xAxis.xOffset = -maxWidth

            binding.horizontalBarChart.axisRight.isEnabled = false

            // Only the left value axis is drawn, in white, starting at zero so that bars grow from
            // zero.
            val leftAxis: YAxis = binding.horizontalBarChart.axisLeft
            leftAxis.isEnabled = true
            leftAxis.textColor = ContextCompat.getColor(context, R.color.white)
            leftAxis.gridColor = ContextCompat.getColor(context, R.color.white)
            leftAxis.axisLineColor = ContextCompat.getColor(context, R.color.white)

            leftAxis.setDrawAxisLine(false)
            leftAxis.axisMinimum = 0f

            val dataSets = ArrayList<IBarDataSet>()
            val values = ArrayList<BarEntry>()
            // Unfiltered: one plain bar per choice with raw vote counts, colored from the palette.
            if (groupId == 0) {
                for (i in pollResult.choices.indices) {
                    val votePer =
                        if (i < pollResult.votes.size) {
                            pollResult.votes[i].toFloat()
                        } else {
                            0f
                        }
                    // x is the index into the reversed choices list, and the listener reads
                    // choices[x] and votes[x] with the same index.
                    values.add(BarEntry(i.toFloat(), votePer))
                }

                val d = BarDataSet(values, "")
                d.setDrawIcons(false)
                d.setDrawValues(false)
                d.colors = setColors
                dataSets.add(d)
            } else {
                // Filtered: one stacked bar per choice, with one segment per group, or for status
                // per unmerged group plus two merged totals. Labels are rebuilt for every choice
                // and the last set becomes the stack labels.
                var labels = ArrayList<String>()

                if (pollResult.groups.size > 0) {
                    // The number of bars comes from the first group's numChoices, and each group's
                    // votes[j] is read with that index; with no groups no bars are added.
                    for (j in 0 until pollResult.groups[0].numChoices) {
                        labels = ArrayList()
                        val yVals = ArrayList<Float>()
                        // Two combined stacks, filled in after the loop
                        if (groupId == 2) {
                            // Status filter reserves two slots for the merged totals; after the
                            // loop's front inserts they end up last and are filled in below.
                            yVals.add(0, 0f)
                            labels.add(0, Utilities.getLocalizedString(context, R.string.poll_filter_status_div_wid))

                            yVals.add(0, 0f)
                            labels.add(0, Utilities.getLocalizedString(context, R.string.P141))
                        }

                        // Relationship and separated group votes are summed instead of stacked,
                        // and isSeparated marks a group from either list so it gets no label of
                        // its own.
                        var relationshipCount = 0
                        var separatedCount = 0
                        for (i in 0 until pollResult.groups.size) {
                            val pollGroupModel = pollResult.groups[i]
                            var isSeparated: Boolean

                            // Unmerged groups are inserted at the front, so the stack order is the
                            // reverse of the groups list.
                            if (relationshipGroup.contains(pollResult.groups[i].groupName)) {
                                relationshipCount += pollGroupModel.votes[j]
                                isSeparated = true
                            } else if (separatedGroup.contains(pollResult.groups[i].groupName)) {
                                separatedCount += pollGroupModel.votes[j]
                                isSeparated = true
                            } else {
                                yVals.add(0, pollGroupModel.votes[j].toFloat())
                                isSeparated = false
                            }

                            // Tag labels use the same resource mapping as the tap listener,
                            // inserted at the front in step with the yVals entries.
                            if (groupId == 1) { // Tags
                                val filter = pollResult.groups[i].groupName
                                if (filter.contains("notag")) {
                                    labels.add(
                                        0, Utilities.getLocalizedString(
                                            context,
                                            getContext().resources.getIdentifier(
                                                filter,
                                                "string",
                                                getContext().packageName
                                            )
                                        )
                                    )
                                } else if (filter.contains("4")) {
                                    labels.add(
                                        0,
                                        Utilities.getLocalizedString(context, R.string.Chub4Chub)
                                    )
                                } else {
                                    labels.add(
                                        0,
                                        Utilities.getLocalizedString(
                                            context, getContext().resources.getIdentifier(
                                                filter.replaceFirstChar { c -> c.titlecase(Locale.ENGLISH) },
                                                "string",
                                                getContext().packageName
                                            )
                                        )
                                    )
                                }
                            } else if (groupId == 2) {
                                // Merged groups are skipped here; their label is one of the two
                                // reserved at the start.
                                if (!isSeparated) {
                                    labels.add(
                                        0,
                                        if (pollResult.groups[i].groupName == "0")
                                            Utilities.getLocalizedString(
                                                context,
                                                R.string.poll_filter_status_0
                                            ) else {
                                            Utilities.getLocalizedString(
                                                context, getContext().resources.getIdentifier(
                                                    "P" + pollResult.groups[i].groupName,
                                                    "string", getContext().packageName
                                                )
                                            )
                                        }
                                    )
                                }
                            } else {
                                labels.add(0, pollResult.groups[i].groupName)
                            }

                        }

                        // Example: groups [A, 141, 142] give yVals [vA, 0, 0]; the last two become
                        // the relationship and separated totals, and the labels read [A, P141,
                        // divorced/widowed].
                        if (groupId == 2) {
                            yVals[yVals.size - 2] = relationshipCount.toFloat()
                            yVals[yVals.size - 1] = separatedCount.toFloat()
                        }

                        // A BarEntry with a float array makes one stacked bar whose segments
                        // follow the yVals order.
                        values.add(BarEntry(j.toFloat(), yVals.toFloatArray()))
                    }
                }

                // One stacked data set carries all choices; colors are picked per stack segment,
                // not per bar.
                val d = BarDataSet(values, "")

                val pickedColors = ArrayList<Int>()

                // One palette color per stacked group in order: with the status filter merged
                // groups take none, and the two extra colors below go to the merged totals at the
                // end of each stack.
                for (i in pollResult.groups.indices) {
                    if (groupId != 2 ||
                        (
                                !relationshipGroup.contains(pollResult.groups[i].groupName) &&
                                        !separatedGroup.contains(pollResult.groups[i].groupName)
                                )
                    ) {
                        pickedColors.add(setColors[pickedColors.size])
                    }
                }

                if (groupId == 2) {
                    pickedColors.add(setColors[pickedColors.size])
                    pickedColors.add(setColors[pickedColors.size])
                }

                d.colors = pickedColors
                // Uses the labels from the last choice processed; they are the same for every
                // choice, since only yVals depend on j.
                d.stackLabels = labels.toTypedArray()
                d.setDrawIcons(false)
                d.setDrawValues(false)
                dataSets.add(d)
            }

            binding.horizontalBarChart.visibility = View.VISIBLE
            val layoutParams = binding.horizontalBarChart.layoutParams
            // Chart height is half the scroll view's current height, read at the time this runs.
            layoutParams.height = binding.svPolls.height / 2
            binding.horizontalBarChart.layoutParams = layoutParams

            val data = BarData(dataSets)

            binding.horizontalBarChart.setPinchZoom(false)
            binding.horizontalBarChart.isDragEnabled = false
            binding.horizontalBarChart.setDrawValueAboveBar(true)
            binding.horizontalBarChart.setScaleEnabled(false)
            // Zoom, drag and scaling are off, so the bars stay fixed and only tap selection
            // reacts.
            binding.horizontalBarChart.data = data
            binding.horizontalBarChart.animateY(750)
        }
    }

    /**
     * Redraws the reaction button and the summary row from currentPoll.
     */
    fun updateReactionViews() {
        updateReactionButton(currentPoll.vReact)
        updateReactionDetail()
    }

    /**
     * -1 means no reaction: a white-tinted template icon with the first reaction's title;
     * otherwise the id indexes reactions directly and the tint is removed.
     */
    fun updateReactionButton(reactionId: Int) {
        if (_binding == null) {
            return
        }
        if (reactionId == -1) {
            binding.ivReaction.setImageResource(R.drawable.like_template)
            binding.tvReaction.text = reactions[0].title
            binding.ivReaction.setColorFilter(ContextCompat.getColor(context, R.color.white))
        } else {
            binding.ivReaction.setImageResource(reactions[reactionId].resId)
            binding.tvReaction.text = reactions[reactionId].title
            binding.ivReaction.setColorFilter(0)
        }
    }

    /**
     * Rebuilds the summary row: a count text, then one overlapping icon per entry in the
     * pipe-separated reactTypes. The row can't be clicked when there are no reactions.
     */
    private fun updateReactionDetail() {
        // reactTypes holds reaction ids joined by "|", for example "0|2" for like and love.
        val arr = currentPoll.reactTypes.split("|").toTypedArray()
        binding.layoutReactionDetails.removeAllViews()
        // All child views are removed first, so a rebuild never piles up icons.
        if (arr.isEmpty() || currentPoll.reactTotal == 0) {
            binding.layoutReactionDetails.isClickable = false
            return
        } else {
            binding.layoutReactionDetails.isClickable = true
        }

        val tv = TextView(context)
        tv.id = ViewIdGenerator.generateViewId()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextColor(context.getColor(R.color.white))
        } else {
            tv.setTextColor(context.resources.getColor(R.color.white))
        }
        // With a reaction from the user: total 1 shows "you", total 2 "you and one other", and
        // total 5 the mask filled with 4. Without one, only the total is shown.
        val text =
            if (currentPoll.vReact >= 0) {
                if (currentPoll.reactTotal > 1) {
                    if (currentPoll.reactTotal == 2) {
                        Utilities.getLocalizedString(context, R.string.react_you_and_one_other)
                    } else {
                        String.format(
                            Utilities.getLocalizedString(
                                context,
                                R.string.react_you_and_others_mask
                            ),
                            (currentPoll.reactTotal - 1).toString()
                        )
                    }
                } else {
                    Utilities.getLocalizedString(context, R.string.react_you)
                }
            } else {
                currentPoll.reactTotal.toString()
            }
        tv.text = text
        var params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_START)
        params.setMargins(0, 0, Utilities.dpToPx(6), 0)
        binding.layoutReactionDetails.addView(tv, params)

        // Icon j sits 18dp*j after the text while each is 22dp wide, so they overlap. Adding in
        // reverse puts icon 0 last, which draws it on top.
        for (j in arr.indices.reversed()) {
            var type: Int
            try {
                // A non-numeric entry falls back to reaction 0.
                type = arr[j].toInt()
            } catch (e: NumberFormatException) {
                type = 0
            }
            val rel = RelativeLayout(context)
            rel.id = ViewIdGenerator.generateViewId()

            val circle = View(context)
            circle.setBackgroundResource(R.drawable.reaction_border_white)
            params = RelativeLayout.LayoutParams(
                Utilities.dpToPx(22),
                Utilities.dpToPx(22)
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            rel.addView(circle, params)

            val icon = ImageView(context)
            icon.setImageResource(reactions[type].resId)
            params = RelativeLayout.LayoutParams(
                Utilities.dpToPx(18),
                Utilities.dpToPx(18)
            )
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            params.setMargins(Utilities.dpToPx(2), Utilities.dpToPx(2), 0, Utilities.dpToPx(2))
            rel.addView(icon, params)

            params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Utilities.dpToPx(22)
            )
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.addRule(RelativeLayout.END_OF, tv.id)
            // Each icon's start margin grows by 18dp per index, so icon 2 starts 36dp after the
            // count text.
            params.setMargins(Utilities.dpToPx(18) * j, 0, 0, 0)
            binding.layoutReactionDetails.addView(rel, params)
        }
    }

    /**
     * Reaction picker callback: the layout the picker is shown in.
     */
    override fun getParentLayout(): RelativeLayout {
        return binding.layoutPolls
    }

    /**
     * Reaction picker callback: the same button layout is returned for every index.
     */
    override fun getButtonLayout(index: Int): RelativeLayout {
        return binding.layoutButtons
    }

    /**
     * Shows the chosen reaction on the button at once, then POSTs it; the reply updates
     * currentPoll's reaction fields and both views are redrawn, also on failure, which restores
     * the stored state.
     */
    override fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id: Int) {
        if (reactionModel == null) {
            return
        }
        // Changes only the button; the summary row waits for the server reply.
        updateReactionButton(reactionModel.id)

        val json = JSONObject()
        json.put("reactType", reactionModel.id)
        json.put("itemType", 5)
        json.put("itemId", id)
        // Called right before the request is sent.
        VolleyCache.enableSkip(-1)
        Utilities.playReactionVibrate(context)
        VolleyRestClient.performRestCall(
            getContext(),
            VolleyRestClient.RequestMethod.POST,
            "reactions",
            json,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    result: JSONObject,
                    array: JSONArray,
                    headers: JSONObject?
                ) {
                    super.onResponse(status, result, array, headers)
                    // Skips the redraw once the view is gone.
                    if (_binding == null) {
                        return
                    }
                    // Each field is kept if the reply lacks it, so a partial reply changes only
                    // what it contains.
                    if (status == 1) {
                        try {
                            currentPoll.vReact = result.getInt("vReact")
                        } catch (e: JSONException) {
                        }
                        try {
                            currentPoll.reactTypes = result.getString("reactTypes")
                        } catch (e: JSONException) {
                        }
                        try {
                            currentPoll.reactTotal = result.getInt("reactTotal")
                        } catch (e: JSONException) {
                        }
                    }
                    // Runs for every status, so a failed post puts the button back to the stored
                    // vReact.
                    updateReactionViews()
                }
            })
    }

    /**
     * Shows the dialog listing reactions for an item id and type, hosted by the child fragment
     * manager.
     */
    fun displayReactionsDialog(itemId: String, itemType: String) {
        val reactionsDialogFragment =
            ReactionsDialogFragment.newInstance(itemId, itemType)
        reactionsDialogFragment.show(childFragmentManager, "ReactionsDialogFragment")
    }

    /**
     * Delegates to the host activity only when it is MainActivity; otherwise nothing is shown.
     */
    fun showUpgradeDialog() {
        if (activity is MainActivity) {
            (activity as MainActivity?)!!.showUpgradeDialog()
        }
    }

    /**
     * Title of the filter dialog, from the filter_by string.
     */
    override fun getTitle(): String {
        return Utilities.getLocalizedString(context, R.string.filter_by)
    }

    override fun getList(): java.util.ArrayList<FilterItem> {
        return filterList
    }

    /**
     * Reports the current filter so that the dialog can mark it.
     */
    override fun getSelectedOpt(): Int {
        return groupId
    }

    /**
     * Selecting the active filter again does nothing; a new one is stored in groupId before
     * onFilterChange reads it.
     */
    override fun setSelectedOpt(selected: Int) {
        if (groupId == selected) {
            return
        }
        groupId = selected
        onFilterChange()
    }

    /**
     * Filter 0 redraws the unfiltered results from memory; any other filter fetches per-group
     * counts for the current poll, then stores and redraws.
     */
    private fun onFilterChange() {
        if (groupId == 0) {
            displayResult(currentPoll)
        } else {
            // Path is polls/<pollId>/details/<groupId>, so the reply is for the current poll and
            // the chosen filter.
            val url = "polls/" + currentPoll.pollId + "/details/" + groupId
            VolleyRestClient.performRestCall(
                getContext(),
                VolleyRestClient.RequestMethod.GET,
                url,
                null,
                false,
                true,
                object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        result: JSONObject,
                        array: JSONArray,
                        headers: JSONObject?
                    ) {
                        super.onResponse(status, result, array, headers)
                        if (_binding == null) {
                            return
                        }
                        if (status == 1) {
                            var jsonObj: JSONObject
                            var jsonArr: JSONArray
                            // Groups are replaced on every reply; a missing groups array leaves
                            // them empty and only unmerged stacks get drawn.
                            currentPoll.groups = ArrayList()
                            jsonArr = try {
                                result.getJSONArray("groups")
                            } catch (e: JSONException) {
                                JSONArray()
                            }
                            for (i in 0 until jsonArr.length()) {
                                jsonObj = try {
                                    jsonArr.getJSONObject(i)
                                } catch (e: JSONException) {
                                    JSONObject()
                                }
                                val mPG = PollGroupModel()
                                mPG.groupName = try {
                                    jsonObj.getString("groupName")
                                } catch (e: JSONException) {
                                    ""
                                }

                                try {
                                    val jsonArr2 = jsonObj.getJSONArray("votes")

                                    for (j in 0 until jsonArr2.length()) {
                                        // Each group's votes are reversed like
                                        // currentPoll.choices, so votes[j] lines up with
                                        // choices[j] in the chart.
                                        mPG.votes.add(0, jsonArr2.getInt(j))
                                    }
                                } catch (e: JSONException) {
                                    mPG.votes = ArrayList()
                                }

                                mPG.totalVotes = try {
                                    jsonObj.getInt("totalVotes")
                                } catch (e: JSONException) {
                                    0
                                }

                                mPG.numChoices = try {
                                    jsonObj.getInt("numChoices")
                                } catch (e: JSONException) {
                                    0
                                }

                                mPG.votes0 = try {
                                    jsonObj.getInt("votes0")
                                } catch (e: JSONException) {
                                    0
                                }
                                mPG.votes1 = try {
                                    jsonObj.getInt("votes1")
                                } catch (e: JSONException) {
                                    0
                                }
                                mPG.votes2 = try {
                                    jsonObj.getInt("votes2")
                                } catch (e: JSONException) {
                                    0
                                }
                                mPG.votes3 = try {
                                    jsonObj.getInt("votes3")
                                } catch (e: JSONException) {
                                    0
                                }
                                mPG.votes4 = try {
                                    jsonObj.getInt("votes4")
                                } catch (e: JSONException) {
                                    0
                                }
                                mPG.votes5 = try {
                                    jsonObj.getInt("votes5")
                                } catch (e: JSONException) {
                                    0
                                }
                                mPG.votes6 = try {
                                    jsonObj.getInt("votes6")
                                } catch (e: JSONException) {
                                    0
                                }
                                mPG.votes7 = try {
                                    jsonObj.getInt("votes7")
                                } catch (e: JSONException) {
                                    0
                                }
                                mPG.votes8 = try {
                                    jsonObj.getInt("votes8")
                                } catch (e: JSONException) {
                                    0
                                }
                                mPG.votes9 = try {
                                    jsonObj.getInt("votes9")
                                } catch (e: JSONException) {
                                    0
                                }

                                // Inserting at the front reverses the groups list, and the chart
                                // undoes this with the size-s-1 mapping.
                                currentPoll.groups.add(0, mPG)
                            }

                            // The details reply also contains the poll fields and is stored like
                            // any poll, before displayResult reads the new groups.
                            storePollResult(result)
                            displayResult(currentPoll)

                            activity?.invalidateOptionsMenu()
                        }
                    }
                }
            )
        }
    }

    companion object {
        private val LOG_TAG = "PollsFragment"
    }
}
