/*
 * Holds the data payload of IPCArticleResponse: the list of IPCArticle records and an untyped
 * articlesToBeDeleted value.
 */
package com.zendanor.ebindia.android.journal.model.articles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IPCArticles {

    @SerializedName("articles")
    @Expose
    public List<IPCArticle> articles = null;
    /**
     * Declared as Object, so Gson builds whatever the JSON holds here, such as a list, a map, a
     * Double or a String. Check the type before casting.
     */
    @SerializedName("articlesToBeDeleted")
    @Expose
    public Object articlesToBeDeleted;

    public List<IPCArticle> getArticles() {
        return articles;
    }

    public Object getArticlesToBeDeleted() {
        return articlesToBeDeleted;
    }

    public void setArticles(List<IPCArticle> articles) {
        this.articles = articles;
    }

    public void setArticlesToBeDeleted(Object articlesToBeDeleted) {
        this.articlesToBeDeleted = articlesToBeDeleted;
    }
}
