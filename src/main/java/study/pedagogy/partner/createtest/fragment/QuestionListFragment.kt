/*
 * Shows a RecyclerView of questions passed in through the fragment arguments, with selection state
 * shared with the hosting QuestionListActivity. getInstance writes the list into a Bundle, and
 * listQuestions reads it back lazily. The adapter is built lazily and attached on the first
 * onResume, and item clicks call back into the activity's onQuestionSelected. The fragment must be
 * hosted by a QuestionListActivity, because getAdapter casts activity to that type.
 */
package study.pedagogy.partner.createtest.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_question_list.*
import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.api.model.Question
import study.pedagogy.partner.createtest.QuestionListActivity
import study.pedagogy.partner.createtest.adapter.QuestionListAdapter
import study.pedagogy.partner.util.nullSafe

class QuestionListFragment : BaseFragment() {
    private val listQuestions by lazy { arguments?.getParcelableArrayList<Question>("questionList").nullSafe() }
    private val questionListAdapter by lazy { getAdapter() }

    companion object {
        /**
         * Stores the list under "questionList", the same key listQuestions reads, so the list
         * comes back from the arguments if the framework recreates the fragment.
         */
        fun getInstance(questions: ArrayList<Question>): QuestionListFragment {
            val fragment = QuestionListFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("questionList", questions)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_list, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {

    }

    override fun onResume() {
        super.onResume()

        bindList()
    }

    /**
     * The adapter gets the activity's selectedQuestions and listPreviouslySelectedQuesId as they
     * are, and each cast throws if the host is any other activity.
     */
    private fun getAdapter(): QuestionListAdapter {
        return QuestionListAdapter(
            listQuestions,
            (activity as QuestionListActivity).selectedQuestions,
            (activity as QuestionListActivity).listPreviouslySelectedQuesId,
            onItemClick = {
                (activity as QuestionListActivity).onQuestionSelected()
            }
        )
    }

    // The adapter is attached only once; later resumes keep the existing one.
    private fun bindList() {
        if(rvQuestionList.adapter == null) {
            rvQuestionList.adapter = questionListAdapter
        }
    }
}
