/*
 * Draws a bar chart of the time spent on each question for one analysis page, taking the question
 * list from the hosting AnalysisActivity by page position. On every resume the fragment reads its
 * arguments, fetches the list, sets up the axes and the "My avg" limit line, and then builds or
 * refreshes a single bar data set. Each bar's height is the question's time divided by 60, and its
 * colour follows the answer status. The zoom buttons are wired after the chart is configured. The
 * selection and gesture callbacks only write log lines, and the answer-result callback has an
 * empty body.
 */
package study.pedagogy.partner.coursedetails.tests.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import kotlinx.android.synthetic.main.fragment_analysis_chart.*

import study.pedagogy.partner.BaseFragment
import study.pedagogy.partner.R
import study.pedagogy.partner.coursedetails.tests.AnalysisActivity
import study.pedagogy.partner.coursedetails.tests.listeners.resultFromQuestionAnswerFragmentListener
import study.pedagogy.partner.response.Question
import study.pedagogy.partner.response.UsersEachAnswer
import study.pedagogy.partner.util.nullSafe
import study.pedagogy.partner.util.Utils

/**
 * Acts as the chart's value-selection listener, which initBarChart registers. It also implements
 * the gesture and answer-result listener interfaces, whose methods here only log or do nothing.
 */
class BarChartFragment : BaseFragment(), OnChartValueSelectedListener, OnChartGestureListener,
    resultFromQuestionAnswerFragmentListener {


    private var position: Int = 0
    /**
     * Assigned only when the host is an AnalysisActivity. initBarChart reads it straight after, so
     * any other host leaves it unassigned on the first resume.
     */
    private lateinit var questionInfoList: ArrayList<Question>
    private var testId = ""
    private var isCustomTest = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_analysis_chart, container, false)
    }


    companion object {
        /**
         * These argument keys must match the ones initComponent reads. The custom-test flag is
         * stored under "extra_case_practice", not under its own name.
         */
        fun newInstance(position: Int, testId: String, isCustomTest: Boolean): BarChartFragment {
            val fragment = BarChartFragment()
            fragment.arguments = Bundle().apply {
                putInt("position", position)
                putString("testId", testId)
                putBoolean("extra_case_practice", isCustomTest)
            }
            return fragment
        }
    }

    /**
     * Chart setup and the zoom click listeners are redone on every resume. Clearing limit lines
     * and reusing the existing data set keep repeated resumes from stacking lines or data sets.
     */
    override fun onResume() {
        super.onResume()
        initComponent()
        addComponent()
    }

    private fun initComponent() {
        // The position picks which question list the activity hands back for this page.
        position = requireArguments().getInt("position")
        if (activity != null && activity is AnalysisActivity) questionInfoList =
            (activity as AnalysisActivity).getBarChartData(position)
        testId = requireArguments().getString("testId", "")
        isCustomTest = requireArguments().getBoolean("extra_case_practice", false)

        initBarChart()
    }

    private fun addComponent() {

        imgZoomOut.setOnClickListener {
            barChart.zoomOut()
        }

        imgZoomIn.setOnClickListener {
            // Doubles the scale on both axes around view point (0, 0), so each tap compounds: two
            // taps give 4x.
            barChart.zoom(2f, 2f, 0.0F, 0.0F)
        }
    }

    private fun initBarChart() {
        // An empty list leaves the chart unconfigured. It also keeps getAverageTime from dividing
        // by a size of zero.
        if (questionInfoList.isEmpty()) {
            return
        }
        // Only the value-selection listener is attached to the chart here.
        barChart.setOnChartValueSelectedListener(this)

        barChart.setDrawBarShadow(false)
        barChart.setDrawValueAboveBar(true)
        barChart.description.isEnabled = false
        barChart.setMaxVisibleValueCount(60)
        barChart.setScaleEnabled(true)
        barChart.setPinchZoom(false)
        barChart.setDrawGridBackground(false)

        val xAxis = barChart.xAxis
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawAxisLine(true)

        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(true)

        // Bars sit at x = 1..n with one slot each, so a minimum of 0.5 leaves half a slot of
        // margin before the first bar.
        xAxis.axisMinimum = .5f
        xAxis.granularity = 1f
        // Collects each question's nullSafe time so the tallest bar can size the y axis.
        val qTime = FloatArray(questionInfoList.size)
        for (x: Int in questionInfoList.indices) {
            qTime[x] = questionInfoList[x].timeTaken.nullSafe()
        }
        val maxY = Utils.getMaxValue(qTime)
        // Converts the largest time to the bars' /60 scale and adds 20% headroom. For example,
        // maxY = 150 gives 2.5 + 0.5 = 3.0. If every time is 0, the axis range becomes 0 to 0.
        val max = (maxY.toDouble() / 60) + (0.2 * (maxY.toDouble() / 60))
        val maxYAxisValue = max.toFloat()
        Log.d("maxYAxisvaluess", maxYAxisValue.toString())
        val recommendedAvgLine = LimitLine(getAverageTime() + 1, "Recomm. avg")
        recommendedAvgLine.lineWidth = 1f
        recommendedAvgLine.enableDashedLine(10f, 10f, 0f)
        recommendedAvgLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        recommendedAvgLine.lineColor = resources.getColor(R.color.N5)
        recommendedAvgLine.textSize = 8f

        // Placed at the plain average on the same /60 scale as the bars. It is the only limit line
        // added to an axis.
        val myAvgLine = LimitLine(getAverageTime(), "My avg")
        myAvgLine.lineWidth = 1f

        myAvgLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        myAvgLine.lineColor = resources.getColor(R.color.N5)
        myAvgLine.textSize = 8f

        val leftAxis = barChart.axisLeft
        leftAxis.removeAllLimitLines() // reset all limit lines to avoid overlapping lines
        leftAxis.addLimitLine(myAvgLine)
        leftAxis.axisMinimum = 0f
        leftAxis.axisMaximum = maxYAxisValue
        leftAxis.setDrawZeroLine(false)
        // With this setting the average line is painted over the bars rather than hidden behind
        // them.
        leftAxis.setDrawLimitLinesBehindData(false)

        val rightAxis = barChart.axisRight
        rightAxis.removeAllLimitLines() // reset all limit lines to avoid overlapping lines
        // The right axis takes the same range as the left but shows no labels, so both sides stay
        // aligned without a second scale.
        rightAxis.axisMinimum = 0f
        rightAxis.axisMaximum = maxYAxisValue
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawZeroLine(false)
        rightAxis.setDrawLimitLinesBehindData(true)
        rightAxis.setDrawLabels(false)


        val l = barChart.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(false)
        l.form = Legend.LegendForm.SQUARE
        l.formSize = 9f
        l.textSize = 11f
        l.xEntrySpace = 4f

        setData()

        barChart.legend.isEnabled = false
        barChart.invalidate()
    }

    /**
     * Sums each question's nullSafe time, divides by the question count, then divides by 60. Times
     * of 60, 120 and 180 give 360 / 3 = 120, then 2.0. An empty list would give NaN, which the
     * caller's early return avoids.
     */
    private fun getAverageTime(): Float {
        var totalTime = 0f

        for (x: Int in 0 until questionInfoList.size) {
            totalTime += questionInfoList[x].timeTaken.nullSafe()
        }
        return (totalTime / questionInfoList.size) / 60
    }

    /**
     * Builds one BarEntry and one colour per question with a recognised status. The colours list
     * stays index-aligned with the entries only because every branch adds exactly one of each.
     */
    private fun setData() {
        val values = java.util.ArrayList<BarEntry>()

        val barColors: ArrayList<Int> = ArrayList()
        val count: Int = questionInfoList.size
        for (i in 0 until count) {
            // Questions are numbered from 1 on the x axis, so index 0 is drawn at x = 1 and an
            // unmatched status leaves a gap at its slot.
            val v = (i + 1).toFloat()

            // Answers with an unknown status get no bar; a missing status is drawn like a skip
            when (questionInfoList[i].ansStatus) {
                "right" -> {
                    val value = (questionInfoList[i].timeTaken.nullSafe() / 60)
                    values.add(
                        BarEntry(
                            v,
                            value
                        )
                    )

                    barColors.add(ContextCompat.getColor(requireContext(), R.color.correct))
                }

                "wrong" -> {
                    val value = (questionInfoList[i].timeTaken.nullSafe() / 60)
                    values.add(
                        BarEntry(
                            v,
                            value
                        )
                    )

                    barColors.add(ContextCompat.getColor(requireContext(), R.color.incorrect_pill))
                }

                "skip" -> {
                    val value = (questionInfoList[i].timeTaken.nullSafe() / 60)
                    values.add(
                        BarEntry(
                            v,
                            value
                        )
                    )

                    barColors.add(ContextCompat.getColor(requireContext(), R.color.N10))
                }

                "partial" -> {
                    val value = (questionInfoList[i].timeTaken.nullSafe() / 60)
                    values.add(
                        BarEntry(
                            v,
                            value
                        )
                    )

                    barColors.add(ContextCompat.getColor(requireContext(), R.color.graph_blue_color))
                }
                null -> {
                    val value = (questionInfoList[i].timeTaken.nullSafe() / 60)
                    values.add(
                        BarEntry(
                            v,
                            value
                        )
                    )

                    barColors.add(ContextCompat.getColor(requireContext(), R.color.N10))
                }
            }
        }

        // Reached when the chart already holds data, for example on a later resume. The first data
        // set's entries are replaced in place, and both data and chart are notified so the ranges
        // are recomputed. This branch sets only the entries and value drawing; colours, bar width
        // and the x-axis range stay as they were when the set was first built.
        if (barChart.data != null && (barChart.data as BarData).dataSetCount > 0) {
            val barDataSet =
                (((barChart.data as BarData).getDataSetByIndex(0))) as BarDataSet
            barDataSet.values = values
            barDataSet.setDrawValues(false)
            (barChart.data as BarData).notifyDataChanged()
            barChart.notifyDataSetChanged()
            barChart.invalidate()
        } else {
            // First build: creates one data set whose colours are applied in entry order.
            val barDataSet = BarDataSet(values, getString(R.string.time_vs_section))

            barDataSet.setDrawIcons(false)
            barDataSet.colors = barColors
            barDataSet.setDrawValues(false)
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(barDataSet)
            val data = BarData(dataSets)
            data.setValueTextSize(10f)
            // Bars are spaced 1 apart on x, so a width of 0.9 leaves a 0.1 gap between neighbours.
            data.barWidth = 0.9f
            barChart.setData(data)
            barChart.xAxis.axisMinimum = .5f
            // Sets the maximum to count + 0.5; 10 questions give an axis from 0.5 to 10.5. The
            // maximum follows the question count even when some statuses produced no bar.
            barChart.xAxis.axisMaximum = count + 1 - .5f
            barChart.setFitBars(true)
            barChart.invalidate()
        }
    }


    /**
     * Logs the bar height (time / 60) and its x, which is the question's index plus 1.
     */
    override fun onValueSelected(e: Entry, h: Highlight) {
        Log.i("VAL SELECTED", "Value: " + e.y + ", index: " + h.x + ", DataSet index: " + h.dataSetIndex)
    }

    override fun onNothingSelected() {
        Log.i("PieChart", "nothing selected")
    }

    /**
     * This and the following gesture callbacks, through onChartTranslate, only write log lines.
     */
    override fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
        Log.i("Gesture", "START, x: " + me.x + ", y: " + me.y)

    }

    override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture)

    }

    override fun onChartLongPressed(me: MotionEvent) {
        Log.i("LongPress", "Chart longpressed.")
    }

    override fun onChartDoubleTapped(me: MotionEvent) {
        Log.i("DoubleTap", "Chart double-tapped.")
    }

    override fun onChartSingleTapped(me: MotionEvent) {
        Log.i("SingleTap", "Chart single-tapped.")


    }

    override fun onChartFling(me1: MotionEvent, me2: MotionEvent, velocityX: Float, velocityY: Float) {
        Log.i("Fling", "Chart flinged. VeloX: $velocityX, VeloY: $velocityY")
    }

    override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
        Log.i("Scale / Zoom", "ScaleX: $scaleX, ScaleY: $scaleY")

    }

    override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY)


    }

    /**
     * Empty body: meets the listener interface, and a call has no effect on the chart.
     */
    override fun resultFromQuestionAnswerFragment(
        isFor: Int,
        buttonVisibilityOption: Int,
        usersEachAnswer: UsersEachAnswer,
        isAnswerCorrect: Boolean,
        tabPosition: Int,
        timeTaken: Int?,
        isBookmarked: Boolean?
    ) {
    }
}
