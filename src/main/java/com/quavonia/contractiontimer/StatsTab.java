/*
 * Shows the average contraction duration and frequency over a span the user picks from a spinner.
 * onCreate fetches the shared EventList from MainActivity, registers as its listener and builds
 * six spans, and onCreateView wires up the spinner and labels. Picking a span stores its length in
 * seconds and refreshes the labels. Every list change refreshes them again through
 * onEventListChanged.
 */
package com.quavonia.contractiontimer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavonia.contractiontimer.data.EventList;
import com.quavonia.contractiontimer.data.EventListListener;

public class StatsTab extends Fragment implements EventListListener {

    private TextView averageDurationLabel;
    private TextView averageFrequencyLabel;
    /**
     * This is the span in seconds passed to the EventList averages. It stays 0 until the spinner
     * reports a selection.
     */
    private int mAverageSpan;
    private EventList mEventList;

    private SpinnerItem[] mSpinnerItems;

    public class MyAdapter extends ArrayAdapter<SpinnerItem> {
        MyAdapter(Context context, int textViewResourceId,
                  SpinnerItem[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    @NonNull ViewGroup parent) {
            return getCustomView(position, parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, parent);
        }

        /**
         * A new view is inflated on every call and convertView is ignored. The position indexes
         * the same array that was handed to the superclass.
         */
        View getCustomView(int position, ViewGroup parent) {
            SpinnerItem spinnerItem = mSpinnerItems[position];
            // This is the enclosing fragment's inflater, not one taken from the adapter's context.
            @SuppressWarnings("ConstantConditions") final LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.custom_spinner, parent, false);
            TextView mainText = mySpinner
                    .findViewById(R.id.text_main_seen);
            mainText.setText(spinnerItem.getHeading());

            TextView subText = mySpinner
                    .findViewById(R.id.sub_text_seen);
            subText.setText(spinnerItem.getInfo());
            return mySpinner;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventList = ((MainActivity) getActivity()).getEventList();

        mEventList.addListener(this);

        // The spans are 5, 15 and 30 minutes, 1 hour, then 12 and 24 hours, and this array order
        // is the spinner order.
        mSpinnerItems = new SpinnerItem[]{
                new SpinnerItem(getContext(), 5),
                new SpinnerItem(getContext(), 15),
                new SpinnerItem(getContext(), 30),
                new SpinnerItem(getContext(), 60),
                new SpinnerItem(getContext(), 12 * 60),
                new SpinnerItem(getContext(), 24 * 60)
        };
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myFragmentView = inflater.inflate(R.layout.fragment_layout, container, false);

        Spinner spinner = myFragmentView.findViewById(R.id.spinner_show);

        MyAdapter myAdapter = new MyAdapter(getContext(), R.layout.custom_spinner,
                mSpinnerItems);

        spinner.setAdapter(myAdapter);
        myAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Index 2 selects the 30-minute span, which is 1800 seconds, as the default.
        spinner.setSelection(2);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                SpinnerItem item = (SpinnerItem) parentView.getItemAtPosition(position);
                mAverageSpan = item.getSeconds();
                updateTexts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        averageDurationLabel = myFragmentView.findViewById(R.id.average_duration_value_text);
        averageFrequencyLabel = myFragmentView.findViewById(R.id.average_frequency_value_text);

        return myFragmentView;
    }

    @Override
    public void onEventListChanged() {
        updateTexts();
    }

    /**
     * A null average leaves its label blank. Otherwise the value shows as mm:ss, or hh:mm:ss once
     * it reaches an hour. The labels must already have been set by onCreateView.
     */
    public void updateTexts() {
        Integer value = mEventList.getAverageDuration(mAverageSpan);
        if (value != null) {
            averageDurationLabel.setText(TimeUtils.formatDiffSeconds(value, false));
        } else {
            averageDurationLabel.setText("");
        }

        value = mEventList.getAverageFrequency(mAverageSpan);
        if (value != null) {
            averageFrequencyLabel.setText(TimeUtils.formatDiffSeconds(value, false));
        } else {
            averageFrequencyLabel.setText("");
        }
    }
}
