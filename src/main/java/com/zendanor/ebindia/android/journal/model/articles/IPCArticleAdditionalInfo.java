package com.zendanor.ebindia.android.journal.model.articles;

/**
 * One element of an article's additionalInfo list (an object of label to values, such as
 * "By (author)"); nothing reads its contents, so Gson keeps none of them.
 */
public class IPCArticleAdditionalInfo {
}
