package com.lanneren.jenkins.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.lanneren.jenkins.android.network.response.TestResultResponse;

/**
 * Opens the Jenkins page of a clicked test case in the browser. Suite headers are not clickable.
 */
class TestCaseClickListener implements AdapterView.OnItemClickListener {

    final TestResultFragment fragment;

    TestCaseClickListener(TestResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = fragment.adapter.getItem(position);
        // Suite header rows are other objects and open nothing.
        if (item instanceof TestResultResponse.Case) {
            String url = caseUrl((TestResultResponse.Case) item);
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * The page of a case under its build's report: class "a.b.CTest" and name "test x" give
     * REPORT_URL/testReport/a.b/CTest/test_x/; a class without package lies under "(root)".
     */
    static String caseUrl(TestResultResponse.Case testCase) {
        String reportUrl = testCase.getReportUrl();
        // A report URL with or without a trailing slash gives the same page.
        if (!reportUrl.endsWith("/")) {
            reportUrl += "/";
        }
        String className = testCase.getClassName();
        int dot = className.lastIndexOf('.');
        String packageName = dot < 0 ? "(root)" : className.substring(0, dot);
        // With no dot, dot is -1 and substring(0) keeps the whole class name.
        String simpleName = className.substring(dot + 1);
        // Jenkins replaces the characters that a URL path can't hold by '_'.
        String name = testCase.getName().replaceAll("[/\\\\:?#%<> ]", "_");
        return reportUrl + "testReport/" + packageName + "/" + simpleName + "/" + name + "/";
    }
}
