/*
 * Shows the shared event list as a scrolling history, one row per event, with a date header above
 * each row that starts a new day. The fragment takes the list from its hosting MainActivity in
 * onCreate and wraps it in an adapter that registers as a list listener. Any change to the list
 * then calls notifyDataSetChanged, and the ListView rebuilds its visible rows through getView.
 * Contractions show start, duration and end. Other events hide the duration column and use bold
 * text, with a label and a color for a hospital call or broken water.
 */
package com.quavonia.contractiontimer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavonia.contractiontimer.data.Contraction;
import com.quavonia.contractiontimer.data.Event;
import com.quavonia.contractiontimer.data.EventList;
import com.quavonia.contractiontimer.data.EventListListener;

public class HistoryTab extends Fragment {
    private MainActivity mMainActivity;
    private MyCustomAdapter mAdapter;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires this fragment to be hosted by MainActivity, whose getEventList creates
        // the list on first call, so this tab and StatsTab share one instance.
        mMainActivity = (MainActivity) getActivity();
        mAdapter = new MyCustomAdapter(mMainActivity.getEventList());
    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View myFragmentView = inflater.inflate(R.layout.history_layout, container, false);

        ListView listView = myFragmentView.findViewById(R.id.listview);

        // The adapter, which registers itself as a listener on the list, is built once in onCreate,
        // so a view rebuilt on each return to this tab adds no listener.
        listView.setAdapter(mAdapter);

        return myFragmentView;
    }

    /**
     * Turns each event into one row and re-renders when the list reports a change.
     */
    private class MyCustomAdapter extends BaseAdapter implements EventListListener {
        @NonNull
        private final EventList mEventList;

        private LayoutInflater mInflater;

        MyCustomAdapter(@NonNull EventList eventList) {
            // getContext() is the outer fragment's context, which is available because the adapter
            // is built in onCreate.
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mEventList = eventList;
            // Registering here is what makes onEventListChanged refresh the rows whenever the list
            // changes.
            mEventList.addListener(this);
        }

        @Override
        public int getCount() {
            return mEventList.getCount();
        }

        @Override
        public String getItem(int i) {
            return mEventList.get(i).getStart().toString();
        }

        @Override
        public long getItemId(int i) {
            // Ids are plain positions, so an event's id shifts when events are inserted or removed
            // before it.
            return i;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.special_item, null);
                holder = new ViewHolder();
                holder.leftLabel = convertView.findViewById(R.id.left_label);
                holder.centerLabel = convertView.findViewById(R.id.center_label);
                holder.rightLabel = convertView.findViewById(R.id.right_label);
                holder.headerLabel = convertView.findViewById(R.id.header_label);
                holder.headerLine = convertView.findViewById(R.id.header_line);
                // The default color and typeface are read from a freshly inflated row before any
                // event styling, so a recycled row can be restored later.
                holder.color = holder.leftLabel.getCurrentTextColor();
                holder.mTypeface = holder.leftLabel.getTypeface();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Event event = mEventList.get(position);

            holder.leftLabel.setText(event.getStartString());

            if (event instanceof Contraction) {
                Contraction contraction = (Contraction) event;

                // A recycled view may have been bolded or recolored by a non-contraction event, so
                // the saved defaults are put back here.
                holder.leftLabel.setTypeface(holder.mTypeface);
                holder.leftLabel.setTextColor(holder.color);
                holder.centerLabel.setText(contraction.getDurationString());
                holder.centerLabel.setVisibility(View.VISIBLE);
                holder.rightLabel.setText(contraction.getEndString());
                holder.rightLabel.setTypeface(holder.mTypeface);
                holder.rightLabel.setTextColor(holder.color);
            } else {
                // Bold is applied on top of whatever typeface the label currently has.
                holder.leftLabel.setTypeface(holder.leftLabel.getTypeface(), Typeface.BOLD);
                // GONE hides the duration column and also gives up its space in the row.
                holder.centerLabel.setVisibility(View.GONE);
                holder.rightLabel.setTypeface(holder.rightLabel.getTypeface(), Typeface.BOLD);

                //These lines color the called hospital and water broken lines
                if (event.getType() == Event.EventType.CALLED_HOSPITAL) {
                    holder.leftLabel.setTextColor(Color.BLACK);
                    holder.rightLabel.setText(R.string.called_hospital);
                    holder.rightLabel.setTextColor(Color.BLACK);
                } else if (event.getType() == Event.EventType.WATER_BROKE) {
                    holder.leftLabel.setTextColor(Color.BLUE);
                    holder.rightLabel.setText(R.string.water_broke);
                    holder.rightLabel.setTextColor(Color.BLUE);
                }
            }

            //use the header-lines and -text
            if (event.isNewDate()) {
                holder.headerLine.setVisibility(View.VISIBLE);
                holder.headerLabel.setVisibility(View.VISIBLE);
                // The header shows the event's start as yyyy-MM-dd through TimeUtils.formatDate.
                holder.headerLabel.setText(TimeUtils.formatDate(event.getStart()));
            } else {
                holder.headerLine.setVisibility(View.GONE);
                holder.headerLabel.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onEventListChanged() {
            // Makes the ListView call getCount and getView again for the rows it shows.
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's view lookups along with the label's default style, so getView can skip
     * findViewById on reused rows.
     */
    static class ViewHolder {
        Typeface mTypeface;
        TextView headerLabel;
        TextView leftLabel;
        TextView centerLabel;
        TextView rightLabel;
        View headerLine;
        int color;
    }
}
