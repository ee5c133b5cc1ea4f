/*
 * Names the quizdetail table and its columns, and builds its content URI from
 * EbookBaseColumns.AUTHORITY.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * This class defines the columns for quiz details
 *
 */
public class QuizDetail
{
	public static final String _TABLE_NAME="quizdetail";
	public static final String _BOOK_ID="book_id";
	public static final String _QUIZID="quiz_id";
	public static final String _QUESTION_ORDER="ques_order";
	public static final String _SAVED_ANSWER="savedAns";
	public static final String _TIME_STAMP="timeStamp";
	public static final String _SCORE="score";
	public static final String _PERCENTAGE_SCORE="perScore";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + EbookBaseColumns.AUTHORITY + "/" + _TABLE_NAME);
    /**
     * Appends the argument unencoded as a path segment, e.g. "b7" gives .../quizdetail/b7.
     */
    public static Uri getUri(String bookide) {
        return Uri.parse(CONTENT_URI + "/" + bookide);
    }

}
