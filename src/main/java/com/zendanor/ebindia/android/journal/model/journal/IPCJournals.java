/*
 * Wraps the array under "journal" inside the response's "data" object; the list is null when that
 * key is absent and is returned and replaced by reference.
 */
package com.zendanor.ebindia.android.journal.model.journal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IPCJournals
{
    @SerializedName("journal")
    @Expose
    public List<IPCJournal> journal = null;

    public List<IPCJournal> getJournal() {
        return journal;
    }

    public void setJournal(List<IPCJournal> journal) {
        this.journal = journal;
    }
}
