/*
 * A screen that only inflates activity_ipc_browse_journal and holds no state or listeners of its
 * own.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ebindia.android.journal.R;

public class IPCBrowseJournalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_browse_journal);
    }
}
