/*
 * Displays the event log in a vertical list, reading it through a view model built on the
 * repository's shared INSTANCE. onCreate inflates the layout, finds the views and installs the
 * adapter once. Every subscription is made in onResume and undone in onPause: the repository
 * listener, the observer of the view model's events and the click listeners. Keeping that pairing
 * means only a resumed activity receives updates.
 */
package fr.calrevio.console;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eventlog.EventLogRepositoryImpl;

import eventmodel.EventViewModel;

import eventviewer.EventAdapter;
import eventviewer.EventViewerClickListener;
import eventviewer.EventViewerObserver;

import fr.calrevio.player.R;

/**
 * Event viewer activity definition.
 */
public final class EventViewerActivity extends AppCompatActivity {
    public static final int DEFAULT_FILTER = 0;

    /**
     * Created by the field initialiser, so each activity instance, including one recreated after a
     * configuration change, starts with a new view model.
     */
    public final EventViewModel viewModel = new EventViewModel(EventLogRepositoryImpl.INSTANCE);

    public RecyclerView recyclerView;
    public EventAdapter adapter;

    public View reverser;
    public View clearer;

    public boolean isRegistered;


    /* Public methode */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_viewer_activity);

        /* Get & link view component */

        Toolbar appBar = findViewById(R.id.event_viewer_toolbar);
        // The toolbar's navigation button, the reverser and the clearer all use one listener
        // class, each given a different integer code (2 here, 0 and 1 in onResume).
        appBar.setNavigationOnClickListener(new EventViewerClickListener(this, 2));

        reverser = findViewById(R.id.event_viewer_fragment_reverser);
        clearer = findViewById(R.id.event_viewer_fragment_clearer);
        recyclerView = findViewById(R.id.event_viewer_fragment_list);

        /* Initialisation */
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new EventAdapter(LayoutInflater.from(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        // Undoes the registration made in onResume, so the repository stops calling the view
        // model's listener while the activity is paused.
        viewModel.repository.removeListener(viewModel.eventListener);
        viewModel.events.removeObservers(this);
        reverser.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recycler view is already set here because onCreate runs before the first onResume.
        Context context = recyclerView.getContext();
        /* Listen for new events, then load the current log */
        viewModel.repository.addListener(viewModel.eventListener);
        viewModel.load(context);
        viewModel.events.observe(this, new EventViewerObserver(this));
        reverser.setOnClickListener(new EventViewerClickListener(this, 0));
        clearer.setOnClickListener(new EventViewerClickListener(this, 1));
    }
}
