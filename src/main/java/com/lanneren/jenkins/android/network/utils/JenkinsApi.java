/*
 * Holds path and query suffixes for the Jenkins remote API that are appended to a base URL to form
 * each request.
 */
package com.lanneren.jenkins.android.network.utils;

public class JenkinsApi {

    public static final String API_SUFFIX = "/api/json";

    /**
     * The tree parameter limits the JSON to the listed fields, here each job's name, color and
     * url.
     */
    public static final String JOB_LIST_SUFFIX = "/api/json?tree=jobs[name,color,url]";

    public static final String SIMPLE_BUILDLIST_TAG = "/api/json?tree=allBuilds[number,fullDisplayName,building,result,timestamp]";

    public static final String LAST_BUILD_SUFFIX = "/api/json?tree=lastBuild[number,url,result],color,name";

    public static final String PROMOTION_STATUS_TAGS = "/promotion";

    public static final String PROMOTION_PROCESS_TAGS = "/promotion/process/";

    public static final String LOGIN_SUFFIX = "/api/json?tree=jobs[name]";

    public static final String LOGTEXT_TAG_HTML = "/logText/progressiveHtml?start=0";

    /**
     * delay=0sec asks Jenkins to queue the parameterized build without a quiet period.
     */
    public static final String BUILD_PARAMS_TRIGGER_SUFFIX = "/buildWithParameters?delay=0sec";

    public static final String BUILD_TRIGGER_SUFFIX = "/build";

    /**
     * Fetches suite and case results both directly and per child report, together with each
     * child's URL, plus the pass, fail, skip and total counts.
     */
    public static final String TEST_RESULT_NAMES_SUFFIX = "/testReport/api/json?tree=suites[name,cases[className,name,status]],childReports[child[url],result[suites[name,cases[className,name,status]],failCount,passCount,skipCount]]" +
            ",failCount,skipCount,passCount,totalCount";

    public static final String STOP_BUILD_SUFFIX = "/stop";

    /**
     * The queue item id must be appended after the equals sign.
     */
    public static final String CANCEL_BUILD_SUFFIX = "/queue/cancelItem?id=";

    public static final String BUILD_QUEUE_SUFFIX = "/queue/api/json";

    public static final String NODES_SUFFIX = "/computer/api/json";

    public static final String VIEWS_LIST_SUFFIX = "/api/json?tree=views[name,url,jobs[name,url,color]]";

    public static final String USERS_SUFFIX = "/asynchPeople/api/json?tree=users[lastChange,project[name,url],user[fullName,absoluteUrl,id,description]]";

    public static final String FOLDER_JOB_LIST_SUFFIX = "/api/json";
}
