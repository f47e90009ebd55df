/*
 * Shows one app, passed in as a Row, with its list of appraisals. onCreateView inflates the
 * layout, reads the Row and calls initView. initView attaches this view to the presenter, fills
 * the header and starts the request. Results come back through the AppraiseContract.View
 * callbacks, where getClientList switches between the list and the empty panel, and error shows a
 * network message in that same panel. The Row is also passed on unchanged to the grading screen.
 */
package com.melvira.www.function.appraise.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melvira.www.R
import com.melvira.www.base.AppBaseContext
import com.melvira.www.base.BaseFragment
import com.melvira.www.function.appraise.AppraiseContract
import com.melvira.www.function.appraise.AppraiseListBean
import com.melvira.www.function.appraise.AppraisePresenter
import com.melvira.www.function.appraise.Row
import com.melvira.www.function.appraise.fragment.adapter.AppraiseInfoAdapter
import com.melvira.www.main.home.model.FunctionsBean
import com.melvira.www.public_.Variable
import com.melvira.www.util.ActivityIntel

class AppraiseFragment : BaseFragment(), AppraiseContract.View {

    private var presenter = AppraisePresenter()
    /**
     * Assigned only in getClientList when rows exist, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: AppraiseInfoAdapter
    private var info: Row? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_client_appraise, container, false)
        setFragmentView(view)
        // Throws if the fragment has no arguments or "info" is missing, because the cast is not a
        // safe cast.
        info = requireArguments().getSerializable("info") as Row
        requireActivity().setTitle("评价列表")
        // Must run after setFragmentView, since every lookup in initView goes through
        // getFragmentView.
        initView()
        return getFragmentView()
    }


    private fun initView() {
        // Attached before the request below so the callbacks have a view to update.
        presenter.setView(this)
        info?.let {
            // Forwards the same Row under the same "info" key, so the next screen can read it the
            // same way this one does.
            getFragmentView().findViewById<Button>(R.id.btnP).setOnClickListener { _ ->
                val bundle = Bundle()
                bundle.putSerializable("info", info)
                findNavController().navigate(R.id.appraiseFragment_to_GradeFragment, bundle)
            }
            if (it.app_introduction_url == null) {
                getFragmentView().findViewById<TextView>(R.id.tvDetails).visibility = View.GONE
            }
            // Starts the appraisal request for this Row's id, and the result is delivered later to
            // getClientList or error.
            presenter.setClientAppraiseRequest(1, it.id)
            val options = RequestOptions()
            // Builds the URL from the Variable.HTTP_IMAGE prefix plus app_img and loads it with
            // the application context, so the load is tied to the app's lifecycle, not this
            // fragment's.
            Glide.with(AppBaseContext.instance.application)
                .load(Variable.HTTP_IMAGE + it.app_img)
                .apply(options)
                .into(getFragmentView().findViewById<ImageView>(R.id.img))
            getFragmentView().findViewById<TextView>(R.id.tvTitle).text = it.app_name
            getFragmentView().findViewById<TextView>(R.id.tvContent).text = it.app_introduction

            // Opens a web view on the introduction URL with Variable.getParameter() appended,
            // using app_name as the title.
            getFragmentView().findViewById<TextView>(R.id.tvDetails).setOnClickListener { _ ->
                if (it.app_introduction_url == null)
                    getFragmentView().findViewById<TextView>(R.id.tvDetails).visibility = View.GONE
                else
                    ActivityIntel.gotoWebView(
                        requireContext(),
                        it.app_introduction_url + Variable.getParameter(),
                        it.app_name
                    )
            }

            // A score of 0.0 leaves the layout's default text and background, and a score such as
            // 4.5 shows "4.5" on the score background.
            if (it.avg_score != 0.0) {
                getFragmentView().findViewById<TextView>(R.id.tvScore).text =
                    it.avg_score.toString()
                getFragmentView().findViewById<TextView>(R.id.tvScore)
                    .setBackgroundResource(R.mipmap.ic_score_)
            }
        }
    }

    override fun getData(list: AppraiseListBean) {
    }

    override fun getClientList(list: AppraiseInfoBean) {
        // With 3 rows, for example, the title becomes "评价列表(3)".
        if (list.rows.isNotEmpty()) {
            getFragmentView().findViewById<RecyclerView>(R.id.rvRaise).visibility = View.VISIBLE
            getFragmentView().findViewById<ConstraintLayout>(R.id.empty).visibility = View.GONE
            requireActivity().setTitle("评价列表(${list.rows.size})")
            // Each call builds a fresh adapter that replaces any earlier one.
            mAdapter = AppraiseInfoAdapter(list.rows)
            getFragmentView().findViewById<RecyclerView>(R.id.rvRaise).adapter = mAdapter
            getFragmentView().findViewById<RecyclerView>(R.id.rvRaise).layoutManager =
                LinearLayoutManager(requireContext())
        } else {
            // With no rows the title keeps the plain text set in onCreateView.
            getFragmentView().findViewById<ConstraintLayout>(R.id.empty).visibility = View.VISIBLE
            getFragmentView().findViewById<RecyclerView>(R.id.rvRaise).visibility = View.GONE
        }
    }

    /**
     * Reuses the empty panel but swaps its icon and message text for the network ones.
     */
    override fun error() {
        getFragmentView().findViewById<ConstraintLayout>(R.id.empty).visibility = View.VISIBLE
        getFragmentView().findViewById<RecyclerView>(R.id.rvRaise).visibility = View.GONE
        getFragmentView().findViewById<ImageView>(R.id.imageView3)
            .setImageResource(R.mipmap.ic_network_bad)
        getFragmentView().findViewById<TextView>(R.id.message).text = "当前网络不稳定"
    }

    override fun setFunctionsList(bean: ArrayList<FunctionsBean>, isSuccess: Boolean) {
    }
}
