/*
 * Dialog that shows one contact's call statistics: counts of all, incoming, outgoing and missed
 * calls, incoming and outgoing talk time, and a pie chart of the three call kinds.
 * setContactsLogDetails must run before the view is created, because onCreateView reads the
 * counters it fills. onCreateView rebuilds the chart series and renderers and inflates the layout.
 * onResume then creates the chart view once and adds it to the container, or repaints it on later
 * resumes. Tapping a slice highlights it and shows its count in a toast.
 */
package com.pa.calllog.tracker.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pa.calllog.tracker.R;
import com.pa.calllog.tracker.components.CallLogEntity;
import com.pa.calllog.tracker.util.Utils;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ContactStatsDialog extends DialogFragment {

    private List<CallLogEntity> _listCallLogs;
    private GraphicalView mChartView;
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();
    private LinearLayout llChartContainer;

    /**
     * These totals start at zero and only accumulate, so setContactsLogDetails should be called
     * once per dialog instance.
     */
    private int allCalls = 0, incomingCalls = 0, outgoingCalls = 0, missedCalls = 0;
    private long outgoingDuration = 0, incomingDuration;

    public void setContactsLogDetails(List<CallLogEntity> listContactDetails) {
        _listCallLogs = listContactDetails;
        // allCalls counts every entry, including types outside the three cases below. For example,
        // five logs with one of another type give allCalls 5 but a slice total of 4.
        allCalls = _listCallLogs.size();
        for (CallLogEntity log : _listCallLogs) {
            switch (log.getType()) {

                // Only incoming and outgoing calls add time. For example, incoming durations of 60
                // and 30 give incomingCalls 2 and incomingDuration 90, while missed calls add a
                // count only.
                case CALL_INCOMING:
                    incomingCalls++;
                    incomingDuration += log.getCallDuration();
                    break;

                case CALL_MISSED:
                    missedCalls++;
                    break;

                case CALL_OUTGOING:
                    outgoingCalls++;
                    outgoingDuration += log.getCallDuration();
                    break;

                default:
                    break;

            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the dialog span the full screen width, with its height sized to the content.
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The series and renderer are fields reused each time the view is rebuilt, so they are
        // emptied first; a second onCreateView would otherwise append another set of slices.
        // mChartView is cleared so that onResume builds a chart for the new layout.
        mSeries.clear();
        mRenderer.removeAllRenderers();
        mChartView = null;
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setStartAngle(180);
        mRenderer.setDisplayValues(true);

        // Slices are added in the order incoming, outgoing, missed. That order must match the
        // renderer order and the indexes 0, 1 and 2 used in getChartItemMessage.
        mSeries.add("Incoming Calls", incomingCalls);
        SimpleSeriesRenderer irenderer = new SimpleSeriesRenderer();
        irenderer.setColor(Color.GREEN);
        mRenderer.addSeriesRenderer(irenderer);

        mSeries.add("Outgoing Calls", outgoingCalls);
        SimpleSeriesRenderer orenderer = new SimpleSeriesRenderer();
        orenderer.setColor(Color.BLUE);
        mRenderer.addSeriesRenderer(orenderer);

        mSeries.add("Missed Calls", missedCalls);
        SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
        renderer.setColor(Color.RED);
        mRenderer.addSeriesRenderer(renderer);


        View parentView = inflater.inflate(R.layout.dialog_contact_stats, container, false);
        // Kept as a field because createPieChart, run later from onResume, adds the chart view to
        // it.
        llChartContainer = (LinearLayout) parentView.findViewById(R.id.llChartContainer);

        ((TextView) parentView.findViewById(R.id.txtAllCallsCount)).setText("" + allCalls);
        ((TextView) parentView.findViewById(R.id.txtMissedCallsCount)).setText("" + missedCalls);
        ((TextView) parentView.findViewById(R.id.txtIncomingCallsCount)).setText("" + incomingCalls);
        ((TextView) parentView.findViewById(R.id.txtOutgoingCallsCount)).setText("" + outgoingCalls);

        ((TextView) parentView.findViewById(R.id.txtIncomingCallsDuration)).setText(Utils
                .formatDuration(incomingDuration));
        ((TextView) parentView.findViewById(R.id.txtOutcomingCallsDuration)).setText(Utils
                .formatDuration(outgoingDuration));

        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so llChartContainer is already set when the chart is attached.
        createPieChart();
    }

    private void createPieChart() {
        // The chart view is created only once per view; after that a resume just redraws it.
        if (mChartView == null) {
            mChartView = ChartFactory.getPieChartView(getActivity(), mSeries, mRenderer);
            mRenderer.setClickEnabled(true);
            mRenderer.setChartTitle("Call History Statistics");
            mRenderer.setShowLegend(false);
            mRenderer.setLabelsTextSize(18);
            mRenderer.setChartTitleTextSize(30);
            mChartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    // When the tap returns no slice selection, nothing is highlighted and no toast
                    // is shown.
                    if (seriesSelection != null) {
                        // Clears the highlight on every slice except the one tapped. For example,
                        // tapping Outgoing gives point index 1, so renderer 1 is highlighted while
                        // 0 and 2 are cleared, and the toast reads "Outgoing Call count : n".
                        for (int i = 0; i < mSeries.getItemCount(); i++) {
                            mRenderer.getSeriesRendererAt(i).setHighlighted(i == seriesSelection.getPointIndex());
                        }
                        mChartView.repaint();

                        String message = getChartItemMessage(seriesSelection.getPointIndex());
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // FILL_PARENT is the older name for MATCH_PARENT, so the chart fills the container's
            // width.
            llChartContainer.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            mChartView.repaint();
        }

    }

    /**
     * Maps a slice index to a message, and returns the default text for any index outside 0 to 2.
     */
    private String getChartItemMessage(int itemIndex) {
        String message = "No item selected.";

        switch (itemIndex) {
            case 0:
                message = "Incoming Call count : " + incomingCalls;
                break;

            case 1:
                message = "Outgoing Call count : " + outgoingCalls;
                break;

            case 2:
                message = "Missed Call count : " + missedCalls;
                break;
        }
        return message;
    }

}
