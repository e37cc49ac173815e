/*
 * Loads the person's timeline events once and keeps the response in a field. When the view is
 * rebuilt on the same instance, onViewCreated shows the kept response instead of asking the server
 * again. The layout root is a ViewFlipper with three children, for progress, content and error,
 * given by the VIEW_ constants. displayContent maps the response code either to the event list or
 * to an error message.
 */
package com.prilaro.kazakhstan.egov.fragment.personal_dossie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.adapters.TimelineEventAdapter;
import com.prilaro.kazakhstan.egov.components.CustomDialog;
import com.prilaro.kazakhstan.egov.fragment.BaseFragment;
import com.prilaro.kazakhstan.egov.logic.personal_dossie.TimelineData;
import com.prilaro.kazakhstan.egov.model.timeline.TimelineResponse;
import com.prilaro.kazakhstan.egov.utils.Constants;
import com.prilaro.kazakhstan.egov.utils.GlobalUtils;

public class TimelineFragment extends BaseFragment {

    private ViewFlipper viewFlipper;

    private TextView text;

    private ListView timelineEventsListView;

    private TimelineResponse timelineResponse;

    private TimelineEventAdapter timelineEventAdapter;

    /**
     * Child indices of the flipper root, in layout order.
     */
    private final int VIEW_PROGRESS = 0;
    private final int VIEW_CONTENT = 1;
    private final int VIEW_ERROR = 2;

    public TimelineFragment() {
    }

    public static TimelineFragment newInstance() {
        TimelineFragment fragment = new TimelineFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);
        // The cast requires the root element of fragment_timeline to be a ViewFlipper.
        viewFlipper = (ViewFlipper) view;
        text = (TextView) view.findViewById(android.R.id.text1);
        timelineEventsListView = (ListView) view.findViewById(R.id.timelineEventsListView);
        timelineEventAdapter = new TimelineEventAdapter(getActivity());
        timelineEventsListView.setAdapter(timelineEventAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null response means no request has finished yet, so progress is shown while the
        // request runs.
        if (timelineResponse == null) {
            viewFlipper.setDisplayedChild(VIEW_PROGRESS);
            requestTimeline();
        } else {
            displayContent();
        }
    }

    private void displayContent() {
        // Requires a response whose responseInfo is non-null.
        if (timelineResponse.responseInfo.code == Constants.PROFILE_SUCCESS_SECTION_CODE) {
            viewFlipper.setDisplayedChild(VIEW_CONTENT);
            populateTimeline();
        } else {
            viewFlipper.setDisplayedChild(VIEW_ERROR);
            if (timelineResponse.responseInfo.code == Constants.PROFILE_UNAVAILABLE_DATA_SECTION_CODE) {
                text.setText(R.string.profile_not_found);
            } else if (timelineResponse.responseInfo.code == Constants.PROFILE_NO_PERMISSIONS_CODE) {
                text.setText(R.string.timeline_103);
            } else if (timelineResponse.responseInfo.code == Constants.PROFILE_IIN_BIN_INVALID_CODE) {
                text.setText(R.string.profile_in_bin_invalid);
            } else if (timelineResponse.responseInfo.code == Constants.PROFILE_IIN_BIN_UNAVAILABLE_CODE) {
                text.setText(R.string.profile_iin_bin_not_found);
            } else {
                // Any other code falls back to a generic retry message.
                text.setText(R.string.title_error_retry);
            }

        }
    }

    private void requestTimeline() {
        TimelineData.GetTimeline(getActivity(),new Response.Listener<TimelineResponse>() {
            @Override
            public void onResponse(TimelineResponse response) {
                // Kept so that a later rebuild of the view can redisplay it without a new request.
                timelineResponse = response;
                displayContent();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flipper stays on the progress child. Closing the error dialog finishes the
                // host activity.
                error.printStackTrace();
                GlobalUtils.handleHttpError(getActivity(), error, new CustomDialog.OnCloseClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        getActivity().finish();
                    }
                });
            }
        });
    }

    private void populateTimeline() {
        timelineEventAdapter.setData(timelineResponse.timelineInfo);
        // The adapter is refreshed only after new data is set, so the list redraws from
        // timelineInfo.
        timelineEventAdapter.notifyDataSetChanged();
    }


}
