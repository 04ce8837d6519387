package com.lanneren.jenkins.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanneren.jenkins.android.presenter.BuildConsoleOutputFragmentPresenter;
import com.lanneren.jenkins.app.R;

/**
 * Page of the build screen with the build's console output, or, when it is too long to show
 * (logLayout), a button that opens it in the browser.
 */
public class BuildConsoleOutputFragment extends Fragment {

    public SwipeRefreshLayout swipeRefreshLayout;
    public View logLayout;
    public View contentView;
    public TextView outputView;
    public View loadingView;
    public Button logButton;

    private BuildConsoleOutputFragmentPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_build_console_output, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // The spinner only shows the loading; a pull reloads nothing.
        swipeRefreshLayout.setEnabled(false);
        logLayout = view.findViewById(R.id.ll_log);
        contentView = view.findViewById(R.id.sv_output);
        outputView = (TextView) view.findViewById(R.id.tv_output);
        loadingView = view.findViewById(R.id.progress);
        logButton = (Button) view.findViewById(R.id.btn_log);
        // Created after every view is found, since the presenter gets this fragment and fills its
        // public views.
        presenter = new BuildConsoleOutputFragmentPresenter(this);
    }

    /**
     * Shows the output: plain text, or Jenkins's progressive HTML (html true) with its line breaks.
     */
    public void showOutput(String output, boolean html) {
        // Newlines become <br> first, because Html.fromHtml treats them as plain whitespace and
        // would run all lines together. With html true, output must not be null.
        outputView.setText(html ? Html.fromHtml(output.replace("\n", "<br>")) : output);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Unregistered with the view, so no output arrives after these views are gone.
        presenter.unregister();
        super.onDestroyView();
    }
}
